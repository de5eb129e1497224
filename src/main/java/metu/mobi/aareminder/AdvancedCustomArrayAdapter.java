/*
 * Fills reminder list rows from four parallel lists indexed by the same position. The title list
 * backs the ArrayAdapter, so it sets the row count, and the other lists must hold at least as many
 * items. Rows are reused through a ViewContainer stored as the row's tag, and each row's
 * background color and icon follow its alarm status.
 */
package metu.mobi.aareminder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdvancedCustomArrayAdapter extends ArrayAdapter<String>{
	private final Activity context;
	private final ArrayList<String> reminder_title;
	private final ArrayList<String> reminder_date;
	private final ArrayList<String> reminder_time;
	private final ArrayList<Integer> reminder_alarm_status;
	
	/**
	 * The fields hold the passed lists themselves, so getView reads whatever they contain at the
	 * time a row is drawn.
	 */
	public AdvancedCustomArrayAdapter(Activity context, ArrayList<String> reminder_title , ArrayList<String> reminder_date , ArrayList<String> reminder_time , ArrayList<Integer> reminder_alarm_status) {
		super(context, R.layout.custom_row, reminder_title);
		this.context = context;
		this.reminder_title = reminder_title;
		this.reminder_date = reminder_date;
		this.reminder_time = reminder_time;
		this.reminder_alarm_status=reminder_alarm_status;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		ViewContainer viewContainer;
		     
		     // A recycled row already carries its holder in its tag, so the findViewById lookups
		     // run only when a row is first inflated.
		     if(rowView==null) {
		    	 LayoutInflater inflater = context.getLayoutInflater();
		    	 rowView = inflater.inflate(R.layout.custom_row, null, true);
			     // configure view holder
		    	 viewContainer=new ViewContainer();
			     viewContainer.txtTitle = rowView.findViewById(R.id.txt_Reminder_Title);
			     viewContainer.txtDescription = rowView.findViewById(R.id.txt_date_time);
			     viewContainer.imageView = rowView.findViewById(R.id.imgage_ico);
			     // store the holder with the view
			     rowView.setTag(viewContainer);
		     }
		     else {
		     // displaying with view holder of rowView
		    	 viewContainer=(ViewContainer) rowView.getTag();
		     }
		
		 viewContainer.txtTitle.setText(reminder_title.get(position));
		 // Shows the time, then four spaces, then the date.
		 viewContainer.txtDescription.setText(reminder_time.get(position)+" "+" "+" "+" "+reminder_date.get(position));
		    
		 // Status 0 gives red with the stop icon, 1 white with the normal icon, and 4 grey with
		 // the snooze icon; any other value, such as 2 or 3, gives sea green with the repeat icon.
		 if(reminder_alarm_status.get(position)==0) {
			 rowView.setBackgroundColor(0xFFFF6347); //tomato red
		     viewContainer.imageView.setImageResource(R.drawable.ico_stop);
		     
		 } else if(reminder_alarm_status.get(position)==1){
		     rowView.setBackgroundColor(0xFFFFFFFF); //white
		     viewContainer.imageView.setImageResource(R.drawable.ico_normal);
		     
		 } else if(reminder_alarm_status.get(position)==4){
			 rowView.setBackgroundColor(0xFFCCCCCC); //grey
		     viewContainer.imageView.setImageResource(R.drawable.ico_snooze);
		 }  else {
			 rowView.setBackgroundColor(0xFF20B2AA); //sea green
		     viewContainer.imageView.setImageResource(R.drawable.ico_repeat);
		 }
		 // return the view
		 return rowView;
	}
	
	/**
	 * Holds a row's title, date-time and icon views so getView can reach them without new lookups.
	 */
	static class ViewContainer {

		// text views
		public TextView txtTitle, txtDescription;
		// image views
		public ImageView imageView;

	}
	
}

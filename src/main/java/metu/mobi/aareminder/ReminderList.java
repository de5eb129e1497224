package metu.mobi.aareminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import metu.mobi.aareminder.common.ApplicationContextProvider;

/**
 * Main screen. The five lists are rebuilt from the database on every resume.
 */
public class ReminderList extends Activity {
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; //Release add unit id
	
	private AdView adView;
	
	private SharedPreferences mSharedPrefs_time_date;
	private Calendar mCalendar;	 
	private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
	private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
	private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
	private static final String TIME_FORMAT_Military = "HH:mm";
	private static final String TIME_FORMAT = "hh:mm a";
	private String mdateformat;
	private boolean mtimeformat;
	private String dateForButton_vi;
	private String timeForButton_vi;	
	
	private String filePath;
	private File file;
	private static final String TAG = ReminderList.class.getName();
	
    private Context mcontext;
    private ImageButton settings_ImageButton;
    private Button add_Button;
    private ListView conListView; // for displaying reminders  
    private AdvancedCustomArrayAdapter adapter;
    public static final String ROW_ID = "_id"; // Intent extra key    
    private DatabaseConnector dbConnector; 
    
    private AlertDialog alert;
    private long rowID; 
    private int Alarm_statusu;
    
 // Data shown in the list entries, kept in the same order
    ArrayList<Long> reminder_id = new ArrayList<Long>();
    ArrayList<String> reminder_title = new ArrayList<String>();
    ArrayList<String> reminder_date = new ArrayList<String>();
    ArrayList<String> reminder_time = new ArrayList<String>();
    ArrayList<Integer> reminder_alarm_status = new ArrayList<Integer>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_list); 
        mcontext = ApplicationContextProvider.getContext();
        mSharedPrefs_time_date = PreferenceManager.getDefaultSharedPreferences(this);	
        
        // onResume follows onCreate and rebuilds the lists again, so on launch they are filled
        // twice.
        createReminderList();
        conListView = findViewById(R.id.listview_reminder); // get the ListView  
        conListView.setOnItemClickListener(viewConListener);  
        conListView.setOnItemLongClickListener(viewConListenerLong);
                      
     // create array adapter and attach it to ListView   
        adapter = new AdvancedCustomArrayAdapter(this, reminder_title, reminder_date, reminder_time, reminder_alarm_status);
        conListView.setAdapter( adapter ); // attach adapter to ListView
        addListenerOnButton();  
        addSettingsListenerOnButton();
        
     // Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        
        // Get last linear layout and add adView into it
		LinearLayout layout =findViewById( R.id.kidscolors_main );
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(adView);
		  
     // Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		.build();
    	  
    	adView.loadAd(adRequest);
    	
		// The rate dialog's thresholds are 10 days since install, 10 launches, and a remind
		// interval of 1.
		AppRate.with(this)
				.setInstallDays(10)
				.setLaunchTimes(10)
				.setRemindInterval(1)
				.setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
							@Override
							public void onClickButton(int which) {
								Log.d(ReminderList.class.getName(), Integer.toString(which));
							}
						}).monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
   
    } // end method onCreate
    
    @Override
    protected void onResume()
    {
       super.onResume();
       
		if (adView != null) {
			adView.resume();
		}
       
       ///Refresh the list after going back from editing an entry
       Refresh_Listview();
    } // end method onResume

    
    @Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// Dismissed on pause so the dialog does not stay attached to a window that may be
		// destroyed.
		if (alert != null) {
            alert.dismiss();
        }
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

    //Refresh the listview for showing the correct list entries
    private void  Refresh_Listview()
    {
    	// adapter is null only until onCreate has created it.
    	if (adapter != null) 
		{
			adapter.clear();
			// All five lists must be cleared together. Otherwise createReminderList appends
			// duplicates and the positions stop lining up.
			reminder_id.clear();
			reminder_title.clear();
			reminder_date.clear();
			reminder_time.clear();
			reminder_alarm_status.clear();
		
			 createReminderList(); 
	    }	    	
    }
     
    //Get time and date format settings-----------------------------------------------------------------------
    private void Set_Time_Date() {
		 
		 // Defaults are 24-hour time (true) and date format "1", which is MM-dd-yyyy.
		 mtimeformat =mSharedPrefs_time_date.getBoolean("time_format", true);
		 mdateformat =mSharedPrefs_time_date.getString("date_format", "1");
		 mCalendar = Calendar.getInstance();
	}

 
    private void addListenerOnButton()
    {
   	  add_Button = findViewById(R.id.add_reminder);
     	add_Button.setOnClickListener(new View.OnClickListener() {
     		 
    		@Override
    		public void onClick(View arg0) {
    			Intent addContact = new Intent(ReminderList.this, AddEditReminder.class);        
                startActivity(addContact);
 
    		}
    	});
   }
    
    private void addSettingsListenerOnButton()
    {
   	  settings_ImageButton = findViewById(R.id.settings_imageButton);
   	  settings_ImageButton.setOnClickListener(new View.OnClickListener() {
     		 
    		@Override
    		public void onClick(View arg0) {
    			 
    		Intent open_Settings = new Intent(ReminderList.this, SettingsActivity.class);		                  
         startActivity(open_Settings);
 
    		}
    	});
   }
    
    @SuppressLint("SimpleDateFormat")
	private void createReminderList()
    {
   //Get time and date format settings-----------------------------------------------------------------------
    Set_Time_Date();
        
    // A new connector on each rebuild. open() is required because getAll_Reminders does not open
    // the database.
    dbConnector = new DatabaseConnector(this); // create new DatabaseConnector
    
    // create list of reminders from the database
    dbConnector.open(); // open the database connection
    
    		    Cursor c =  dbConnector.getAll_Reminders();
			    if(c.moveToFirst())   {
			    do {
			        long id = c.getLong(0); // get the reminder's id
				    String title = c.getString(1); // get the reminder's title				
				    long reminder_date_time = c.getLong(3); // get the reminder's date / time
					int alarm_status = c.getInt(5);	// get the reminder's alarm_status
				   
					// java.sql.Date is imported here. It extends java.util.Date, so setTime
					// accepts it as milliseconds.
					Date datem = new Date(reminder_date_time);			       
			        mCalendar.setTime(datem);
			        
			    //Get time and date format settings
			    	if (mtimeformat){			    	
				    	// HH counts hours from 0 to 23, so half past midnight shows as 00:30.
				    	SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT_Military);
				    	timeForButton_vi = timeFormat.format(mCalendar.getTime());
			    	} else {
			    		SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
			    		timeForButton_vi = timeFormat.format(mCalendar.getTime());
			    	}
			    	// "2" gives dd-MM-yyyy, "3" gives yyyy-MM-dd, and any other value gives
			    	// MM-dd-yyyy.
			    	if (mdateformat.equals("2")){
			    		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_TWO);
			    		dateForButton_vi = dateFormat.format(mCalendar.getTime());
			    	} else if (mdateformat.equals("3")) {
			    		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_THREE);
			    		dateForButton_vi = dateFormat.format(mCalendar.getTime());
			    	} else {
			    		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_ONE);
			    		dateForButton_vi = dateFormat.format(mCalendar.getTime());
			    	}
				    
				    // All five lists are appended in the same iteration, so index i is the same
				    // reminder in each.
				    reminder_id.add(id);
				    reminder_title.add(title);
				    reminder_date.add(dateForButton_vi);
				    reminder_time.add(timeForButton_vi); 	
		//Set Integer to show the alarm status
				    reminder_alarm_status.add(alarm_status);     	
			    } while (c.moveToNext());
			    
			    } //end creating the list
			    c.close();

		    dbConnector.close(); //close reminders database
 }

  //Listeners to listview entries
    AdapterView.OnItemClickListener viewConListener = new AdapterView.OnItemClickListener()
    {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id)
       { 
          // create an Intent to launch the ViewReminder Activity
          Intent viewCon =
             new Intent(ReminderList.this, ViewReminder.class);
          
          // pass the rowID of the reminder that was tapped to ViewReminder
          viewCon.putExtra(ROW_ID, reminder_id.get(position)); 
          //the next intent extra means that alarm is not declared canceled
          viewCon.putExtra("alarm_cancel", 0); 
          startActivity(viewCon); // start the ViewReminder Activity
       } // end method onItemClick
    }; // end viewConListener
    
    AdapterView.OnItemLongClickListener viewConListenerLong = new AdapterView.OnItemLongClickListener()
    { 	  
       @Override
       public boolean onItemLongClick(AdapterView<?>parent, View view, int position, long id) 
       {
    	   // Kept in fields because the dialog's button handler runs later and reads them there.
    	   rowID = reminder_id.get(position);  // get the clicked item
    	   Alarm_statusu = reminder_alarm_status.get(position);
    	   deleteContact();
    	   return true;
       }
    }; // end viewConListenerLong   
    
 
   //Method to delete entries. The ID required to do so, is saved in rowID
    private void deleteContact()
    { 
		// define the AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirmTitle); // title bar string
		builder.setMessage(R.string.confirmMessage); // message to display

		// define the 'Delete' button  
		builder.setPositiveButton(R.string.delete_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						DatabaseConnector dbConnector = new DatabaseConnector(ReminderList.this);
 						// deleteReminder opens and closes its own connection.
 						dbConnector.deleteReminder(rowID); // delete the reminder
 						// Rebuilt right after the delete so list positions no longer point at the
 						// removed row.
 						Refresh_Listview();
					 	// An alarm is cancelled only when the stored status is nonzero.
					 	if ( Alarm_statusu != 0 )cancelReminder();
					 	
					//Delete also the audio file on disk, if any
    				    filePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + String.valueOf(rowID)+".3gp";
    				    file = new File(filePath);				    
				    	if(file.exists()){				       
				    		try{
				    			file.delete();
				    			  				
				    		}catch (Exception e) 
				    	       {
				    	        	// error deleting file
				    	        	Log.e(TAG, e.toString());
				    	        } //end try/catch
				    	} //end inner if
						
					}
				} // end anonymous inner class
		); // end call to method setPositiveButton	 
  
		 // define the 'Cancel' button  
		builder.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						dialog.dismiss(); // dismisses the dialog and doesn't delete the reminder
					}
				} 
		);
		// create an AlertDialog from the AlertDialog.Builder
		alert = builder.create();
		alert.show(); // show the AlertDialog
	} // end method deleteContact
	
    /**
     * Acts on rowID from the last long click.
     */
    private void cancelReminder()
	{
		//		pull out alarm service 	
		ReminderManager reminderMgr = new ReminderManager(mcontext);
		reminderMgr.cancelTimeAlarm(rowID);
		
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.alarm_status_info), Toast.LENGTH_LONG).show();
	}

} // end class ReminderList

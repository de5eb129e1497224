/*
 * Re-registers alarms for every stored reminder with ReminderManager. Rows are read in order of
 * date/time. Statuses 1, 3 and 4 get a one-shot alarm only when still in the future. Status 2 gets
 * a repeating alarm, and a past time is first advanced by whole repeat intervals and saved back.
 * Any other status is skipped. The database is opened before the query and closed after the
 * cursor.
 */
package metu.mobi.aareminder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import metu.mobi.aareminder.common.ApplicationContextProvider;

public class OnBootReceiver extends BroadcastReceiver {
	private static final String TAG = "ReminderBootReceive";
	private Context mcontext;
	
	@SuppressLint("SimpleDateFormat")
	@Override
    public void onReceive(Context context, Intent intent) {
			// The context passed in is not used; the application context serves both the manager
			// and the database.
			mcontext = ApplicationContextProvider.getContext();
	    Calendar cal = Calendar.getInstance();
	    long rightNow = cal.getTimeInMillis();
	   
		ReminderManager reminderMgr = new ReminderManager(mcontext);
		DatabaseConnector dbConnector = new DatabaseConnector(mcontext);
		dbConnector.open();
		
		Cursor c =  dbConnector.getAll_Reminders();
		if(c.moveToFirst())
	    {		
			do 
			{
				// Indexes follow the getAll_Reminders projection: 0 _id, 1 title, 3 date/time, 4
				// repeat_interval, 5 alarm_status; body at 2 is unused.
				long id = c.getLong(0);
				String title = c.getString(1);
				long reminder_date_time = c.getLong(3); 
				int repeat_position = c.getInt(4);
				int alarm_status = c.getInt(5);
				// The stored repeat value is a list position, converted here to milliseconds.
				int repeatMillis = AddEditReminder.convertPosToMillis(repeat_position);
				
				// A one-shot reminder at or before rightNow gets no alarm.
				if ((alarm_status == 1 || alarm_status == 3 || alarm_status == 4) && reminder_date_time > rightNow){
					cal.setTime(new Date(reminder_date_time));
	        		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d, yyyy  HH:mm");
	        		String mmTimeDate = format.format(cal.getTime());
				    reminderMgr.setReminder(id, cal, title, mmTimeDate);				
					Log.d(TAG, "Normal aktif alarm - kuruldu: "+ mmTimeDate);
				} else if (alarm_status == 2){
				
					if (reminder_date_time <= rightNow) {
						// move a past repeating alarm forward to its next occurrence
						while (reminder_date_time < rightNow){			
							reminder_date_time += (long) repeatMillis;
						}
						
						cal.setTime(new Date(reminder_date_time));
		        		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d, yyyy  HH:mm");
		        		String mmTimeDate = format.format(cal.getTime());  						 
					    // Saving the advanced time lets the list and later runs start from the
					    // next occurrence.
					    dbConnector.updateReminder_Date(id , cal.getTimeInMillis());
					    					   
					    reminderMgr.setRepeating_Reminder(id, cal, title, mmTimeDate, (long) repeatMillis);
					    
						Log.d(TAG, "Repeat geçmiş alarm - kuruldu: "+ mmTimeDate+ ", repeating millis: "+String.valueOf(repeatMillis));
					} else{
						cal.setTime(new Date(reminder_date_time));
		        		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d, yyyy  HH:mm");
		        		String mmTimeDate = format.format(cal.getTime()); 
						reminderMgr.setRepeating_Reminder(id, cal, title, mmTimeDate, (long) repeatMillis);
						
						Log.d(TAG, "Repeat aktif alarm - kuruldu: "+ mmTimeDate+ ", repeating millis: "+String.valueOf(repeatMillis));				
					}       		
				}
			}while (c.moveToNext());			
	    }
		c.close();
		dbConnector.close();
    }
}

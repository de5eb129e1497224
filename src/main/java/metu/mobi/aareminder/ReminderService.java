/*
 * Handles a reminder that has come due. It loads the reminder's row by id, then either resets its
 * alarm status or moves its stored time forward to the next interval. For monthly and yearly
 * repeats it also schedules the next alarm through ReminderManager. Finally it posts a
 * notification that opens ViewReminder. The sound comes from the "xmlFile" preferences written by
 * Settings, and vibration comes from the default shared preferences.
 */
package metu.mobi.aareminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.sql.Date;
import java.util.Calendar;

import metu.mobi.aareminder.common.ApplicationContextProvider;

@SuppressLint("NewApi")
public class ReminderService extends WakeReminderIntentService {
	private SharedPreferences mSharedPrefs_notify;
	private SharedPreferences sharedPref_service;
	private Context mcontext;
	public ReminderService() {
		super("ReminderService");
	}
	void doReminderWork(Intent intent) {
		// The intent must carry extras. getLong gives 0 when "_id" is absent, and the other two
		// values are only passed into the notification text and the rescheduled alarm.
		Long rowId = intent.getExtras().getLong("_id");
		String reminder_name = intent.getExtras().getString("title");
		String date_time = intent.getExtras().getString("reminder_date_time");

		DatabaseConnector dbConnector = new DatabaseConnector(this);
		dbConnector.open();
		// The cursor is read positionally: column 3 is the stored time in milliseconds, 4 the
		// repeat position and 5 the alarm status. moveToFirst is not checked, so rowId must match
		// an existing row.
		Cursor dc = dbConnector.getOne_New_Reminder(rowId);
		dc.moveToFirst();
		long reminder_date_time = dc.getLong(3);
		int repeat_position=dc.getInt(4);
		int alarm_status=dc.getInt(5);
		dc.close();
		dbConnector.close();
		Calendar mCalendar;
		// Status 1 or 4 is cleared to 0 and status 2 gets its stored time advanced; any other
		// status leaves the row unchanged here.
		if(alarm_status==1||alarm_status==4){
			dbConnector.updateReminder_New(rowId,0);
		}else if(alarm_status==2){
			// Repeating Reminders with pre-set time interval
			mCalendar = Calendar.getInstance();
			long rightNow = mCalendar.getTimeInMillis(); 
        	int repeatMillis =AddEditReminder.convertPosToMillis(repeat_position); 
			//	update current db time to next alarm time
        	while(reminder_date_time < rightNow) 
        		reminder_date_time += repeatMillis; 
        	java.sql.Date datem = new java.sql.Date(reminder_date_time); 
			mCalendar.setTime(datem);  
			dbConnector.updateReminder_Date(rowId, mCalendar.getTimeInMillis());

		}
		// This check is separate from the status chain above, so it runs for any status and uses
		// the time as possibly advanced by the interval loop.
		if (repeat_position==14){
			//-----------repeat alarm at same day next month at same hour and minutes----------
			// Reset alarm
			mcontext = ApplicationContextProvider.getContext();
      		mCalendar = Calendar.getInstance();  
      		java.sql.Date datem = new java.sql.Date(reminder_date_time); 
			mCalendar.setTime(datem);  
			int month=mCalendar.get(Calendar.MONTH);
			if(month==12)
			{
			 mCalendar.set(Calendar.YEAR,mCalendar.get(Calendar.YEAR)+1);
			 mCalendar.set(Calendar.MONTH,1);
			}
			else
			{
				// add rolls December into January of the next year and clamps the day to a shorter
				// month: 31 January becomes 28 February, or 29 February in a leap year.
				mCalendar.add(Calendar.MONTH, 1);
			}
			 // The new time is saved first, then the alarm is set with the same title and the
			 // original date text.
			 dbConnector.updateReminder_Date(rowId, mCalendar.getTimeInMillis());
        	ReminderManager reminderMgr = new ReminderManager(mcontext);
        	reminderMgr.setReminder(rowId, mCalendar, reminder_name, date_time);	 	 
		}
		else if(repeat_position==15){
			 //-----------repeat alarm at same day next year at same hour and minutes----------
		      // Reset alarm
			mcontext = ApplicationContextProvider.getContext();
      		mCalendar = Calendar.getInstance();  
      		java.sql.Date datem = new java.sql.Date(reminder_date_time); 
			mCalendar.setTime(datem);  
			// add clamps the day, so 29 February plus one year becomes 28 February.
			mCalendar.add(Calendar.YEAR, 1);
			dbConnector.updateReminder_Date(rowId, mCalendar.getTimeInMillis());
        	ReminderManager reminderMgr = new ReminderManager(mcontext);
        	reminderMgr.setReminder(rowId, mCalendar, reminder_name, date_time);	 	 
		}
		
		// Setting the data URI to the row id makes each reminder's intent distinct, so
		// PendingIntents sharing request code 0 do not replace one another across reminders.
		// FLAG_CANCEL_CURRENT replaces any earlier one for the same reminder with fresh extras.
		Intent notificationIntent = new Intent(this, ViewReminder.class);
		notificationIntent.putExtra("_id", rowId);
		notificationIntent.putExtra("alarm_type_ID",1);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setData(Uri.parse("content://" + rowId));
		PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 

		Notification note =new Notification();
		note.icon=R.drawable.alarmclockicon;
		note.when = System.currentTimeMillis();
		note.setLatestEventInfo(this, reminder_name, date_time, pi);
		
		mSharedPrefs_notify = getSharedPreferences("xmlFile", Context.MODE_PRIVATE) ;
		// When no sound has been picked, the key reads "Silence" and the notification uses the
		// system default sound. Any other stored string is parsed as the sound URI.
		String forplay = mSharedPrefs_notify.getString ( "notifier_sound" , "Silence" ) ;
		Uri alarmsoundum =Uri.parse(forplay);
		if(forplay.equals("Silence")){
			note.defaults|=Notification.DEFAULT_SOUND;
		}else{
			note.sound=alarmsoundum;
		}
		// Patterns alternate wait and vibrate durations in milliseconds: wait 200, buzz 300, wait
		// 400, buzz 500. The all-zero pattern gives no buzz.
		long[] vibrate = new long[] {200,300,400,500};
		long[] no_vibrate=new long[] {0,0,0,0};
		sharedPref_service=PreferenceManager.getDefaultSharedPreferences(this);
    	boolean vibration_status=sharedPref_service.getBoolean("vibration_status", false);
    	if(vibration_status)
    		note.vibrate=vibrate;
    	else
    		note.vibrate=no_vibrate;
	    // Tapping dismisses the notification, and the LED blinks white for 1.5 s on and 1.5 s off.
	    note.flags|=Notification.FLAG_AUTO_CANCEL;
	    note.flags|=Notification.FLAG_SHOW_LIGHTS;
	    note.ledARGB= Color.WHITE;
	    note.ledOnMS=1500;
	    note.ledOffMS=1500;
		// The notification id is the row id narrowed to int, so a later firing of the same
		// reminder replaces its earlier notification.
		int id=(int) (long) rowId;
		mgr.notify(id, note);
		
	}
}

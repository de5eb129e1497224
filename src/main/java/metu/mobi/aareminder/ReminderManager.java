package metu.mobi.aareminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import metu.mobi.aareminder.common.ApplicationContextProvider;

/**
 * Fields are built from the application context from ApplicationContextProvider, not from the
 * constructor argument.
 */
public class ReminderManager {
	// Need the following anytime you need to talk to the alarm
	// service
	private PendingIntent alarmIntent;
	private Context mContext = ApplicationContextProvider.getContext();
	private AlarmManager alarmMgr = (AlarmManager) mContext
			.getSystemService(Context.ALARM_SERVICE);
	/**
	 * One Intent is reused by every call on this manager, so extras from an earlier call stay
	 * until they are overwritten.
	 */
	private Intent intent = new Intent(mContext, OnAlarmReceiver.class);

	public ReminderManager(Context context) {

	}

	//Set once only alarm
	public void setReminder(long taskId, Calendar when, String reminder_name,
			String date_time) {
		// The row id becomes the request code, so each reminder has its own alarm and setting it
		// again replaces the earlier one. Ids outside the int range throw.
		int requestCode = safeLongToInt(taskId);

		// When the alarm goes off, the broadcast receiver will get an intent
		// with the ID so it knows whose alarm
		// went off
		intent.putExtra("_id", taskId);
		intent.putExtra("title", reminder_name);
		intent.putExtra("reminder_date_time", date_time);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so the receiver gets the latest title and time.
		alarmIntent = PendingIntent.getBroadcast(mContext, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Here is where you actually tell the Android system to start the
		// alarm service
		alarmMgr.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
				alarmIntent);
	
	}
	
	//Set repeating alarms
		public void setRepeating_Reminder(long taskId, Calendar when, String reminder_name, String date_time, long repeat_interval)
		{
			int requestCode = safeLongToInt(taskId);

			// When the alarm goes off, the broadcast receiver will get an intent
			// with the ID so it knows whose alarm
			// went off
			intent.putExtra("_id", taskId);
			intent.putExtra("title", reminder_name);
			intent.putExtra("reminder_date_time", date_time);
			
			alarmIntent = PendingIntent.getBroadcast(mContext, requestCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Here is where you actually tell the Android system to start the
			// alarm service
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), repeat_interval, alarmIntent);
		
		}
	

	// Alarms are identified by the intent they fire. So we create a PendingIntent containing the same intent we 
	// created the alarm with. Then cancel it.
	public void cancelTimeAlarm(long taskId) {
		int requestCode = safeLongToInt(taskId);
		// PendingIntent matching ignores extras, so this bare intent with the same request code
		// finds the alarm set earlier.
		alarmIntent = PendingIntent.getBroadcast(mContext,
				requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarmMgr != null) {
			alarmMgr.cancel(alarmIntent);
		}
	}
	
	//Convert long integers to int integers, used especially for pending intents
	public static int safeLongToInt(long l) {
	    // For example, 42 returns 42, while 2147483648 is above Integer.MAX_VALUE and throws.
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int) l;
	}
}

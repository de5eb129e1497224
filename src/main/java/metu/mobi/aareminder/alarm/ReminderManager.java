/*
 * Schedules and cancels one exact system alarm per reminder, each delivered as a broadcast to
 * OnAlarmReceiver with the reminder's details as extras. Both public methods reuse the one Intent
 * built in the constructor and wrap it in a PendingIntent whose request code is the reminder ID
 * narrowed to int. Setting an alarm again for the same ID replaces the earlier one, and a cancel
 * only finds an alarm set under the same ID.
 */
package metu.mobi.aareminder.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import metu.mobi.aareminder.common.ApplicationContextProvider;

/// ---------------- SET ALARM ---------------- ///
public class ReminderManager {

    private final Context mContext;
    private final AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private final Intent intent;

    private static int PENDING_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;

    public ReminderManager() {
        mContext = ApplicationContextProvider.getContext();

        //---You have to assign alarm manager using the context.
        alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        //---You have to initialize the intent of class to be called when the alarm manager goes off.
        intent = new Intent(mContext, OnAlarmReceiver.class);
    }

    public void setReminder(long Reminder_ID, Calendar when, String title, String body, int repeat_position, int alarm_status) {
        int ID = safeLongToInt(Reminder_ID);

        long calendarDateAndTime = when.getTimeInMillis();

        //---Pass the reminder details on to OnAlarmReceiver; the reminder ID is used as the request code
        this.intent.putExtra("id", Reminder_ID);
        this.intent.putExtra("title", title);
        this.intent.putExtra("body", body);
        this.intent.putExtra("remindercalendarDateAndTime", calendarDateAndTime);
        this.intent.putExtra("repeat_position", repeat_position);
        this.intent.putExtra("alarm_status", alarm_status);

        // From Android 12 (API 31) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added there; FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code
        // take the new extras.
        PENDING_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        alarmIntent = PendingIntent.getBroadcast(mContext, ID, this.intent, PENDING_FLAG);

        // Set the alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the alarm is registered as an alarm clock at the exact wall-clock
            // time; the null argument means no show intent is attached.
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendarDateAndTime, null);
            alarmMgr.setAlarmClock(alarmClockInfo, alarmIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendarDateAndTime, alarmIntent);
        }
    }

    public void cancelTimeAlarm(long reminder_ID) {
        int ID = safeLongToInt(reminder_ID);

        PENDING_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // Extras are ignored when PendingIntents are matched, so rebuilding one from the shared
        // intent with the same request code finds the alarm set for this ID.
        alarmIntent = PendingIntent.getBroadcast(mContext, ID, this.intent, PENDING_FLAG);

        // CANCELLING : cancel the alarm
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * Narrows an ID to an int request code, throwing instead of truncating: 42 becomes 42, while
     * 2147483648 is rejected.
     */
    private static int safeLongToInt(long mID) {
        if (mID < Integer.MIN_VALUE || mID > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(mID + " cannot be cast to int without changing its value.");
        }
        return (int) mID;
    }
}

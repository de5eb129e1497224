/*
 * Runs the follow-up work when a reminder alarm fires. It reads the reminder details from the work
 * Intent's extras and then acts on alarm_status: statuses 1 and 4 reset the stored status to 0,
 * while 2 and 3 move the reminder forward by its repeat interval, store the new time and schedule
 * the next alarm through ReminderManager. Every call ends with
 * ReminderWidgetProvider.sendRefreshBroadcast. enqueueWork is the entry point, and
 * JobIntentService runs onHandleWork on a background thread, one work item at a time.
 */
package metu.mobi.aareminder.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.sql.Date;
import java.util.Calendar;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.widget.ReminderWidgetProvider;

public class ReminderService extends JobIntentService {

    /**
     * Every enqueue for this service uses the same job ID, which JobIntentService needs to stay
     * fixed for one service class.
     */
    private static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ReminderService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // DAO calls are made directly because this method already runs off the main thread.
        AppDatabase mDb = AppDatabase.getInstance(getApplicationContext());

        String title = null, body = null;
        Long reminder_ID = null;
        long calendarDateAndTime = 0;
        int repeat_position = 0, alarm_status = 0;

        // The keys match the ones ReminderManager.setReminder writes. Without extras alarm_status
        // stays 0, so no branch below runs and only the widget refresh happens.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            reminder_ID = extras.getLong("id");
            title = extras.getString("title");
            body = extras.getString("body");
            calendarDateAndTime = extras.getLong("remindercalendarDateAndTime");
            repeat_position = extras.getInt("repeat_position");
            alarm_status = extras.getInt("alarm_status");
        }

        // Status 1 fires once: the stored status goes back to 0 and no new alarm is set.
        if (alarm_status == 1) {
            mDb.reminderDao().updateReminder_AlarmStatus(reminder_ID.intValue(), 0);
        } else if (alarm_status == 2 || alarm_status == 3) {
            // The next time is counted from the scheduled time carried in the extras, not from the
            // current clock, so a late delivery does not shift the series; for example
            // repeat_position 6 turns 09:00 into 09:10.
            Calendar now_plus = Calendar.getInstance();
            now_plus.setTime(new Date(calendarDateAndTime));
            // Positions do not map to offsets in order: 1 to 5 are that many minutes, 6 to 8 are
            // 10, 15 and 30 minutes, 9, 10 and 16 to 19 are hours, 11 and 20 to 24 are days, 12
            // and 13 are weeks, 14 is a month, 15 a year, and 25 and 26 are 8 and 12 hours.
            switch (repeat_position) {
                case 1:
                    now_plus.add(Calendar.MINUTE, 1);
                    break;
                case 2:
                    now_plus.add(Calendar.MINUTE, 2);
                    break;
                case 3:
                    now_plus.add(Calendar.MINUTE, 3);
                    break;
                case 4:
                    now_plus.add(Calendar.MINUTE, 4);
                    break;
                case 5:
                    now_plus.add(Calendar.MINUTE, 5);
                    break;
                case 6:
                    now_plus.add(Calendar.MINUTE, 10);
                    break;
                case 7:
                    now_plus.add(Calendar.MINUTE, 15);
                    break;
                case 8:
                    now_plus.add(Calendar.MINUTE, 30);
                    break;
                case 9:
                    now_plus.add(Calendar.HOUR, 1);
                    break;
                case 10:
                    now_plus.add(Calendar.HOUR, 2);
                    break;
                case 11:
                    now_plus.add(Calendar.DAY_OF_YEAR, 1);
                    break;
                case 12:
                    now_plus.add(Calendar.WEEK_OF_YEAR, 1);
                    break;
                case 13:
                    now_plus.add(Calendar.WEEK_OF_YEAR, 2);
                    break;
                case 14:
                    now_plus.add(Calendar.MONTH, 1);
                    break;
                case 15:
                    now_plus.add(Calendar.YEAR, 1);
                    break;
                case 16:
                    now_plus.add(Calendar.HOUR, 3);
                    break;
                case 17:
                    now_plus.add(Calendar.HOUR, 4);
                    break;
                case 18:
                    now_plus.add(Calendar.HOUR, 5);
                    break;
                case 19:
                    now_plus.add(Calendar.HOUR, 6);
                    break;
                case 20:
                    now_plus.add(Calendar.DAY_OF_YEAR, 2);
                    break;
                case 21:
                    now_plus.add(Calendar.DAY_OF_YEAR, 3);
                    break;
                case 22:
                    now_plus.add(Calendar.DAY_OF_YEAR, 4);
                    break;
                case 23:
                    now_plus.add(Calendar.DAY_OF_YEAR, 5);
                    break;
                case 24:
                    now_plus.add(Calendar.DAY_OF_YEAR, 6);
                    break;
                case 25:
                    now_plus.add(Calendar.HOUR, 8);
                    break;
                case 26:
                    now_plus.add(Calendar.HOUR, 12);
                    break;
            }

            // The new time is written to the database before the alarm is set, and alarm_status
            // and repeat_position are passed on unchanged, so the next alarm carries the same
            // status and interval.
            mDb.reminderDao().updateReminder_DateTime(reminder_ID.intValue(), now_plus.getTimeInMillis());
            new ReminderManager().setReminder(reminder_ID, now_plus, title, body, repeat_position, alarm_status);
        } else if (alarm_status == 4) {
            // Status 4 is handled like status 1: the status is reset to 0 and no new alarm is set.
            mDb.reminderDao().updateReminder_AlarmStatus(reminder_ID.intValue(), 0);
        }

        ReminderWidgetProvider.sendRefreshBroadcast(getApplicationContext());//Update widget
    }
}

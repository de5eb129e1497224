/*
 * Reschedules reminder alarms after the app's permission to set exact alarms changes, but only
 * when that permission is now granted. Each reminder is handled by its alarm status. Statuses 1
 * and 4 are scheduled if still ahead and otherwise set to status 0. Statuses 2 and 3 are scheduled
 * if ahead; otherwise they are advanced by their repeat interval past the present, saved, and
 * scheduled. Other statuses are skipped, and a permission that is still denied leaves everything
 * as it was.
 */
package metu.mobi.aareminder.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import metu.mobi.aareminder.common.ApplicationContextProvider;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

//Sets the alarms up again once the user allows exact alarms for the app in the Settings

public class OnScheduleExactAlarmPermissionReceiver extends BroadcastReceiver {

    public OnScheduleExactAlarmPermissionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // requireNonNull throws if the broadcast has no action; any other action is ignored.
        if (Objects.requireNonNull(intent.getAction()).equals(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)) {

            Context appContext = ApplicationContextProvider.getContext();
            // The alarm service is looked up through the application context from
            // ApplicationContextProvider, not through the context parameter.
            AlarmManager mAlarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

            // canScheduleExactAlarms exists from API 31; when it returns false, no reminder is
            // loaded or changed.
            if (mAlarmManager.canScheduleExactAlarms()){

                Calendar currentCal = Calendar.getInstance();
                // "Now" is read once before the loop, so later reuse of currentCal for reminder
                // times does not move the cutoff.
                long curMillis = currentCal.getTimeInMillis();

                AppDatabase mRemindersDb = AppDatabase.getInstance(appContext);

                List<ReminderEntry> reminders = mRemindersDb.reminderDao().loadReminders();
                for (int i = 0; i < reminders.size(); i++) {

                    //Re-setting Alarms for all active reminders
                    ReminderEntry reminder = reminders.get(i);
                    // The id stays long for ReminderManager and is narrowed to int for the DAO
                    // updates.
                    long id = reminder.get_id();
                    String reminderTitle = reminder.getTitle();
                    String reminderBody = reminder.getBody();
                    int reminderRepeat = reminder.getRepeat_interval();
                    int reminderAlarmStatus = reminder.getAlarm_status();
                    long reminderDateTimeMillis = reminder.getReminder_date_time();

                    // There is no default label, so statuses other than 1 through 4 pass through
                    // untouched.
                    switch (reminderAlarmStatus) {
                        case 1:
                        case 4:

                            // Strictly later than now: a reminder due at this exact millisecond
                            // goes to the else branch and is set to status 0.
                            if (reminderDateTimeMillis > curMillis) {
                                // java.sql.Date extends java.util.Date, so the Calendar takes the
                                // reminder's exact millisecond value.
                                currentCal.setTime(new Date(reminderDateTimeMillis));
                                ReminderManager reminderManager = new ReminderManager();
                                // Scheduled with its stored repeat code and status; nothing is
                                // written to the database on this path.
                                reminderManager.setReminder(id, currentCal, reminderTitle, reminderBody, reminderRepeat, reminderAlarmStatus);
                            } else {
                                //Stopping old alarms.
                                mRemindersDb.reminderDao().updateReminder_AlarmStatus((int) id, 0);
                            }
                            break;
                        case 2:
                        case 3:
                            // A repeating reminder that is still ahead is scheduled at its stored
                            // time with no database change.
                            if (reminderDateTimeMillis > curMillis) {
                                currentCal.setTime(new Date(reminderDateTimeMillis));
                                ReminderManager reminderManager = new ReminderManager();
                                reminderManager.setReminder(id, currentCal, reminderTitle, reminderBody, reminderRepeat, reminderAlarmStatus);
                            } else {

                                // Stepping starts from the stored time, not from now, so each
                                // occurrence keeps the reminder's original time of day.
                                long reminderDateTimeMillisFuture = reminderDateTimeMillis;

                                Calendar setCalNew = Calendar.getInstance();
                                // Each pass adds one interval to the previous candidate until it
                                // is no longer before now. Example: stored Monday 08:00, code 11
                                // (daily), now Wednesday 07:00 gives Tuesday 08:00, then Wednesday
                                // 08:00, which ends the loop.
                                while (reminderDateTimeMillisFuture < curMillis) {
                                    setCalNew.setTime(new Date(reminderDateTimeMillisFuture));

                                    // Codes map to steps out of length order: 1 to 10 are one
                                    // minute up to two hours, 16 to 19, 25 and 26 are three to
                                    // twelve hours, 11 and 20 to 24 are one to six days, 12 and 13
                                    // are weeks, 14 is a month and 15 a year.
                                    switch (reminderRepeat) {
                                        case 1:
                                            setCalNew.add(Calendar.MINUTE, 1);
                                            break;
                                        case 2:
                                            setCalNew.add(Calendar.MINUTE, 2);
                                            break;
                                        case 3:
                                            setCalNew.add(Calendar.MINUTE, 3);
                                            break;
                                        case 4:
                                            setCalNew.add(Calendar.MINUTE, 4);
                                            break;
                                        case 5:
                                            setCalNew.add(Calendar.MINUTE, 5);
                                            break;
                                        case 6:
                                            setCalNew.add(Calendar.MINUTE, 10);
                                            break;
                                        case 7:
                                            setCalNew.add(Calendar.MINUTE, 15);
                                            break;
                                        case 8:
                                            setCalNew.add(Calendar.MINUTE, 30);
                                            break;
                                        case 9:
                                            // For add, HOUR moves the time by whole hours exactly
                                            // as HOUR_OF_DAY would.
                                            setCalNew.add(Calendar.HOUR, 1);
                                            break;
                                        case 10:
                                            setCalNew.add(Calendar.HOUR, 2);
                                            break;
                                        case 16:
                                            setCalNew.add(Calendar.HOUR, 3);
                                            break;
                                        case 17:
                                            setCalNew.add(Calendar.HOUR, 4);
                                            break;
                                        case 18:
                                            setCalNew.add(Calendar.HOUR, 5);
                                            break;
                                        case 19:
                                            setCalNew.add(Calendar.HOUR, 6);
                                            break;
                                        case 25:
                                            setCalNew.add(Calendar.HOUR, 8);
                                            break;
                                        case 26:
                                            setCalNew.add(Calendar.HOUR, 12);
                                            break;
                                        case 11:
                                            // Adding DAY_OF_YEAR keeps the same wall-clock time
                                            // even when a daylight-saving change falls in between.
                                            setCalNew.add(Calendar.DAY_OF_YEAR, 1);
                                            break;
                                        case 20:
                                            setCalNew.add(Calendar.DAY_OF_YEAR, 2);
                                            break;
                                        case 21:
                                            setCalNew.add(Calendar.DAY_OF_YEAR, 3);
                                            break;
                                        case 22:
                                            setCalNew.add(Calendar.DAY_OF_YEAR, 4);
                                            break;
                                        case 23:
                                            setCalNew.add(Calendar.DAY_OF_YEAR, 5);
                                            break;
                                        case 24:
                                            setCalNew.add(Calendar.DAY_OF_YEAR, 6);
                                            break;
                                        case 12:
                                            // Each week step adds seven calendar days, so 12 adds
                                            // one week per pass and 13 adds two.
                                            setCalNew.add(Calendar.WEEK_OF_YEAR, 1);
                                            break;
                                        case 13:
                                            setCalNew.add(Calendar.WEEK_OF_YEAR, 2);
                                            break;
                                        case 14:
                                            // Month steps clamp to the end of shorter months, so
                                            // 31 March plus one month is 30 April, and later steps
                                            // continue from the 30th.
                                            setCalNew.add(Calendar.MONTH, 1);
                                            break;
                                        case 15:
                                            // A yearly step from 29 February lands on 28 February
                                            // in a non-leap year.
                                            setCalNew.add(Calendar.YEAR, 1);
                                            break;
                                    }
                                    // The candidate is read back as millis for the loop test
                                    // against curMillis.
                                    reminderDateTimeMillisFuture = setCalNew.getTimeInMillis();
                                }
                                //After finding the millis, we will set Alarm in this long
                                //Also we must update this millis to the database
                                mRemindersDb.reminderDao().updateReminder_DateTime((int) id, reminderDateTimeMillisFuture);
                                // The advanced time is saved before scheduling, and setCalNew,
                                // which holds that same time, is what gets scheduled.
                                ReminderManager reminderManager = new ReminderManager();
                                reminderManager.setReminder(id, setCalNew, reminderTitle, reminderBody, reminderRepeat, reminderAlarmStatus);
                            }

                            break;
                    }
                }
            }
        }
    }
}

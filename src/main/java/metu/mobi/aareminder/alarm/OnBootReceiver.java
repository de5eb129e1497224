/*
 * Re-registers reminder alarms through ReminderManager once the device has finished booting. It
 * loads the reminder list from the database and branches on each reminder's alarm status. Statuses
 * 1 and 4 are rescheduled only if still in the future; otherwise their status is set to 0.
 * Statuses 2 and 3 are rescheduled as-is if in the future; otherwise they are rolled forward by
 * their repeat interval until they reach the present, saved back to the database, and then
 * scheduled. Any other status is left untouched.
 */
package metu.mobi.aareminder.alarm;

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

public class OnBootReceiver extends BroadcastReceiver {

    public OnBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // requireNonNull throws if the broadcast has no action; any action other than boot
        // completed is ignored.
        if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_BOOT_COMPLETED)) {

            Context appContext = ApplicationContextProvider.getContext();
            Calendar currentCal = Calendar.getInstance();
            // "Now" is captured once, so reusing currentCal for reminder times below does not
            // shift the cutoff for later reminders.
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

                // There is no default label, so only statuses 1 through 4 are acted on and any
                // other status is skipped.
                switch (reminderAlarmStatus) {
                    case 1:
                    case 4:

                        // Strictly later than now: a reminder due at exactly this millisecond
                        // falls to the else branch and gets status 0.
                        if (reminderDateTimeMillis > curMillis) {
                            // java.sql.Date is a subclass of java.util.Date, so setTime receives
                            // the reminder's exact millisecond value.
                            currentCal.setTime(new Date(reminderDateTimeMillis));
                            ReminderManager reminderManager = new ReminderManager();
                            // The reminder is scheduled with its stored repeat code and status
                            // unchanged; the database is not touched on this path.
                            reminderManager.setReminder(id, currentCal, reminderTitle, reminderBody, reminderRepeat, reminderAlarmStatus);
                        } else {
                            //Stopping old alarms.
                            mRemindersDb.reminderDao().updateReminder_AlarmStatus((int) id, 0);
                        }
                        break;
                    case 2:
                    case 3:
                        if (reminderDateTimeMillis > curMillis) {
                            currentCal.setTime(new Date(reminderDateTimeMillis));
                            ReminderManager reminderManager = new ReminderManager();
                            reminderManager.setReminder(id, currentCal, reminderTitle, reminderBody, reminderRepeat, reminderAlarmStatus);
                        } else {

                            // For a past repeating reminder, stepping starts from the stored time
                            // rather than from now, so the schedule keeps its original time of
                            // day.
                            long reminderDateTimeMillisFuture = reminderDateTimeMillis;

                            Calendar setCalNew = Calendar.getInstance();
                            // Each pass adds one interval to the latest candidate, and the loop
                            // ends at the first time not earlier than now. Example: stored 09:00,
                            // repeat code 9 (one hour), now 11:30 gives 10:00, 11:00, then 12:00,
                            // which ends the loop.
                            while (reminderDateTimeMillisFuture < curMillis) {
                                setCalNew.setTime(new Date(reminderDateTimeMillisFuture));

                                // The repeat codes are not ordered by length. Codes 1 to 10 run
                                // from one minute to two hours; 16 to 19, 25 and 26 add three to
                                // twelve hours; 11 and 20 to 24 add one to six days; 12 and 13 add
                                // weeks; 14 adds a month and 15 a year.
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
                                        // In add, HOUR and HOUR_OF_DAY both shift the time by
                                        // whole hours in the same way.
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
                                        // DAY_OF_YEAR adds calendar days, keeping the wall-clock
                                        // time across daylight-saving changes.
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
                                        setCalNew.add(Calendar.WEEK_OF_YEAR, 1);
                                        break;
                                    case 13:
                                        setCalNew.add(Calendar.WEEK_OF_YEAR, 2);
                                        break;
                                    case 14:
                                        // A month step keeps the day of month where it can and
                                        // clamps otherwise, so 31 January becomes the last day of
                                        // February, and later steps continue from that clamped
                                        // day.
                                        setCalNew.add(Calendar.MONTH, 1);
                                        break;
                                    case 15:
                                        setCalNew.add(Calendar.YEAR, 1);
                                        break;
                                }
                                // The candidate is read back as millis so the loop test compares
                                // it with curMillis.
                                reminderDateTimeMillisFuture = setCalNew.getTimeInMillis();
                            }
                            //After finding the millis, we will set Alarm in this long
                            //Also we must update this millis to the database
                            mRemindersDb.reminderDao().updateReminder_DateTime((int) id, reminderDateTimeMillisFuture);
                            // The advanced time is stored in the database before scheduling, and
                            // setCalNew, which holds that same time, is what gets scheduled.
                            ReminderManager reminderManager = new ReminderManager();
                            reminderManager.setReminder(id, setCalNew, reminderTitle, reminderBody, reminderRepeat, reminderAlarmStatus);
                        }

                        break;
                }
            }
        }
    }
}

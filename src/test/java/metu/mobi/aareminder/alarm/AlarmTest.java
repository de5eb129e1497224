/*
 * Drives the alarm path under Robolectric: reminders are inserted through the Room DAO, armed with
 * ReminderManager.setReminder, then fired from the shadow AlarmManager or re-armed by the boot and
 * exact-alarm permission broadcasts. Fired alarms are expected to post a notification and a toast
 * and to enqueue work for ReminderService, whose onHandleWork the tests call directly to check the
 * stored next time and the new alarm. Each alarm is matched to its reminder by its PendingIntent
 * request code, which the tests expect to equal the row id. JobIntentService's static enqueuer map
 * is cleared after every test and again before the firing test, so the recording JobScheduler is
 * the one work reaches.
 */
package metu.mobi.aareminder.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.JobSchedulerImpl;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderDao;
import metu.mobi.aareminder.database.ReminderEntry;

/**
 * Jobs 9 (alarm), 10 (boot) and 11 (exact-alarm permission granted), and the repeat-code stepping.
 */
public class AlarmTest extends AppTestCase {

    /**
     * Milliseconds; every expected next time below is built from these, e.g. code 16 steps by 3 *
     * HOUR.
     */
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so this shadow and app are fresh for each test method.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** JobIntentService keeps the first app's JobScheduler in a static map; each test starts without it. */
    @After
    public void forgetWorkEnqueuers() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with
        // get(null).
        Field field = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    @Test
    public void firedAlarmNotifiesAndServiceMovesRepeatOnAndEndsOneShot() throws Exception {
        // The map can already hold an enqueuer from an earlier test class, so it is cleared before
        // the recorder is installed on the next line.
        forgetWorkEnqueuers();
        List<Intent> work = new ArrayList<>();
        // Replaces the job scheduler service so enqueued work is only collected in work, never
        // run.
        shadowOf(app).setSystemService(Context.JOB_SCHEDULER_SERVICE, recorder(work));
        // One minute ahead, so both alarms are still in the future when they are set.
        long time = System.currentTimeMillis() + MINUTE;
        // Repeat code 9 with status 2 is expected to step by one hour; the second row, code 0 with
        // status 1, is a one-shot.
        int hourly = insert("Water", time, 9, 2);
        int once = insert("Call", time, 0, 1);
        new ReminderManager().setReminder(hourly, at(time), "Water", "Water body", 9, 2);
        new ReminderManager().setReminder(once, at(time), "Call", "Call body", 0, 1);

        // Firing delivers each alarm's PendingIntent; idling the main looper then runs the
        // receiver that handles it.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Water", shadowOf(notifications).getNotification(hourly).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call body", shadowOf(notifications).getNotification(once).extras.getString(Notification.EXTRA_TEXT));
        // Each of the two alarms gives one toast and one queued work item.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, work.size());

        // onHandleWork is called by hand on each recorded intent, standing in for the job the
        // scheduler would have run.
        ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
        for (Intent item : work) {
            assertEquals(ReminderService.class.getName(), item.getComponent().getClassName());
            service.onHandleWork(item);
        }
        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        // The hourly reminder moves from time to time + HOUR in the database and in its new alarm;
        // the one-shot is set to status 0 and left with no alarm.
        assertEquals(time + HOUR, dao.loadSingleReminder(hourly).getReminder_date_time());
        assertEquals(2, dao.loadSingleReminder(hourly).getAlarm_status());
        assertEquals(time + HOUR, alarmOf(hourly).triggerAtTime);
        assertEquals(0, dao.loadSingleReminder(once).getAlarm_status());
        assertNull(alarmOf(once));
    }

    /** ReminderService's switch: each repeat code moves the stored time by its own interval. */
    @Test
    public void repeatCodesStepByTheirIntervals() {
        // January 31 at 09:00 local, so the month step has to land on a shorter month.
        long start = date(2031, Calendar.JANUARY, 31);
        // Worked values: code 6 adds 10 minutes, 16 adds 3 hours, 21 adds 3 days, 13 adds 14 days,
        // 14 adds one month and lands on February 28 because 2031 is not a leap year, and 15 with
        // status 3 adds one year.
        Object[][] table = {
                // code, status, expected next time
                {6, 2, start + 10 * MINUTE},
                {16, 2, start + 3 * HOUR},
                {21, 2, date(2031, Calendar.FEBRUARY, 3)},
                {13, 2, date(2031, Calendar.FEBRUARY, 14)},
                {14, 2, date(2031, Calendar.FEBRUARY, 28)},
                {15, 3, date(2032, Calendar.JANUARY, 31)},
        };
        // One service and DAO serve all rows; each row gets its own reminder and so its own alarm
        // id.
        ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        for (Object[] row : table) {
            int code = (int) row[0];
            int status = (int) row[1];
            int id = insert("Code " + code, start, code, status);
            // The extras are what the handler reads: id as a long, the stored time, the repeat
            // code and the status.
            service.onHandleWork(new Intent(app, ReminderService.class)
                    .putExtra("id", (long) id)
                    .putExtra("title", "Code " + code)
                    .putExtra("remindercalendarDateAndTime", start)
                    .putExtra("repeat_position", code)
                    .putExtra("alarm_status", status));
            // The message names the code, so a failing row is identified.
            assertEquals("code " + code, (long) row[2], dao.loadSingleReminder(id).getReminder_date_time());
            assertEquals("code " + code, (long) row[2], alarmOf(id).triggerAtTime);
        }
    }

    @Test
    public void bootRearmsFutureAlarmsRollsRepeatsOnAndEndsMissedOneShots() {
        long now = System.currentTimeMillis();
        int future = insert("Future", now + 2 * HOUR, 0, 1);
        // Sixty hours back with daily code 11: 60h ago plus one day is 36h ago, plus two is 12h
        // ago, plus three is 12h ahead, so boot should roll it on three days.
        long dailyStart = now - 60 * HOUR;
        int daily = insert("Daily", dailyStart, 11, 2);
        // A one-shot an hour past, with status 4, counts as missed.
        int missed = insert("Missed", now - HOUR, 0, 4);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Calendar next = at(dailyStart);
        // Adding days on a Calendar rather than 72 hours keeps the local clock time across
        // daylight-saving changes.
        next.add(Calendar.DAY_OF_YEAR, 3);
        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        assertEquals(now + 2 * HOUR, alarmOf(future).triggerAtTime);
        assertEquals(next.getTimeInMillis(), dao.loadSingleReminder(daily).getReminder_date_time());
        assertTrue(next.getTimeInMillis() > now);
        assertEquals(next.getTimeInMillis(), alarmOf(daily).triggerAtTime);
        assertEquals(0, dao.loadSingleReminder(missed).getAlarm_status());
        assertNull(alarmOf(missed));
        // Only the future one-shot and the rolled daily reminder are armed; the missed one gets
        // none.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void exactAlarmPermissionGrantRearmsAlarms() {
        long time = System.currentTimeMillis() + HOUR;
        int id = insert("Future", time, 0, 1);
        Intent changed = new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);

        // While exact alarms are refused, the permission-change broadcast arms nothing.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Once allowed, the same broadcast arms the stored reminder at its saved time.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time, alarmOf(id).triggerAtTime);
    }

    /**
     * Body is title + " body", which the firing test reads back as "Call body"; priority 0, no
     * photo or sound path, empty category, icon 0. Returns the new row id.
     */
    private int insert(String title, long time, int repeat, int status) {
        ReminderEntry entry = new ReminderEntry(title, title + " body", time, repeat, status, 0, null, null, "", 0);
        return (int) AppDatabase.getInstance(app).reminderDao().insertReminder(entry);
    }

    /**
     * First alarm whose PendingIntent request code equals id, or null if none.
     */
    private ScheduledAlarm alarmOf(int id) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * clear() zeroes seconds and milliseconds, so the value is exactly 09:00 local on that day.
     */
    private static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 9, 0);
        return calendar.getTimeInMillis();
    }

    /** The system's job queue as JobIntentService.enqueueWork reaches it: keeps each work intent. */
    private JobScheduler recorder(List<Intent> work) {
        // Only enqueue is overridden: it keeps the work item's intent and returns RESULT_SUCCESS
        // so the caller sees the job as accepted.
        return new JobSchedulerImpl(app, null) {
            @Override
            public int enqueue(JobInfo job, JobWorkItem item) {
                work.add(item.getIntent());
                return RESULT_SUCCESS;
            }
        };
    }
}

/*
 * Stores three reminders in different states, confirms the reset dialog on
 * ReminderNotWorkingActivity, then checks the alarms that the reset armed. The reset leaves a
 * future one-off reminder at its time and moves a repeating reminder whose start has passed to its
 * next occurrence. It leaves a past one-off reminder inactive and unarmed, and shows one toast.
 */
package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderDao;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.ReminderNotWorkingActivity;

/**
 * Job 12: the reminder-not-working screen's "reset alarms" sets the stored reminders' alarms again.
 */
public class ReminderNotWorkingTest extends AppTestCase {

    private static final long HOUR = 3_600_000L;

    @Test
    public void resetAlarmsRearmsStoredReminders() {
        Application app = RuntimeEnvironment.getApplication();
        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        long now = System.currentTimeMillis();
        int future = (int) dao.insertReminder(new ReminderEntry("Future", "b", now + HOUR, 0, 1, 0, null, null, "", 0));
        // Ninety minutes ago with repeat code 9 and alarm status 3. The test expects an hourly
        // step: start + 1 h is still 30 minutes in the past, so the next occurrence is start + 2
        // h, 30 minutes from now.
        long hourlyStart = now - 90 * 60_000L;
        int hourly = (int) dao.insertReminder(new ReminderEntry("Hourly", "b", hourlyStart, 9, 3, 0, null, null, "", 0));
        // A one-off reminder an hour in the past has no future time to arm.
        int missed = (int) dao.insertReminder(new ReminderEntry("Missed", "b", now - HOUR, 0, 1, 0, null, null, "", 0));

        ReminderNotWorkingActivity activity = Robolectric.buildActivity(ReminderNotWorkingActivity.class,
                new Intent(app, ReminderNotWorkingActivity.class)).setup().get();
        activity.findViewById(R.id.button_resetAlarms).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(hourlyStart);
        next.add(Calendar.HOUR, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the future and the hourly reminder get alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The PendingIntent's request code is the reminder id, which tells the two alarms
            // apart.
            int id = shadowOf(alarm.operation).getRequestCode();
            assertEquals(id == future ? now + HOUR : next.getTimeInMillis(), alarm.triggerAtTime);
        }
        // The hourly row's stored time is advanced as well, not just its alarm.
        assertEquals(next.getTimeInMillis(), dao.loadSingleReminder(hourly).getReminder_date_time());
        // Alarm status 0 marks the missed one-off reminder as inactive.
        assertEquals(0, dao.loadSingleReminder(missed).getAlarm_status());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

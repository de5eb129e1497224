/*
 * Runs the reminder detail screen against real rows in the app database and reads the outcome back
 * through Robolectric's alarm, dialog and media-player shadows. Each test inserts a ReminderEntry
 * through the DAO, and when an alarm matters it arms one with ReminderManager. It then opens
 * ReminderDetailActivity for that id, taps a control or confirms a dialog, and checks the row, the
 * scheduled alarms and whether the screen is finishing. Before the assertions it waits for the
 * screen's loaded text (waitUntil) or for the work a confirmed dialog starts
 * (finishBackgroundWork).
 */
package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderDao;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.ReminderDetailActivity;

/**
 * Job 8: the detail screen shows a reminder, plays its voice note, cancels its alarm and deletes
 * it; opened from the alarm's notification for a reminder that has fired, it snoozes it.
 */
public class ReminderDetailTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests insert rows through this DAO and read back what the screen changed.
     */
    private final ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
    /**
     * getScheduledAlarms on this shadow lists what is currently armed, so an empty list after
     * cancel or delete shows that the alarm was removed, not just the row.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void showsTheReminderAndDeleteRemovesItsRowAndAlarm() throws Exception {
        // Three days ahead at 14:05. Seconds keep their current value, which is harmless because
        // the date line below is checked only to the minute.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        when.set(Calendar.HOUR_OF_DAY, 14);
        when.set(Calendar.MINUTE, 5);
        // Constructor order as used across these tests: title, body, time, repeat code, alarm
        // status, priority, photo path, voice-note path, an empty string, colour. Repeat code 16
        // is the saved form of the spinner's "Every 3 hours" entry checked below.
        int id = (int) dao.insertReminder(new ReminderEntry("Pay rent", "Transfer to the landlord",
                when.getTimeInMillis(), 16, 2, 1, null, null, "", 0));
        // Arms a real alarm so that delete has one to cancel, and so the empty alarm list
        // afterwards means something.
        new ReminderManager().setReminder(id, when, "Pay rent", "Transfer to the landlord", 16, 2);

        ReminderDetailActivity detail = openDetail(id);
        TextView title = detail.findViewById(R.id.title_txt);
        // The title is filled only once the row has loaded, so reading the other fields before
        // this wait could see blank text.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Pay rent", title.getText().toString());
        assertEquals("Transfer to the landlord", text(detail, R.id.body_txt));
        // Month-day-year, two spaces, then the fixed 14:05 set above.
        assertEquals(String.format("%1$tm-%1$td-%1$tY  14:05", when), text(detail, R.id.reminder_date_time_txt));
        assertEquals("Every 3 hours", text(detail, R.id.mRepeatInterval_txt));

        // Taps delete and accepts its dialog; the row, the alarm and the widget are then checked
        // together.
        confirm(detail, R.id.delete_button);

        assertNull(dao.loadSingleReminder(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertWidgetRefreshed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fromTheNotificationAFiredReminderIsSnoozed() throws Exception {
        // The snooze length is stored as the string "10" and read as minutes, so the row is
        // expected to move 10 × 60,000 = 600,000 ms ahead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("snooze_duration", "10").commit();
        // The time is one minute in the past, so the reminder counts as already fired when the
        // screen opens.
        int id = (int) dao.insertReminder(new ReminderEntry("Take pills", "Two of them",
                System.currentTimeMillis() - 60_000, 0, 0, 1, null, null, "", 0));

        // before and after bracket the opening of the screen up to its dialog. The range check
        // below therefore expects the snooze base time to be taken in that window, not at the
        // later button tap.
        long before = System.currentTimeMillis();
        // The notification of OnAlarmReceiver opens the screen with view type 1.
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class,
                new Intent(app, ReminderDetailActivity.class)
                        .putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, id)
                        .putExtra(ReminderDetailActivity.EXTRA_REMINDER_VIEW_TYPE_ID, 1)).setup().get();
        // View type 1 makes the screen show an alert dialog whose negative button snoozes.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        long after = System.currentTimeMillis();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishBackgroundWork();

        ReminderEntry row = dao.loadSingleReminder(id);
        // Alarm status 4 marks the row as snoozed; the alarm's intent carries the same value.
        assertEquals(4, row.getAlarm_status());
        long snoozed = row.getReminder_date_time();
        assertTrue(snoozed >= before + 600_000 && snoozed <= after + 600_000);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm rings at the start of that minute.
        assertEquals(snoozed - (snoozed / 1000 % 60) * 1000, scheduled.get(0).getTriggerAtMs());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        // The receiver gets the id as a long extra, so it is read with getLongExtra even though
        // the row id is an int.
        assertEquals(id, fired.getLongExtra("id", -1));
        assertEquals(4, fired.getIntExtra("alarm_status", -1));
        assertWidgetRefreshed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cancelSetsTheReminderInactiveAndOnAReminderThatIsGoneCancelAndDeleteDoNothing() throws Exception {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, 5);
        // Five hours ahead, no repeat, alarm status 1 (active).
        int id = (int) dao.insertReminder(new ReminderEntry("Stretch", "", when.getTimeInMillis(), 0, 1, 1, null, null, "", 0));
        new ReminderManager().setReminder(id, when, "Stretch", "", 0, 1);

        confirm(openDetail(id), R.id.cancel_alarm_button);
        // Cancel keeps the row but sets its status to 0 (inactive) and removes its alarm.
        assertEquals(0, dao.loadSingleReminder(id).getAlarm_status());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // id + 1 was never inserted, so this screen has no row behind it. Cancel and delete must
        // leave the one real row in place and still close the screen.
        ReminderDetailActivity gone = openDetail(id + 1);
        confirm(gone, R.id.cancel_alarm_button);
        confirm(gone, R.id.delete_button);
        assertEquals(1, dao.loadReminders().size());
        assertTrue(gone.isFinishing());
    }

    /**
     * Taps a button, then accepts the dialog it opened. getLatestAlertDialog is the one just
     * shown, so each confirm acts on its own dialog.
     */
    private static void confirm(ReminderDetailActivity detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishBackgroundWork();
    }

    @Test
    public void theVoiceNoteStillPlaysAfterTheScreenPausesAndResumes() throws Exception {
        // Registers a 4,000 ms duration for this path so that ShadowMediaPlayer can prepare it.
        // Once the row loads, the seek bar's max takes this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/audios/memo.mp3"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        int id = (int) dao.insertReminder(new ReminderEntry("Memo", "", System.currentTimeMillis() + 3_600_000,
                0, 1, 1, null, "/audios/memo.mp3", "", 0));
        ActivityController<ReminderDetailActivity> controller = Robolectric.buildActivity(ReminderDetailActivity.class,
                new Intent(app, ReminderDetailActivity.class).putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, id)).setup();
        SeekBar progress = controller.get().findViewById(R.id.progressSeekBar);
        waitUntil(() -> progress.getMax() == 4000);

        // A pause and resume before playing checks that the player still works after the screen's
        // lifecycle round trip.
        controller.pause().resume();
        controller.get().findViewById(R.id.playPauseButton).performClick();
        // Advances the main looper's clock by one second. Progress of at least 900 of those 1,000
        // ms counts as playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(progress.getProgress() >= 900);
    }

    private static String text(ReminderDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

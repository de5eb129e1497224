package metu.mobi.aareminder.main;

import static metu.mobi.aareminder.main.BackupTest.alarms;
import static metu.mobi.aareminder.main.BackupTest.dao;
import static metu.mobi.aareminder.main.BackupTest.entry;
import static metu.mobi.aareminder.main.BackupTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;

/**
 * Job 14: FirebaseBackupActivity exports the reminders, lists the backup and restores it with its
 * alarms. Nobody is signed in here, so the screen works under "ANONYMOUS".
 */
public class CloudBackupTest extends AppTestCase {

    private static final long HOUR = 3600_000L;

    @Test
    public void exportListAndRestoreWithAlarms() throws Exception {
        long now = System.currentTimeMillis();
        long repeatStart = now - 10 * HOUR;
        int future = (int) dao().insertReminder(entry("Future", now + 48 * HOUR, 0, 1));
        int repeating = (int) dao().insertReminder(entry("Repeating", repeatStart, 16, 2)); // every 3 hours
        int past = (int) dao().insertReminder(entry("Past", now - 24 * HOUR, 0, 1));
        FirebaseBackupActivity activity = Robolectric.buildActivity(FirebaseBackupActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The connection check sees Robolectric's network, so the banner is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        activity.findViewById(R.id.btnExportRealDatabase).performClick();

        // Rows change after the export: all deleted, one new with an alarm.
        dao().deleteAll();
        long later = dao().insertReminder(entry("Later", now + 5 * HOUR, 0, 1));
        Calendar laterTime = Calendar.getInstance();
        laterTime.setTimeInMillis(now + 5 * HOUR);
        new ReminderManager().setReminder(later, laterTime, "Later", "", 0, 1);

        activity.findViewById(R.id.btnImportRealDatabase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView backups = ShadowDialog.getLatestDialog().findViewById(R.id.lv_backup);
        assertEquals(1, backups.getCount());
        assertTrue(((String) backups.getItemAtPosition(0)).startsWith("AAReminder_"));
        backups.performItemClick(backups.getAdapter().getView(0, null, backups), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Future", "Repeating", "Past"), titles());
        assertEquals(0, dao().loadSingleReminder(past).getAlarm_status());
        long rolled = dao().loadSingleReminder(repeating).getReminder_date_time();
        assertTrue(rolled > now && rolled <= now + 3 * HOUR + 60_000);
        assertEquals(0, (rolled - repeatStart) % (3 * HOUR));
        Map<Long, Long> expected = new HashMap<>();
        expected.put((long) future, now + 48 * HOUR);
        expected.put((long) repeating, rolled);
        assertEquals(expected, alarms());
    }
}

/*
 * Drives RemoteBackupActivity through its buttons: backup copies the database file into
 * Download/Reminder/BackUp, restore picks that file from a dialog list and brings back its rows
 * with their alarms, and export writes an .xls into Download/Reminder/Excel_File that is read back
 * with jxl. Saved inserts three reminders when built; replaceRows changes the database after the
 * backup and assertRestored checks the rows and alarms after the restore. Saved and the static
 * helpers are also used by CloudBackupTest, so they do not depend on the activity.
 */
package metu.mobi.aareminder.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderDao;
import metu.mobi.aareminder.database.ReminderEntry;

/**
 * Job 13: RemoteBackupActivity's buttons back up the database file, restore it with its alarms
 * and export the reminders as an .xls sheet.
 */
public class BackupTest extends AppTestCase {

    private static final long HOUR = 3600_000L;

    @Test
    public void backUpThenRestoreBringsRowsAndAlarmsBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Built before the activity so its three rows are in the database file when the backup is
        // taken.
        Saved saved = new Saved();
        RemoteBackupActivity activity = Robolectric.buildActivity(RemoteBackupActivity.class).setup().get();

        activity.findViewById(R.id.btnBackupSD).performClick();
        // Exactly one backup, byte for byte the same as the live database file.
        File[] backups = folder("BackUp").listFiles();
        assertEquals(1, backups.length);
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("AAReminder").toPath()),
                Files.readAllBytes(backups[0].toPath()));

        // The rows change, so only a real restore can bring the three rows back.
        saved.replaceRows();

        activity.findViewById(R.id.btnImportSD).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "no": no new backup first
        // Lets the file picker dialog appear.
        idle();
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView files = pick.findViewById(R.id.lv_backup);
        assertEquals(backups[0].getName(), files.getItemAtPosition(0));
        // Picks the first listed file by its row view and position.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);

        saved.assertRestored();
        // The toast uses a custom view, so its text is read from R.id.text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(activity.getString(R.string.import_success), toast.getText().toString());

        // The cloud button leaves this screen for FirebaseBackupActivity.
        activity.findViewById(R.id.btnBackupFirebase).performClick();
        Intent cloud = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirebaseBackupActivity.class.getName(), cloud.getComponent().getClassName());
    }

    @Test
    public void excelSheetLabelsRepeatCodesAsTheDetailScreen() throws Exception {
        // March 5, 2031 at 14:07 local, shown in the sheet as "03-05-2031  14:07".
        long when = new GregorianCalendar(2031, Calendar.MARCH, 5, 14, 7).getTimeInMillis();
        // Both rows get priority 2 from entry; only the repeat codes differ.
        dao().insertReminder(entry("Pills", when, 16, 2));
        dao().insertReminder(entry("Walk", when, 9, 2));
        RemoteBackupActivity activity = Robolectric.buildActivity(RemoteBackupActivity.class).setup().get();

        activity.findViewById(R.id.btnExportExcel).performClick();

        // One sheet, with the .xls extension.
        File[] sheets = folder("Excel_File").listFiles();
        assertEquals(1, sheets.length);
        assertTrue(sheets[0].getName().endsWith(".xls"));
        Workbook book = Workbook.getWorkbook(sheets[0]);
        Sheet sheet = book.getSheet(0);
        // The header row holds the five column labels.
        assertArrayEquals(new String[]{activity.getString(R.string.title), activity.getString(R.string.body),
                activity.getString(R.string.reminder_date_time), activity.getString(R.string.repeat_interval),
                activity.getString(R.string.priority)}, row(sheet, 0));
        // Code 16 is spinner position 11, "Every 3 hours" on the detail screen; code 9 is position 9.
        assertArrayEquals(new String[]{"Pills", "Pills body", "03-05-2031  14:07", "Every 3 hours", "2"},
                row(sheet, 1));
        // Row 2 is "Walk", whose code 9 shows as "Every hour".
        assertEquals("Every hour", sheet.getCell(3, 2).getContents());
        book.close();

        // A sheet that can't be written (a file stands where its folder goes) is not reported as exported.
        assertTrue(sheets[0].delete() && folder("Excel_File").delete() && folder("Excel_File").createNewFile());
        activity.findViewById(R.id.btnExportExcel).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertNotEquals(activity.getString(R.string.export_excel_success), toast.getText().toString());
    }

    /** Three reminders to back up: a future one-shot, a past one repeating every 3 hours, a past one-shot. */
    static final class Saved {
        /**
         * Field initializers run in order, so now is fixed before every row's time is taken from
         * it.
         */
        final long now = System.currentTimeMillis();
        /**
         * Ten hours back with a 3-hour step: -7h, -4h, -1h, then +2h, so the restore should roll
         * it to now + 2h.
         */
        final long repeatStart = now - 10 * HOUR;
        final int future = (int) dao().insertReminder(entry("Future", now + 48 * HOUR, 0, 1));
        final int repeating = (int) dao().insertReminder(entry("Repeating", repeatStart, 16, 2)); // every 3 hours
        final int past = (int) dao().insertReminder(entry("Past", now - 24 * HOUR, 0, 1));

        /** The rows change after the backup: all deleted, one new with an alarm. */
        void replaceRows() {
            // All rows go, and one new row gets its own alarm, which the restore must drop.
            dao().deleteAll();
            long later = dao().insertReminder(entry("Later", now + 5 * HOUR, 0, 1));
            Calendar laterTime = Calendar.getInstance();
            laterTime.setTimeInMillis(now + 5 * HOUR);
            new ReminderManager().setReminder(later, laterTime, "Later", "", 0, 1);
        }

        /** The three rows are back, the missed one-shot ended, the repeating one rolled on, and only their alarms set. */
        void assertRestored() {
            // Titles come in the DAO's loadReminders order.
            assertEquals(Arrays.asList("Future", "Repeating", "Past"), titles());
            // The missed one-shot is ended with status 0.
            assertEquals(0, dao().loadSingleReminder(past).getAlarm_status());
            long rolled = dao().loadSingleReminder(repeating).getReminder_date_time();
            // The rolled time is in the future, at most one step (plus a minute of slack) ahead,
            // and a whole number of 3-hour steps from the start.
            assertTrue(rolled > now && rolled <= now + 3 * HOUR + 60_000);
            assertEquals(0, (rolled - repeatStart) % (3 * HOUR));
            Map<Long, Long> expected = new HashMap<>();
            expected.put((long) future, now + 48 * HOUR);
            expected.put((long) repeating, rolled);
            // Map equality: exactly the future and rolled alarms, with none for "Later" or "Past".
            assertEquals(expected, alarms());
        }
    }

    static ReminderDao dao() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).reminderDao();
    }

    /**
     * Body is title + " body", priority 2, no paths or category, icon 0.
     */
    static ReminderEntry entry(String title, long time, int repeatCode, int alarmStatus) {
        return new ReminderEntry(title, title + " body", time, repeatCode, alarmStatus, 2, null, null, null, 0);
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ReminderEntry entry : dao().loadReminders()) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    /** Reminder id to trigger time of every scheduled alarm. */
    static Map<Long, Long> alarms() {
        // Keyed by the saved intent's "id" long extra, -1 if it is absent; when two alarms share
        // an id, the last one is kept.
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        Map<Long, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1), alarm.triggerAtTime);
        }
        return alarms;
    }

    /**
     * A folder under the public Downloads directory, below "Reminder".
     */
    private static File folder(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Reminder/" + name);
    }

    /**
     * The first five cells of the row as text.
     */
    private static String[] row(Sheet sheet, int row) {
        String[] cells = new String[5];
        for (int column = 0; column < 5; column++) {
            cells[column] = sheet.getCell(column, row).getContents();
        }
        return cells;
    }
}

/*
 * Writes a version-2 SQLite file with the legacy DatabaseOpenHelper under the name AppDatabase
 * uses, puts two rows in through raw ContentValues and closes it, then opens AppDatabase so Room
 * migrates that file. The checks cover the old columns kept on each row, the new columns' defaults
 * (priority 0, null paths and category, icon 0), and a later insert that gets an id above the
 * migrated ones and keeps its priority.
 */
package metu.mobi.aareminder.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.DatabaseOpenHelper;

/**
 * Job 19: a version-2 database written by the old DatabaseOpenHelper opens through AppDatabase
 * (migration 2→3) with its rows and the new columns.
 */
public class MigrationTest extends AppTestCase {

    @Test
    public void version2DatabaseOpensWithItsRowsAndNewColumns() {
        Application app = RuntimeEnvironment.getApplication();
        // Same database name as AppDatabase and version 2, so Room opens and migrates this very
        // file.
        DatabaseOpenHelper old = new DatabaseOpenHelper(app, AppDatabase.DATABASE_NAME, null, 2);
        SQLiteDatabase sqlite = old.getWritableDatabase();
        long first = sqlite.insert("reminder", null, row("Dentist", "Tuesday", 1_900_000_000_000L, 11, 2));
        long second = sqlite.insert("reminder", null, row("Call", "Mum", 1_800_000_000_000L, 0, 0));
        // Closed so the old helper holds no connection when Room opens the file.
        old.close();

        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        // Both migrated rows are present.
        assertEquals(2, dao.loadReminders().size());
        ReminderEntry dentist = dao.loadSingleReminder((int) first);
        assertEquals("Dentist", dentist.getTitle());
        assertEquals("Tuesday", dentist.getBody());
        assertEquals(1_900_000_000_000L, dentist.getReminder_date_time());
        assertEquals(11, dentist.getRepeat_interval());
        assertEquals(2, dentist.getAlarm_status());
        assertEquals(0, dentist.getPriority());
        assertNull(dentist.getPhoto_path());
        assertNull(dentist.getRecorded_sound_path());
        assertNull(dentist.getCategory());
        assertEquals(0, dentist.getReminder_icon_id());
        assertEquals("Mum", dao.loadSingleReminder((int) second).getBody());

        // An id above second shows the migrated rows' ids stay taken; priority 3 shows the new
        // column is written and read.
        long added = dao.insertReminder(new ReminderEntry("New", "b", 1L, 0, 1, 3, "p.jpg", null, "", 7));
        assertTrue(added > second);
        assertEquals(3, dao.loadSingleReminder((int) added).getPriority());
    }

    /**
     * Fills only the five version-2 columns, named by the helper's constants.
     */
    private static ContentValues row(String title, String body, long time, int repeat, int status) {
        ContentValues values = new ContentValues();
        values.put(DatabaseOpenHelper.TITLE, title);
        values.put(DatabaseOpenHelper.BODY, body);
        values.put(DatabaseOpenHelper.COLUMN_DATE_TIME, time);
        values.put(DatabaseOpenHelper.REPEAT_INTERVAL, repeat);
        values.put(DatabaseOpenHelper.ALARM_STATUS, status);
        return values;
    }
}

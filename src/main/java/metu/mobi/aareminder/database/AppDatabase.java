/*
 * Provides the app's single Room database holding the reminder table. It is created on first
 * request, kept in a static field, and dropped again only by destroyInstance. getInstance
 * registers two migrations that take a version 1 or version 2 file up to version 3, and DAO access
 * goes through reminderDao on that instance.
 */
package metu.mobi.aareminder.database;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * exportSchema is off, so no schema file is written; the version must rise with each schema change
 * and have a matching Migration registered.
 */
@Database(entities = {ReminderEntry.class}, version = 3, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String LOG_TAG = "AppDatabase";
    private static final Object LOCK = new Object();
    public static final String DATABASE_NAME = "AAReminder";
    // These names are used only to build the migration SQL and have to match the columns Room
    // derives from ReminderEntry.
    private static final String TABLE_REMINDERS = "reminder";
    private static final String _ID = "_id";
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String COLUMN_DATE_TIME = "reminder_date_time";
    private static final String REPEAT_INTERVAL = "repeat_interval";
    private static final String ALARM_STATUS = "alarm_status";

    // volatile, so a thread that sees a non-null reference in the double-checked locking below
    // also sees the fully built database.
    private static volatile AppDatabase sInstance;

    public static AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    Log.d(LOG_TAG, "Creating new database instance");
                    // The application context keeps the database from holding on to the Activity
                    // or Service that asked for it; allowMainThreadQueries lets DAO calls run on
                    // the UI thread without Room throwing.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, AppDatabase.DATABASE_NAME)
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3).allowMainThreadQueries().build();
                }
            }
        }
        Log.d(LOG_TAG, "Getting the database instance");
        return sInstance;
    }

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 0 gives existing rows a value in each new column.
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN " + REPEAT_INTERVAL + " INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN " + ALARM_STATUS + " INTEGER DEFAULT 0");

        }
    };

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite cannot change a column's constraints with ALTER TABLE, so the table is
            // rebuilt. It is renamed aside, recreated with AUTOINCREMENT and NOT NULL columns,
            // refilled by copying every row with its id, and then the old copy is dropped.
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  RENAME TO " + TABLE_REMINDERS + "_temp");

            //Change primary key to autoincrement and not null
            database.execSQL("CREATE TABLE " + TABLE_REMINDERS + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    TITLE + " TEXT    NOT NULL," +
                    BODY + " TEXT    NOT NULL," +
                    COLUMN_DATE_TIME + " INTEGER NOT NULL," +
                    REPEAT_INTERVAL + " INTEGER NOT NULL," +
                    ALARM_STATUS + " INTEGER NOT NULL)");

            //Transfer the data from old to the new table
            database.execSQL("INSERT INTO " + TABLE_REMINDERS + " (_id, title, body, reminder_date_time, repeat_interval, " +
                    "alarm_status) " + "SELECT _id, title, body, reminder_date_time, repeat_interval, alarm_status " +
                    "FROM " + TABLE_REMINDERS + "_temp");

            //Remove the temporary table created before
            database.execSQL("DROP TABLE " + TABLE_REMINDERS + "_temp");

            //Add additional columns related to new features
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN priority INTEGER NOT NULL DEFAULT 0");
            // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, so
            // priority and reminder_icon_id carry DEFAULT 0 while the three text columns are left
            // nullable.
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN photo_path TEXT");
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN recorded_sound_path TEXT");
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN category TEXT");
            database.execSQL("ALTER TABLE " + TABLE_REMINDERS + "  ADD COLUMN reminder_icon_id INTEGER NOT NULL DEFAULT 0");
        }

    };

    // After this runs, the next getInstance call builds a new database object.
    public static void destroyInstance() {
        if (sInstance != null) {
            if (sInstance.isOpen()) {
                sInstance.close();
            }
            sInstance = null;
        }
    }

    public abstract ReminderDao reminderDao();
}

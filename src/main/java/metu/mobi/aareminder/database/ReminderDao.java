/*
 * Declares the reminder-table operations that Room implements: inserts, whole-row updates,
 * single-column updates by _id, deletes, and reads that return either plain values or LiveData.
 */
package metu.mobi.aareminder.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ReminderDao {

    /**
     * With REPLACE, an entry whose _id already exists overwrites that row; the returned long is
     * the row id of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertReminder(ReminderEntry reminder);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateReminder(ReminderEntry reminder);

    /**
     * Targeted updates change one row by _id and leave its other columns alone; an id with no row
     * updates nothing.
     */
    @Query("UPDATE reminder SET reminder_date_time = :time WHERE _id = :id")
    void updateReminder_DateTime(final int id, long time);

    @Query("UPDATE reminder SET alarm_status = :status WHERE _id = :id")
    void updateReminder_AlarmStatus(final int id, int status);

    @Query("UPDATE reminder SET reminder_date_time = :time, alarm_status = :status WHERE _id = :id")
    void updateReminder_DateTime_AlarmStatus(final int id, long time, int status);

    @Delete
    void deleteReminder(ReminderEntry reminder);

    @Query("DELETE FROM reminder")
    void deleteAll();

    @Query("SELECT * FROM reminder")
    List<ReminderEntry> loadReminders();

    /**
     * LiveData queries run off the main thread and emit again whenever the reminder table changes.
     */
    @Query("SELECT * FROM reminder ORDER BY reminder_date_time DESC")
    LiveData<List<ReminderEntry>> loadAllReminders_date_DESC();

    @Query("SELECT * FROM reminder ORDER BY reminder_date_time ASC")
    LiveData<List<ReminderEntry>> loadAllReminders_date_ASC();

    @Query("SELECT * FROM reminder ORDER BY PRIORITY DESC")
    LiveData<List<ReminderEntry>> loadAllReminders_priority_DESC();

    @Query("SELECT * FROM reminder ORDER BY PRIORITY ASC")
    LiveData<List<ReminderEntry>> loadAllReminders_priority_ASC();

    @Query("SELECT * FROM reminder WHERE _id = :id")
    LiveData<ReminderEntry> loadReminderById(int id);

    /**
     * Synchronous lookup that returns null when no row has this id.
     */
    @Query("SELECT * FROM reminder WHERE _id = :id")
    ReminderEntry loadSingleReminder(int id);
}

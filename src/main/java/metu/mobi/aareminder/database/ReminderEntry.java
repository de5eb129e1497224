/*
 * Maps one row of the reminder table, with one column per field; fields without ColumnInfo use the
 * field name as the column name. Room builds instances from query results through the constructor
 * that takes _id, while the two constructors marked Ignore are for app code.
 */
package metu.mobi.aareminder.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "reminder")
public class ReminderEntry {

    /**
     * With autoGenerate, an _id of 0 counts as unset, so entries built without an _id get a new id
     * from SQLite on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int _id;

    @NonNull
    private String title;

    @NonNull
    private String body;

    /**
     * Epoch milliseconds; ReminderService writes the shifted time back through
     * updateReminder_DateTime.
     */
    @ColumnInfo(name = "reminder_date_time")
    private long reminder_date_time;

    /**
     * ReminderService reads this index as the step to the next alarm, for example 6 for ten
     * minutes.
     */
    @ColumnInfo(name = "repeat_interval")
    private int repeat_interval;

    /**
     * ReminderService sets this to 0 after statuses 1 and 4 fire and leaves 2 and 3 unchanged when
     * it reschedules.
     */
    @ColumnInfo(name = "alarm_status")
    private int alarm_status;

    /**
     * Room already maps a primitive int to a NOT NULL column, which matches the NOT NULL DEFAULT 0
     * added by the version 3 migration.
     */
    @NonNull
    private int priority;
    /**
     * These three text columns may hold null, as the migration adds them without NOT NULL.
     */
    private String photo_path;
    private String recorded_sound_path;
    private String category;
    @NonNull
    private int reminder_icon_id;

    /**
     * Empty constructor for filling an entry through setters; _id stays 0, so an insert assigns
     * one.
     */
    @Ignore
    public ReminderEntry() {
    }

    @Ignore
    public ReminderEntry(String title, String body, long reminder_date_time, int repeat_interval, int alarm_status,
                         int priority, String photo_path, String recorded_sound_path, String category,
                         int reminder_icon_id) {

        this.title = title;
        this.body = body;
        this.reminder_date_time = reminder_date_time;
        this.repeat_interval = repeat_interval;
        this.alarm_status = alarm_status;
        this.priority = priority;
        this.photo_path = photo_path;
        this.recorded_sound_path = recorded_sound_path;
        this.category = category;
        this.reminder_icon_id = reminder_icon_id;
    }

    /**
     * Room uses this constructor when reading rows. It also lets code rebuild an entry with a
     * known _id, so updateReminder and deleteReminder match that row by primary key.
     */
    public ReminderEntry(int _id, String title, String body, long reminder_date_time, int repeat_interval, int alarm_status,
                         int priority, String photo_path, String recorded_sound_path, String category,
                         int reminder_icon_id) {
        this._id = _id;
        this.title = title;
        this.body = body;
        this.reminder_date_time = reminder_date_time;
        this.repeat_interval = repeat_interval;
        this.alarm_status = alarm_status;
        this.priority = priority;
        this.photo_path = photo_path;
        this.recorded_sound_path = recorded_sound_path;
        this.category = category;
        this.reminder_icon_id = reminder_icon_id;
    }

    /**
     * The id is stored as an int; ReminderManager takes IDs as long and narrows them back to int
     * for the request code.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRepeat_interval() {
        return repeat_interval;
    }

    public void setRepeat_interval(int repeat_interval) {
        this.repeat_interval = repeat_interval;
    }

    public int getAlarm_status() {
        return alarm_status;
    }

    public void setAlarm_status(int alarm_status) {
        this.alarm_status = alarm_status;
    }

    public long getReminder_date_time() {
        return reminder_date_time;
    }

    public void setReminder_date_time(long reminder_date_time) {
        this.reminder_date_time = reminder_date_time;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    public String getRecorded_sound_path() {
        return recorded_sound_path;
    }

    public void setRecorded_sound_path(String recorded_sound_path) {
        this.recorded_sound_path = recorded_sound_path;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getReminder_icon_id() {
        return reminder_icon_id;
    }

    public void setReminder_icon_id(int reminder_icon_id) {
        this.reminder_icon_id = reminder_icon_id;
    }
}

/*
 * Stores and reads ReminderEntry objects in the SQLite table reminder through Room. The
 * constructor builds an insertion adapter, a deletion adapter, an update adapter and four reusable
 * statements, all tied to one RoomDatabase, and each write method runs its single statement inside
 * a transaction that it begins and ends on that database. Reads come in two forms. Methods
 * returning LiveData hand Room's invalidation tracker a callable that re-runs the query whenever
 * the reminder table changes, while loadReminders and loadSingleReminder query once on the calling
 * thread. Every read copies the eleven columns into a new ReminderEntry field by field, turning
 * SQL NULL into Java null for the five text columns.
 */
package metu.mobi.aareminder.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ReminderDao on one RoomDatabase and keeps no row data of its own, only the SQL
 * helpers built in the constructor, so every value a caller sees comes from a fresh query.
 */
@SuppressWarnings("unchecked")
public final class ReminderDao_Impl implements ReminderDao {
  /**
   * Each adapter, statement and transaction in this class works against this one database object,
   * and the LiveData queries register with its invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertReminder; writes every column of a ReminderEntry as a new row.
   */
  private final EntityInsertionAdapter<ReminderEntry> __insertionAdapterOfReminderEntry;

  /**
   * Used only by deleteReminder; matches the row by _id alone.
   */
  private final EntityDeletionOrUpdateAdapter<ReminderEntry> __deletionAdapterOfReminderEntry;

  /**
   * Used only by updateReminder; rewrites all eleven columns of the row whose _id equals the
   * entry's id.
   */
  private final EntityDeletionOrUpdateAdapter<ReminderEntry> __updateAdapterOfReminderEntry;

  /**
   * Compiled once and shared between calls to updateReminder_AlarmStatus; each call must acquire
   * it and release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateReminder_AlarmStatus;

  /**
   * Shared statement behind updateReminder_DateTime, under the same acquire-then-release rule.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateReminder_DateTime;

  /**
   * Shared statement behind updateReminder_DateTime_AlarmStatus, which sets both columns in a
   * single statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateReminder_DateTime_AlarmStatus;

  /**
   * Shared statement behind deleteAll; it has no parameters to bind.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every helper up front from the given database; no SQL runs here, because each helper
   * only hands over its query text when it prepares a statement.
   */
  public ReminderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReminderEntry = new EntityInsertionAdapter<ReminderEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0, the default of an unset int, as NULL, so such an entry
        // does not store 0 as its key and the table's own rule for a NULL key applies. A nonzero
        // id is inserted as given, and OR ABORT makes a clash with an existing row fail with an
        // exception rather than overwrite it.
        return "INSERT OR ABORT INTO `reminder` (`_id`,`title`,`body`,`reminder_date_time`,`repeat_interval`,`alarm_status`,`priority`,`photo_path`,`recorded_sound_path`,`category`,`reminder_icon_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntry value) {
        // Positions 1 to 11 follow the column list of the INSERT text one to one. Changing the
        // order on one side only would put values into the wrong columns without any error.
        stmt.bindLong(1, value.get_id());
        // Each String field is checked before binding, because bindString on Android rejects null;
        // a null title is stored as SQL NULL and comes back as null on read.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        // The numeric fields need no null check and are bound straight through; only
        // reminder_date_time is later read back as long, and the others are read as int.
        stmt.bindLong(4, value.getReminder_date_time());
        stmt.bindLong(5, value.getRepeat_interval());
        stmt.bindLong(6, value.getAlarm_status());
        stmt.bindLong(7, value.getPriority());
        if (value.getPhoto_path() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoto_path());
        }
        if (value.getRecorded_sound_path() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRecorded_sound_path());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCategory());
        }
        stmt.bindLong(11, value.getReminder_icon_id());
      }
    };
    this.__deletionAdapterOfReminderEntry = new EntityDeletionOrUpdateAdapter<ReminderEntry>(__db) {
      @Override
      public String createQuery() {
        // Only the key chooses the row. The other fields of the passed entry are ignored, and an
        // entry whose _id matches no row deletes nothing and raises no error.
        return "DELETE FROM `reminder` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntry value) {
        // The single placeholder is the WHERE key, so an entry that was never inserted, with id 0,
        // targets no row.
        stmt.bindLong(1, value.get_id());
      }
    };
    this.__updateAdapterOfReminderEntry = new EntityDeletionOrUpdateAdapter<ReminderEntry>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a uniqueness clash caused by the new values removes the other row
        // instead of failing. Because _id is set to the value the WHERE clause matches, the key
        // itself stays the same.
        return "UPDATE OR REPLACE `reminder` SET `_id` = ?,`title` = ?,`body` = ?,`reminder_date_time` = ?,`repeat_interval` = ?,`alarm_status` = ?,`priority` = ?,`photo_path` = ?,`recorded_sound_path` = ?,`category` = ?,`reminder_icon_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntry value) {
        // Positions 1 to 11 repeat the insert binding in the same column order, so the two binders
        // must be changed together if the column list changes.
        stmt.bindLong(1, value.get_id());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        stmt.bindLong(4, value.getReminder_date_time());
        stmt.bindLong(5, value.getRepeat_interval());
        stmt.bindLong(6, value.getAlarm_status());
        stmt.bindLong(7, value.getPriority());
        if (value.getPhoto_path() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoto_path());
        }
        if (value.getRecorded_sound_path() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRecorded_sound_path());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCategory());
        }
        stmt.bindLong(11, value.getReminder_icon_id());
        // Position 12 feeds WHERE _id = ?, with the same id as position 1. For example, an entry
        // with id 4 rewrites row 4 in place, and if no row 4 exists nothing changes.
        stmt.bindLong(12, value.get_id());
      }
    };
    this.__preparedStmtOfUpdateReminder_AlarmStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new status is placeholder 1 and the id placeholder 2, the reverse of the Java
        // method's argument order; the binding code follows this SQL order, not the parameter
        // list.
        final String _query = "UPDATE reminder SET alarm_status = ?  WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReminder_DateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The timestamp is placeholder 1 and the id placeholder 2; only reminder_date_time
        // changes, and alarm_status keeps its stored value.
        final String _query = "UPDATE reminder SET reminder_date_time = ?  WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReminder_DateTime_AlarmStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders in order: timestamp, status, id. Both columns change in one
        // statement, so no reader sees one updated without the other.
        final String _query = "UPDATE reminder SET reminder_date_time = ?, alarm_status = ?  WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it removes every row of reminder, and the table's
        // LiveData observers then re-query and receive an empty list.
        final String _query = "DELETE FROM reminder";
        return _query;
      }
    };
  }

  @Override
  public long insertReminder(final ReminderEntry reminderEntry) {
    // Room's check that this blocking call is not made from inside a suspending transaction; if it
    // is, the check throws before any work starts.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside a transaction. If insertAndReturnId throws, setTransactionSuccessful
    // is skipped and endTransaction in the finally block rolls the work back.
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, so a caller that passed id 0 learns here which key was
      // stored. A clash under OR ABORT throws instead of returning.
      long _result = __insertionAdapterOfReminderEntry.insertAndReturnId(reminderEntry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReminder(final ReminderEntry reminderEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entry's id and runs the DELETE. Its affected-row count is discarded, so
      // the caller cannot tell whether a row existed.
      __deletionAdapterOfReminderEntry.handle(reminderEntry);
      __db.setTransactionSuccessful();
    } finally {
      // Always reached, so the transaction begun above is closed even when the delete throws; it
      // commits only if setTransactionSuccessful ran first.
      __db.endTransaction();
    }
  }

  @Override
  public void updateReminder(final ReminderEntry reminderEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole row is replaced from the entry, so a field the caller left unset, such as a null
      // photo_path, overwrites the stored value with NULL.
      __updateAdapterOfReminderEntry.handle(reminderEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReminder_AlarmStatus(final int id, final int alarm_status) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction begins and must be given back in the
    // finally block below, whatever happens in between.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminder_AlarmStatus.acquire();
    int _argIndex = 1;
    // Bound in placeholder order: status at 1, id at 2. For example, updateReminder_AlarmStatus(7,
    // 1) runs UPDATE ... SET alarm_status = 1 WHERE _id = 7.
    _stmt.bindLong(_argIndex, alarm_status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The returned row count is ignored, so an id that names no row leaves the table untouched
      // and reports nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and sits inside finally, so the shared statement is
      // handed back for reuse even when the update throws.
      __preparedStmtOfUpdateReminder_AlarmStatus.release(_stmt);
    }
  }

  @Override
  public void updateReminder_DateTime(final int id, final long reminder_date_time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminder_DateTime.acquire();
    int _argIndex = 1;
    // The timestamp takes placeholder 1 and the id placeholder 2. For example,
    // updateReminder_DateTime(3, 5000L) sets reminder_date_time to 5000 on row 3.
    _stmt.bindLong(_argIndex, reminder_date_time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Like the status update, this writes the reminder table, so LiveData observers of that
      // table reload after the commit.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Given back in finally for the same reason as the other shared statements; an early return
      // or exception must not keep it checked out.
      __preparedStmtOfUpdateReminder_DateTime.release(_stmt);
    }
  }

  @Override
  public void updateReminder_DateTime_AlarmStatus(final int id, final long reminder_date_time,
      final int alarm_status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminder_DateTime_AlarmStatus.acquire();
    int _argIndex = 1;
    // Binding order follows the SQL text: timestamp, status, id. For example, (9, 800L, 0) sets
    // reminder_date_time 800 and alarm_status 0 on row 9.
    _stmt.bindLong(_argIndex, reminder_date_time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, alarm_status);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // One execution changes both columns inside one transaction, so a failure leaves neither
      // column changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReminder_DateTime_AlarmStatus.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Nothing is bound here because the DELETE has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Every row goes in one statement within one transaction, so a failure part way leaves the
      // table as it was.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_priority_ASC() {
    // Sorted by priority with the smallest value first. Rows that share a priority come back in an
    // order SQL does not fix.
    final String _sql = "SELECT * FROM reminder ORDER BY priority ASC";
    // The query object is built once with zero arguments and reused on every re-run of the
    // callable below; it is released only in that callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the table named reminder and runs the callable when the LiveData becomes active
    // and again after each committed write to that table. Every write method in this class touches
    // reminder, so each one triggers a reload for active observers. The false flag means the read
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reminder"}, false, new Callable<List<ReminderEntry>>() {
      @Override
      public List<ReminderEntry> call() throws Exception {
        // Runs the SELECT on the database with no result copying and no cancellation signal; a
        // fresh cursor is opened on every invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per cursor, so the order of SELECT *
          // columns does not matter; a column missing from the table makes this throw instead of
          // reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
          final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
          // Pre-sized to the row count; an empty table yields an empty list, never null.
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            _item = new ReminderEntry();
            final int _tmp;
            // _id is read as int, the same width the update methods take as their id argument.
            _tmp = _cursor.getInt(_cursorIndexOfId);
            _item.set_id(_tmp);
            final String _tmp_1;
            // isNull is checked first so that a NULL title reaches the entry as null rather than
            // as whatever getString would return for it.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBody);
            }
            _item.setBody(_tmp_2);
            final long _tmp_3;
            // The timestamp is read as long, the width it is bound with on insert and update, so
            // large values keep all their digits.
            _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
            _item.setReminder_date_time(_tmp_3);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
            _item.setRepeat_interval(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
            _item.setAlarm_status(_tmp_5);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
            _item.setPriority(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            _item.setPhoto_path(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            }
            _item.setRecorded_sound_path(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
            }
            _item.setCategory(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item.setReminder_icon_id(_tmp_10);
            // Rows are appended in cursor order, which preserves the ORDER BY priority ASC sort.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, even if a lookup above throws; the statement stays
          // open because the next invalidation runs it again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is released only when the callable is garbage collected, after nothing
        // refers to the LiveData any more, since any re-run before that needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_priority_DESC() {
    // Same mapping as the ascending load with the sort reversed: the largest priority value comes
    // first, and ties keep no fixed order.
    final String _sql = "SELECT * FROM reminder ORDER BY priority DESC";
    // This LiveData gets its own query object, separate from the ascending variant's, and holds it
    // until its callable is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observers of this LiveData and of the ascending one both reload after the same write, since
    // both watch the one table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reminder"}, false, new Callable<List<ReminderEntry>>() {
      @Override
      public List<ReminderEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
          final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
          // A table with no rows gives an empty list, so observers receive an empty list rather
          // than null.
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            _item = new ReminderEntry();
            final int _tmp;
            // Each row becomes a new ReminderEntry, so entries from one emission are not shared
            // with the next one.
            _tmp = _cursor.getInt(_cursorIndexOfId);
            _item.set_id(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBody);
            }
            _item.setBody(_tmp_2);
            final long _tmp_3;
            // Read back as long, the same width the insert binds, for the timestamp column that
            // the date-sorted loads order by.
            _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
            _item.setReminder_date_time(_tmp_3);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
            _item.setRepeat_interval(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
            _item.setAlarm_status(_tmp_5);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
            _item.setPriority(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            _item.setPhoto_path(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            }
            _item.setRecorded_sound_path(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
            }
            _item.setCategory(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item.setReminder_icon_id(_tmp_10);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a failed column lookup does not leave the cursor open between
          // reloads.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases this method's own query object once the callable is collected, as the other
        // LiveData loads do.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_date_ASC() {
    // Sorted by reminder_date_time with the smallest value first. For example, stored times 300,
    // 100 and 200 come back in the order 100, 200, 300.
    final String _sql = "SELECT * FROM reminder ORDER BY reminder_date_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs this callable after updateReminder_DateTime and the combined update as well, so
    // a rescheduled entry moves to its new place in the emitted list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reminder"}, false, new Callable<List<ReminderEntry>>() {
      @Override
      public List<ReminderEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
          final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
          // Capacity comes from the cursor's row count, so an empty table gives an empty list.
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            _item = new ReminderEntry();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfId);
            _item.set_id(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBody);
            }
            _item.setBody(_tmp_2);
            final long _tmp_3;
            // This column decides the sort order, and it is read as long, matching how the update
            // methods bind it.
            _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
            _item.setReminder_date_time(_tmp_3);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
            _item.setRepeat_interval(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
            _item.setAlarm_status(_tmp_5);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
            _item.setPriority(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            _item.setPhoto_path(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            }
            _item.setRecorded_sound_path(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
            }
            _item.setCategory(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item.setReminder_icon_id(_tmp_10);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on each run; the query object lives on for later invalidations.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_date_DESC() {
    // Largest reminder_date_time first. The same three times 300, 100 and 200 would arrive in the
    // order 300, 200, 100.
    final String _sql = "SELECT * FROM reminder ORDER BY reminder_date_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the same table as the other loads, so one write reloads every active list at once.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reminder"}, false, new Callable<List<ReminderEntry>>() {
      @Override
      public List<ReminderEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
          final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            _item = new ReminderEntry();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfId);
            _item.set_id(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBody);
            }
            _item.setBody(_tmp_2);
            final long _tmp_3;
            // The timestamp is read as a long before being stored on the entry, so sorting in SQL
            // and values in Java agree.
            _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
            _item.setReminder_date_time(_tmp_3);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
            _item.setRepeat_interval(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
            _item.setAlarm_status(_tmp_5);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
            _item.setPriority(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            _item.setPhoto_path(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            }
            _item.setRecorded_sound_path(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
            }
            _item.setCategory(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item.setReminder_icon_id(_tmp_10);
            // Appended in cursor order, which keeps the descending date sort in the emitted list.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is released at collection time, not after each run, because the
        // callable may run many times.
        _statement.release();
      }
    });
  }

  @Override
  public List<ReminderEntry> loadReminders() {
    // No ORDER BY clause, so rows come back in whatever order SQLite returns them; callers that
    // need a sort must apply it themselves.
    final String _sql = "SELECT * FROM reminder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This blocking read runs on the caller's thread, so the check against a suspending
    // transaction applies here as it does for the writes.
    __db.assertNotSuspendingTransaction();
    // The result is not observed: later writes do not refresh the list this method returns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
      final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
      // An empty table gives an empty list rather than null.
      final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReminderEntry _item;
        _item = new ReminderEntry();
        final int _tmp;
        // Same column-by-column mapping as the LiveData loads, including the isNull checks on the
        // five text columns.
        _tmp = _cursor.getInt(_cursorIndexOfId);
        _item.set_id(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBody);
        }
        _item.setBody(_tmp_2);
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
        _item.setReminder_date_time(_tmp_3);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
        _item.setRepeat_interval(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
        _item.setAlarm_status(_tmp_5);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
        }
        _item.setPhoto_path(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
        }
        _item.setRecorded_sound_path(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
        _item.setReminder_icon_id(_tmp_10);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query object is released at once, because unlike the
      // LiveData loads this query never runs again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<ReminderEntry> loadReminderById(final int id) {
    // Looks up at most one entry by key, tracking later changes to the table.
    final String _sql = "SELECT * FROM reminder WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, before the LiveData exists, so every re-run looks up the same row.
    _statement.bindLong(_argIndex, id);
    // Any write to reminder re-runs this lookup, even one that touches a different row; the
    // observer then receives a fresh entry with the same contents.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reminder"}, false, new Callable<ReminderEntry>() {
      @Override
      public ReminderEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
          final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
          final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
          final ReminderEntry _result;
          // Only the first row is used. When no row has this id, for example after the entry is
          // deleted, the callable returns null and observers receive null.
          if(_cursor.moveToFirst()) {
            _result = new ReminderEntry();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfId);
            _result.set_id(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.setTitle(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBody);
            }
            _result.setBody(_tmp_2);
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
            _result.setReminder_date_time(_tmp_3);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
            _result.setRepeat_interval(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
            _result.setAlarm_status(_tmp_5);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
            _result.setPriority(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
            }
            _result.setPhoto_path(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            }
            _result.setRecorded_sound_path(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
            }
            _result.setCategory(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
            _result.setReminder_icon_id(_tmp_10);
          } else {
            // null signals that the row is gone, so observers must handle a null entry.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query object stays alive until the callable is collected, since each reload
        // reuses it with the same id.
        _statement.release();
      }
    });
  }

  @Override
  public ReminderEntry loadSingleReminder(final int id) {
    // Blocking single-row lookup by key on the caller's thread; it does not follow later changes.
    final String _sql = "SELECT * FROM reminder WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is the only argument; an id that names no row leads to the null branch below.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfReminderDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date_time");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_status");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
      final int _cursorIndexOfRecordedSoundPath = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_sound_path");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfReminderIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_icon_id");
      final ReminderEntry _result;
      // Reads the first row only; with no match the method returns null instead of throwing, so
      // callers must check before use.
      if(_cursor.moveToFirst()) {
        _result = new ReminderEntry();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfId);
        _result.set_id(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBody);
        }
        _result.setBody(_tmp_2);
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfReminderDateTime);
        _result.setReminder_date_time(_tmp_3);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRepeatInterval);
        _result.setRepeat_interval(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAlarmStatus);
        _result.setAlarm_status(_tmp_5);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfPhotoPath);
        }
        _result.setPhoto_path(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfRecordedSoundPath)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfRecordedSoundPath);
        }
        _result.setRecorded_sound_path(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCategory);
        }
        _result.setCategory(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfReminderIconId);
        _result.setReminder_icon_id(_tmp_10);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the one read, since nothing will run this query again.
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to an int, long or String directly, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

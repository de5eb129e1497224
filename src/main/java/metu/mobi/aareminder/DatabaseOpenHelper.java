/*
 * Defines the reminder table and keeps older databases in step with it through SQLiteOpenHelper,
 * which calls onCreate when no database file exists yet and onUpgrade when the stored version is
 * lower than the one passed to the constructor. The column constants and both ALTER statements
 * share the same table name.
 */
package metu.mobi.aareminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper
{
   private static final String TABLE_REMINDERS = "reminder";
   public static final String ALARM_STATUS = "alarm_status";
   public static final String TITLE = "title";
   public static final String BODY = "body";
   public static final String COLUMN_DATE_TIME = "reminder_date_time";
   public static final String REPEAT_INTERVAL = "repeat_interval";
   public static final String _ID = "_id";
   /**
    * Each ALTER adds one column with DEFAULT 0, so rows stored before the upgrade read 0 for
    * repeat_interval and alarm_status.
    */
   private static final String ALTER_REMINDER_TABLE_REPEAT_INTERVAL = "ALTER TABLE " + TABLE_REMINDERS + " ADD " + REPEAT_INTERVAL + " INTEGER DEFAULT 0";
   private static final String ALTER_REMINDER_TABLE_ALARM_STATUS = "ALTER TABLE " + TABLE_REMINDERS + " ADD " + ALARM_STATUS + " INTEGER DEFAULT 0";
	
   public DatabaseOpenHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version)
   {
      super(context, name, factory, version);  	   
   }

   /**
    * A new database gets every column at once, all NOT NULL, so no upgrade step is needed for it.
    */
   @Override
   public void onCreate(SQLiteDatabase db)
   {      
      // query to create a new table named reminder
      String create_reminder_table = "CREATE TABLE reminder" + 
         "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
         "title TEXT not null,"+
         "body TEXT not null,"+
         "reminder_date_time INTEGER not null," +
         "repeat_interval INTEGER not null," +
         "alarm_status INTEGER not null" +
         ")";
      db.execSQL(create_reminder_table); // execute the query
   } // end method onCreate

   /**
    * Existing rows are kept. Going from version 1 to 2 runs both ALTERs once. A database already
    * at version 2 or above runs neither.
    */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   	//Add the two new columns - repeat_interval and alarm_status - do not delete the table!
      // Only a version-1 database lacks them.
      if (oldVersion < 2) {
         db.execSQL(ALTER_REMINDER_TABLE_REPEAT_INTERVAL);   
         db.execSQL(ALTER_REMINDER_TABLE_ALARM_STATUS);    
      }
   }
   
} // end class DatabaseOpenHelper

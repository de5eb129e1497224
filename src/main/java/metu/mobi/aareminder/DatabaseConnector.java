package metu.mobi.aareminder;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Leaves the lint check that flags classes declared as instantiatable turned off for this class.
 */
@SuppressLint("Instantiatable")
public class DatabaseConnector
{
   // database name
   private static final String DB_NAME = "AAReminder"; 
   private SQLiteDatabase database; // database object
   private DatabaseOpenHelper dbOpenHelper; // database helper
   
   /**
    * Only builds the helper. No database is open until open() is called, and the read methods
    * below do not open it themselves.
    */
   public DatabaseConnector(Context context)
   {
      // create a new DatabaseOpenHelper
      dbOpenHelper = new DatabaseOpenHelper(context, DB_NAME, null, 2);
   } 
   
   // open the database connection
   public void open() throws SQLException 
   {
      // create or open a database for reading/writing
      database = dbOpenHelper.getWritableDatabase(); 
   } 
   
   // close the database connection
   public void close() 
   {
      if (database != null)
         database.close(); // close the database connection
   }
   
   // inserts a new reminder in the database 
   public long insertReminder(String title, String body, long reminder_date_time, int repeat_interval, int alarm_status)
   {
	  ContentValues newCon = new ContentValues();
	  newCon.put("title", title);
	  newCon.put("body", body);
	  newCon.put("reminder_date_time", reminder_date_time);
      newCon.put("repeat_interval", repeat_interval);
      newCon.put("alarm_status", alarm_status);
      
      // Each write opens and closes its own connection, so callers do not need to call open()
      // before a write.
      open();
      // Returns the new row id, or -1 if the insert failed.
      long rtn = database.insert("reminder", null, newCon);
      close();
  	  return rtn;
   } // end method insertReminder
      
   // updates an existing reminder in the database
   public void updateReminder(long id, String title, String body, long reminder_date_time, int repeat_interval, int alarm_status )
   {
      ContentValues editCon = new ContentValues();
      editCon.put("title", title);
      editCon.put("body", body); 
      editCon.put("reminder_date_time", reminder_date_time); 
      editCon.put("repeat_interval", repeat_interval); 
      editCon.put("alarm_status", alarm_status);
      
      open();      
      // The id is a long and is concatenated straight into the WHERE clause. Every editable column
      // is overwritten, including alarm_status.
      database.update("reminder", editCon, "_id=" + id, null);
      close(); 
   } // end method updateReminder
   
 // updates the alarm status of an existing reminder in the database
   public void updateReminder_New(long id, int alarm_status )
   {
      // Only alarm_status is written; all other columns keep their stored values.
      ContentValues editCon = new ContentValues();
      editCon.put("alarm_status", alarm_status);
      
      open();      
      database.update("reminder", editCon, "_id=" + id, null);
      close(); 
   } // end method updateReminder_New
   
   // updates the date / time of an existing reminder in the database
   public void updateReminder_Date(long id, long reminder_date_time)
   {
      ContentValues editCon = new ContentValues(); 
      editCon.put("reminder_date_time", reminder_date_time); 
     
      
      open();      
      database.update("reminder", editCon, "_id=" + id, null);
      close(); 
   } // end method updateReminder_Date
   
   // return a Cursor with the id and title of all reminders in the database
   public Cursor getAllReminders()
   {
      // Needs an earlier open(). Rows with a higher alarm_status come first, and ties are ordered
      // newest id first.
      return database.query("reminder", new String[] {"_id", "title"},
         null, null, null, null, "alarm_status DESC, _id DESC");
   } // end method getAllReminders
   
   // get a Cursor containing all information about the reminder specified by the given id
   public Cursor getOneReminder(long id)throws SQLException 
   {
      // The cursor is moved to the single row so the caller can read it at once. If no row has
      // this id, moveToFirst returns false and reading a column fails.
      Cursor dCursor = database.query("reminder", null, "_id=" + id, null, null, null, null);    
      //Make sure the cursor does not return null!
      if (dCursor != null) {
          dCursor.moveToFirst();
       }
      return dCursor;
   } // end method getOneReminder
   
 // get a Cursor containing all information about the reminder specified by the given id
   public Cursor getOne_New_Reminder(long id) throws SQLException 
   {
	           
       // Unlike getOneReminder, the cursor is left before the first row, so the caller must move
       // it.
       return database.query("reminder", null, "_id=" + id, null, null, null, null);
   } // end method getOne_New_Reminder
   
   // delete the reminder specified by the given id
   public void deleteReminder(long id)
   {
      open();                    
      database.delete("reminder", "_id=" + id, null); 	  
      close(); 
   } // end method deleteReminder
   
 // get a Cursor containing all information about all reminders, newest id first
   public Cursor getAllReminders_forBoot()
   { 
       return database.query("reminder", null, null, null, null, null, "_id DESC");
   } 
   
  // get a Cursor containing all columns of all reminders, latest date / time first
   public Cursor getAll_Reminders() 
   {
       // OnBootReceiver and ReminderList read this projection by index 0 to 5, so changing the
       // column order breaks them.
       return database.query("reminder",
         		new String[] { "_id", "title", "body", "reminder_date_time", "repeat_interval", "alarm_status" }, null, null, null, null, "reminder_date_time DESC");
   }
   
} // end class DatabaseConnector

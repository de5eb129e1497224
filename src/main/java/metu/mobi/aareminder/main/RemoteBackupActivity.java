/*
 * Backs up, restores and exports the reminder database from one settings screen. The backup button
 * copies the raw database file into a time-stamped file in a Reminder/BackUp folder. Restore lets
 * the user pick one of those files, overwrites the live database with it, then re-arms alarms from
 * the restored rows, and the Excel button writes every reminder as a row of an .xls sheet. Each
 * file action first goes through checkAndRequestPermissions, and when that sends a system request
 * the action is resumed from onRequestPermissionsResult by the request code that names it. The
 * results of backup, export and a picked restore are reported through showToast, which cancels the
 * toast it showed before.
 */
package metu.mobi.aareminder.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.common.ApplicationContextProvider;
import metu.mobi.aareminder.common.InternetConnectionDetector;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.fragment.ReminderDetailFragment;

public class RemoteBackupActivity extends AppCompatActivity {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * know which of the three actions to resume once access is granted.
     */
    private static final int PERMISSION_REQUEST_STORAGE_BACKUP = 0;
    private static final int PERMISSION_REQUEST_STORAGE_RESTORE = 1;
    private static final int PERMISSION_REQUEST_STORAGE_EXPORT_AS_EXCEL = 2;
    /**
     * Last toast shown by showToast, kept so the next call can cancel it before showing a new one.
     */
    private Toast mToast;
    private Context mContext;
    /**
     * Context handed to AppDatabase.getInstance and deleteDatabase; it comes from
     * ApplicationContextProvider rather than from this activity.
     */
    private Context mReminderContext;
    /**
     * Read from the time_format preference with a default of true; true selects the kk:mm pattern
     * in the Excel export and false the hh:mm a pattern.
     */
    private boolean mTimeFormat;
    /**
     * Holds only the result of the most recent mkdirs call made by any of the three folder checks.
     */
    private boolean mIsDirectoryCreated;
    private String mBackupFolderSDPath;
    private String mExportAsExcelFolderSDPath;
    private String mCurrentDBPath;
    /**
     * Raw date_format preference; the Excel export treats "2" and "3" as specific patterns and any
     * other value, including the empty default, as MM-dd-yyyy.
     */
    private String mDateFormat;
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "hh:mm a";
    private static final String TIME_FORMAT_Military = "kk:mm";
    /**
     * Labels for repeat intervals, indexed by the position that convertSavedPositionToView returns
     * for a stored repeat value.
     */
    private String[] repeat_string_array;
    /**
     * Stays null when no connection was detected in onCreate, which is why each lifecycle method
     * checks it before use.
     */
    private AdView mAdView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setElevation(0);
        }

        mContext = this;
        mReminderContext = ApplicationContextProvider.getContext();
        // Absolute path of the live database file that exportToSD copies from; the restore path is
        // rebuilt the same way on each click and passed in.
        mCurrentDBPath = mContext.getDatabasePath("AAReminder").getAbsolutePath();

        Button buttonBackup = findViewById(R.id.btnBackupSD);
        Button buttonRestore = findViewById(R.id.btnImportSD);
        Button btnExportExcel = findViewById(R.id.btnExportExcel);
        Button btnBackupFirebase = findViewById(R.id.btnBackupFirebase);
        mProgressBar = findViewById(R.id.progress_circular_bar);
        // Hidden until an action starts; exportToSD, exportAsExcelFile and the restore click
        // handler each hide it again when they finish.
        mProgressBar.setVisibility(View.INVISIBLE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        mTimeFormat = sp.getBoolean("time_format", true);
        mDateFormat = sp.getString("date_format", "");
        repeat_string_array = getResources().getStringArray(R.array.repeat_intervals);

        // Folders for backups and Excel exports
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 (API 30) both folders live under the public Downloads directory, and
            // older versions use the root of external storage. Backup and restore share
            // mBackupFolderSDPath, so a file written by exportToSD is what the restore dialog
            // lists.
            mBackupFolderSDPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "/Reminder/BackUp";

            mExportAsExcelFolderSDPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "/Reminder/Excel_File";

        } else {
            mBackupFolderSDPath =
                    Environment.getExternalStorageDirectory() + "/Reminder/BackUp";

            mExportAsExcelFolderSDPath =
                    Environment.getExternalStorageDirectory() + "/Reminder/Excel_File";
        }

        // Below Android 6 (API 23) storage access comes with installation, so the backup runs at
        // once. Otherwise it runs only when checkAndRequestPermissions returns true; false means a
        // system prompt is up and onRequestPermissionsResult will resume the backup.
        buttonBackup.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mProgressBar.setVisibility(View.VISIBLE);
                exportToSD();
            } else {
                if (checkAndRequestPermissions(PERMISSION_REQUEST_STORAGE_BACKUP)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    exportToSD();
                }
            }

        });


        // Restore uses the same permission gate as backup but shows no progress bar here; the bar
        // appears only once a file is picked in the list dialog.
        buttonRestore.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                importFromSD(mContext.getDatabasePath("AAReminder").getAbsolutePath());

            } else {
                if (checkAndRequestPermissions(PERMISSION_REQUEST_STORAGE_RESTORE)) {
                    importFromSD(mContext.getDatabasePath("AAReminder").getAbsolutePath());
                }
            }

        });

        // Same gate for the Excel export, resumed under PERMISSION_REQUEST_STORAGE_EXPORT_AS_EXCEL
        // when a prompt is needed.
        btnExportExcel.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mProgressBar.setVisibility(View.VISIBLE);
                exportAsExcelFile();
            } else {
                if (checkAndRequestPermissions(PERMISSION_REQUEST_STORAGE_EXPORT_AS_EXCEL)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    exportAsExcelFile();
                }
            }
        });

        // Opens FirebaseBackupActivity directly, without the storage permission gate that the
        // other three buttons use.
        btnBackupFirebase.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, FirebaseBackupActivity.class);
            startActivity(intent);
        });

        InternetConnectionDetector cd = new InternetConnectionDetector(mContext);

        // The ad SDK and banner are set up only when InternetConnectionDetector reports a
        // connection; otherwise mAdView is never assigned and the banner keeps the visibility
        // given in the layout.
        if (cd.isConnectingToInternet()) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            //ad banner
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }


    /**
     * Re-arms alarms from the rows now in the database, and runs right after a restore. Statuses 1
     * and 4 are handled as one-shot: a future time is scheduled as stored and a past one gets
     * status 0. Statuses 2 and 3 are handled as repeating: a future time is scheduled as stored,
     * while a past one is moved forward by its interval until it is no longer before now, saved
     * back and then scheduled. Rows with any other status are left alone.
     */
    public void setAlarmForNewDB() {
        Calendar calendar = Calendar.getInstance();
        // currentTime is taken once, so every reminder is compared with the same instant.
        long currentTime = calendar.getTimeInMillis();

        AppDatabase mDb = AppDatabase.getInstance(mReminderContext);

        List<ReminderEntry> mRemindersArrayList = mDb.reminderDao().loadReminders();
        long reminder_id;
        int alarm_status;
        int repeat_interval;
        String title;
        String body;
        long selected_time_in_mills;

        for (int i = 0; i < mRemindersArrayList.size(); i++) {
            ReminderEntry rem = mRemindersArrayList.get(i);
            reminder_id = rem.get_id();
            title = rem.getTitle();
            body = rem.getBody();

            repeat_interval = rem.getRepeat_interval();
            alarm_status = rem.getAlarm_status();
            selected_time_in_mills = rem.getReminder_date_time();

            switch (alarm_status) {
                case 1:
                case 4:

                    if (selected_time_in_mills > currentTime) {
                        // calendar is shared across the loop but reset from the stored millis
                        // before each use, so nothing from an earlier reminder carries into this
                        // one.
                        calendar.setTime(new Date(selected_time_in_mills));
                        new ReminderManager().setReminder(reminder_id, calendar, title, body, repeat_interval, alarm_status);

                    } else {
                        // A one-shot time already past can't fire, so its status becomes 0, the
                        // value cancelOldDBAlarms skips on a later restore.
                        mDb.reminderDao().updateReminder_AlarmStatus((int) reminder_id, 0);
                    }

                    break;

                case 2:
                case 3:

                    if (selected_time_in_mills > currentTime) {
                        calendar.setTime(new Date(selected_time_in_mills));
                        new ReminderManager().setReminder(reminder_id, calendar, title, body, repeat_interval, alarm_status);

                    } else {
                        // Step the repeating reminder forward until it lies in the future
                        Calendar mCal = Calendar.getInstance();
                        // Each pass rebuilds mCal from the latest time and adds one interval.
                        // Example: an hourly reminder (interval 9) stored at 08:00 when it is now
                        // 10:30 steps to 09:00, then 10:00, then 11:00, and the loop stops because
                        // 11:00 is not before 10:30.
                        while (selected_time_in_mills < currentTime) {
                            mCal.setTime(new Date(selected_time_in_mills));

                            // Stored interval codes map to steps as follows. Codes 1 to 5 are that
                            // many minutes, and 6 to 8 are 10, 15 and 30 minutes. Codes 9, 10 and
                            // 16 to 19 are 1, 2, 3, 4, 5 and 6 hours, and 25 and 26 are 8 and 12
                            // hours. Codes 11 and 20 to 24 are 1 to 6 days, 12 and 13 are one and
                            // two weeks, 14 is a month and 15 is a year.
                            switch (repeat_interval) {
                                case 1:
                                    mCal.add(Calendar.MINUTE, 1);
                                    break;

                                case 2:
                                    mCal.add(Calendar.MINUTE, 2);
                                    break;

                                case 3:
                                    mCal.add(Calendar.MINUTE, 3);
                                    break;

                                case 4:
                                    mCal.add(Calendar.MINUTE, 4);
                                    break;

                                case 5:
                                    mCal.add(Calendar.MINUTE, 5);
                                    break;

                                case 6:
                                    mCal.add(Calendar.MINUTE, 10);
                                    break;

                                case 7:
                                    mCal.add(Calendar.MINUTE, 15);
                                    break;

                                case 8:
                                    mCal.add(Calendar.MINUTE, 30);
                                    break;

                                case 9:
                                    mCal.add(Calendar.HOUR, 1);
                                    break;

                                case 10:
                                    mCal.add(Calendar.HOUR, 2);
                                    break;

                                case 11:
                                    mCal.add(Calendar.DAY_OF_YEAR, 1);
                                    break;

                                case 12:
                                    mCal.add(Calendar.WEEK_OF_YEAR, 1);
                                    break;

                                case 13:
                                    mCal.add(Calendar.WEEK_OF_YEAR, 2);
                                    break;

                                case 14:
                                    // Adding a month keeps the day of month where it exists and
                                    // clamps it otherwise. A reminder on the 31st lands on the
                                    // last day of a shorter month, and later steps continue from
                                    // that earlier day.
                                    mCal.add(Calendar.MONTH, 1);
                                    break;

                                case 15:
                                    mCal.add(Calendar.YEAR, 1);
                                    break;

                                case 16:
                                    mCal.add(Calendar.HOUR, 3);
                                    break;

                                case 17:
                                    mCal.add(Calendar.HOUR, 4);
                                    break;

                                case 18:
                                    mCal.add(Calendar.HOUR, 5);
                                    break;

                                case 19:
                                    mCal.add(Calendar.HOUR, 6);
                                    break;

                                case 20:
                                    mCal.add(Calendar.DAY_OF_YEAR, 2);
                                    break;

                                case 21:
                                    mCal.add(Calendar.DAY_OF_YEAR, 3);
                                    break;

                                case 22:
                                    mCal.add(Calendar.DAY_OF_YEAR, 4);
                                    break;

                                case 23:
                                    mCal.add(Calendar.DAY_OF_YEAR, 5);
                                    break;

                                case 24:
                                    mCal.add(Calendar.DAY_OF_YEAR, 6);
                                    break;

                                case 25:
                                    mCal.add(Calendar.HOUR, 8);
                                    break;

                                case 26:
                                    mCal.add(Calendar.HOUR, 12);
                                    break;
                            }

                            selected_time_in_mills = mCal.getTimeInMillis();
                        }
                        // The advanced time is written back before scheduling so the row and the
                        // alarm agree; the id is narrowed to int for this DAO call.
                        mDb.reminderDao().updateReminder_DateTime((int) reminder_id, selected_time_in_mills);
                        // mCal, not calendar, carries the advanced time on this path.
                        new ReminderManager().setReminder(reminder_id, mCal, title, body, repeat_interval, alarm_status);
                    }
                    break;
            }
        }

    }


    /**
     * Cancels the alarm of every row whose status is not 0. It reads the rows through the DAO, so
     * the restore has to call it while the old database still exists, before the file is deleted.
     */
    private void cancelOldDBAlarms() {
        AppDatabase mDb = AppDatabase.getInstance(mReminderContext);
        List<ReminderEntry> mRemindersArrayList = mDb.reminderDao().loadReminders();
        long reminder_id;
        int alarm_status;

        for (int i = 0; i < mRemindersArrayList.size(); i++) {
            ReminderEntry rem = mRemindersArrayList.get(i);
            reminder_id = rem.get_id();
            alarm_status = rem.getAlarm_status();

            if (alarm_status != 0) {
                new ReminderManager().cancelTimeAlarm(reminder_id);
            }
        }

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The default back handling runs first, then the main reminder list is started. Leaving by
     * back, by the up arrow or by the negative button of a permission dialog therefore always
     * opens ReminderMainActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(mContext, ReminderMainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the live database file byte for byte into a new file in the backup folder and reports
     * the outcome in one toast. The shared database instance is released before the file is read.
     * error doubles as the message: it stays null on success and is then replaced by the success
     * text.
     */
    private void exportToSD() {

        //close old database instance
        AppDatabase.destroyInstance();

        String error = null;
        try {
            // Constructs a new File instance.
            File backup = new File(mBackupFolderSDPath);

            // If mkdirs fails, the toast shown here is replaced at once: canWrite on the missing
            // folder is false, and the final showToast cancels the earlier toast.
            if (!backup.exists()) {
                mIsDirectoryCreated = backup.mkdirs();
                if (!mIsDirectoryCreated) {
                    showToast(getString(R.string.is_directory_created_error));
                }
            }

            if (backup.canWrite()) {
                // The stamp has minute resolution, so a second backup within the same minute gets
                // the same name and FileOutputStream overwrites the earlier file. Backup files
                // carry no extension.
                String fileNameDate = new SimpleDateFormat("yyyy_MM_dd__HH_mm", Locale.getDefault())
                        .format(new java.util.Date());

                String currentDBFileName = "AAReminder_" + fileNameDate;
                // Gets the source file of an object.
                File currentDB = new File(mCurrentDBPath);
                File backUpDB = new File(backup, currentDBFileName);

                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the copy throws;
                    // transferFrom copies src.size() bytes into the target starting at position 0.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backUpDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                } else {
                    // With no database file on disk nothing is written and this message is shown
                    // instead.
                    error = "Database is not exist";
                }


            } else {
                error = "Error backup. Folder could not be created";
            }

        } catch (Exception e) {
            // Any exception, including an I/O error during the copy, ends in this generic message.
            e.printStackTrace();
            error = "Error backup";
        }

        //show backup summary
        if (error == null) {
            error = getString(R.string.backup_success);
        }

        //update progress bar
        mProgressBar.setVisibility(View.INVISIBLE);

        showToast(error);
    }

    /**
     * Asks whether to take a fresh backup before restoring, then opens the file list. The positive
     * button carries the no label and the negative one the yes label, so each lambda belongs to
     * the label it sits under, not to its button position.
     */
    private void importFromSD(final String currentDBPath) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(R.string.backup_data)
                .setIcon(R.mipmap.ic_launcher);
        mBuilder.setMessage(R.string.backup_before_import);
        mBuilder.setPositiveButton(R.string.no_btn, (dialog, which) -> showDialogListFile(mBackupFolderSDPath, currentDBPath));
        mBuilder.setNegativeButton(R.string.yes_btn, (dialog, which) -> {

            // The file list is read from the folder before exportToSD writes the new backup, so
            // the dialog shows the files that existed when yes was tapped. The backup copies the
            // still-current database before any file is picked.
            showDialogListFile(mBackupFolderSDPath, currentDBPath);
            exportToSD();
        });

        mBuilder.show();
    }

    /**
     * Writes one .xls workbook with jxl, with a header row and one row per reminder. Like
     * exportToSD it reports through error, which stays null only if every step succeeds. The inner
     * catch covers the stream and workbook, and the outer one covers failures around the folder.
     */
    private void exportAsExcelFile() {
        String error = null;
        try {
            // Constructs a new File instance.
            File backup = new File(mExportAsExcelFolderSDPath);

            if (!backup.exists()) {
                mIsDirectoryCreated = backup.mkdirs();
                if (!mIsDirectoryCreated) {
                    showToast(getString(R.string.is_directory_created_error));
                }
            }

            if (backup.canWrite()) {

                String fileNameDate = new SimpleDateFormat("yyyy_MM_dd__HH_mm", Locale.getDefault())
                        .format(new java.util.Date());
                // Create a Excel file format instance here
                String excelFileName = "AAReminder_Excel__" + fileNameDate + ".xls";

                // The workbook writes into this stream, which try-with-resources closes after
                // workbook.close has run or after an exception.
                try (OutputStream excelFile = new FileOutputStream(new File(backup, excelFileName))) {
                    WorkbookSettings settings = new WorkbookSettings();
                    settings.setLocale(Locale.getDefault());
                    WritableWorkbook workbook = Workbook.createWorkbook(excelFile, settings);

                    //Excel sheet name //0 represents first sheet
                    WritableSheet sheet = workbook.createSheet("ReminderList", 0);

                    // column and row title
                    sheet.addCell(new Label(0, 0, getString(R.string.title)));
                    // Row 0 holds the localized column titles; Label takes the column first, then
                    // the row.
                    sheet.addCell(new Label(1, 0, getString(R.string.body)));
                    sheet.addCell(new Label(2, 0, getString(R.string.reminder_date_time)));
                    sheet.addCell(new Label(3, 0, getString(R.string.repeat_interval)));
                    sheet.addCell(new Label(4, 0, getString(R.string.priority)));

                    AppDatabase mDb = AppDatabase.getInstance(mReminderContext);
                    List<ReminderEntry> mRemindersArrayList = mDb.reminderDao().loadReminders();

                    // Reminder i goes to row i + 1, below the header, in the order loadReminders
                    // returns; an empty table leaves only the header row.
                    for (int i = 0; i < mRemindersArrayList.size(); i++) {
                        ReminderEntry rem = mRemindersArrayList.get(i);
                        String title = rem.getTitle();
                        String body = rem.getBody();
                        int repeat = rem.getRepeat_interval();
                        // The stored repeat code is turned into an array position by
                        // convertSavedPositionToView before the lookup, so labels follow the order
                        // of repeat_intervals rather than the stored code.
                        String repeatStringValue = repeat_string_array[ReminderDetailFragment.convertSavedPositionToView(repeat)];

                        int priority = rem.getPriority();

                        // set date and time
                        Calendar mCalendar = Calendar.getInstance();
                        long selected_time_in_mills = rem.getReminder_date_time();

                        mCalendar.setTime(new java.util.Date(selected_time_in_mills));

                        SimpleDateFormat stf;
                        // kk is hour of day from 1 to 24, and hh is 1 to 12 with an AM/PM marker,
                        // so a 13:05 alarm prints as 13:05 or as 01:05 PM. Under kk midnight
                        // prints as 24:00.
                        if (mTimeFormat) {
                            stf = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
                        } else {
                            stf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
                        }
                        String time_to_save = stf.format(mCalendar.getTime());

                        String dateFormat_string;
                        // Date and time are both formatted with the device locale, so digits and
                        // the AM/PM marker follow it.
                        switch (mDateFormat) {
                            case "2":
                                dateFormat_string = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault())
                                        .format(mCalendar.getTime());
                                break;

                            case "3":
                                dateFormat_string = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault())
                                        .format(mCalendar.getTime());
                                break;

                            default:
                                dateFormat_string = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault())
                                        .format(mCalendar.getTime());
                                break;
                        }

                        // Date and time share one text cell with two spaces between them. With the
                        // default pattern, an alarm at 13:05 and 24-hour time gives the
                        // month-day-year date, two spaces, then 13:05.
                        String date_to_save = dateFormat_string + "  " + time_to_save;

                        //date and time add to columns
                        sheet.addCell(new Label(0, i + 1, title));
                        sheet.addCell(new Label(1, i + 1, body));
                        sheet.addCell(new Label(2, i + 1, date_to_save));
                        sheet.addCell(new Label(3, i + 1, repeatStringValue));
                        // Priority is stored as a text cell, not as a number cell.
                        sheet.addCell(new Label(4, i + 1, String.valueOf(priority)));
                    }
                    // write has to come before close, because the sheet's rows reach the stream
                    // only when write runs.
                    workbook.write();
                    workbook.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    error = "Error backup";
                }


            } else {
                error = "Error backup. Folder could not be created";
            }

        } catch (Exception e) {
            e.printStackTrace();
            error = "Error backup";
        }

        //show backup summary
        if (error == null) {
            error = getString(R.string.export_excel_success);
        }

        //update progress bar
        mProgressBar.setVisibility(View.INVISIBLE);

        showToast(error);
    }

    /**
     * Lists the backup folder in a dialog and, when a file is picked, replaces the live database
     * with it. A missing folder is created and no dialog is shown. A folder that exists but is
     * empty gets an informational dialog instead.
     */
    private void showDialogListFile(final String BackupFolderSDPath, final String CurrentDBPath) {
        File file = new File(BackupFolderSDPath);

        if (!file.exists()) {
            mIsDirectoryCreated = file.mkdirs();
            if (!mIsDirectoryCreated) {
                showToast(getString(R.string.is_directory_created_error));
            }
        } else {
            if (file.exists()) {
                File[] allFiles = file.listFiles();
                // listFiles returns null when the path is not a readable directory, and
                // requireNonNull then throws a NullPointerException instead of building the list.
                String[] allFileNames = new String[Objects.requireNonNull(allFiles).length];
                // List file names in reverse order
                int i = allFiles.length - 1;
                // Fills the name array back to front, which reverses the order listFiles returned:
                // files a, b, c become c, b, a. The adapter and the click handler both index this
                // same array, so position picks the name the user saw.
                int j = 0;
                while (j < allFiles.length) {
                    allFileNames[i] = allFiles[j].getName();
                    j++;
                    i--;
                }

                if (allFileNames.length > 0) {
                    View result = getLayoutInflater().inflate(R.layout.reminder_list_backup_file, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    dialogBuilder.setView(result);
                    dialogBuilder.setTitle(R.string.select_file)
                            .setIcon(R.mipmap.ic_launcher);

                    final AlertDialog dialog = dialogBuilder.create();

                    // Initialize list view item
                    ListView listView = result.findViewById(R.id.lv_backup);
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, allFileNames);
                    listView.setAdapter(adapter);

                    // The restore order matters. First the alarms of the old rows are cancelled
                    // while those rows can still be read. Then the database instance is released
                    // and its file deleted, and the chosen backup is copied into the same path.
                    // Only after that are alarms rebuilt from the new rows.
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        dialog.dismiss();
                        //update progress bar
                        mProgressBar.setVisibility(View.VISIBLE);

                        //close old database instance and delete it
                        cancelOldDBAlarms();
                        AppDatabase.destroyInstance();
                        mReminderContext.deleteDatabase("AAReminder");

                        // error starts as a failure message and is cleared only after the copy
                        // loop finishes. An IOException is swallowed and keeps this message. A
                        // file that can't be opened replaces it with the load error.
                        String error = "Error import";

                        String backupDBFileName = allFileNames[position];

                        File backupDB = new File(BackupFolderSDPath, backupDBFileName);
                        File currentDB = new File(CurrentDBPath);

                        try (InputStream in = new FileInputStream(backupDB);
                             OutputStream out = new FileOutputStream(currentDB)) {

                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // read returns -1 at the end of the stream, which ends the loop; each
                            // chunk is at most 1024 bytes.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            error = null;

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            error = "Error load file";
                        } catch (IOException ignored) {
                        }
                        // Runs whether or not the copy succeeded, so alarms are rebuilt from
                        // whatever the database holds afterwards.
                        setAlarmForNewDB();
                        //show import summary
                        if (error == null) {
                            error = getString(R.string.import_success);
                        }

                        //update progress bar
                        mProgressBar.setVisibility(View.INVISIBLE);

                        showToast(error);
                    });
                    dialog.show();

                } else {
                    // Shown when the folder exists but has no entries; this dialog has no buttons.
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    mBuilder.setTitle(R.string.import_data)
                            .setIcon(R.mipmap.ic_launcher);
                    mBuilder.setMessage(R.string.backup_empty);
                    mBuilder.show();
                }

            } else {
                showToast(getString(R.string.file_not_exists));
            }
        }
    }

    /**
     * Returns true when the action may go ahead now. WRITE_EXTERNAL_STORAGE is checked only below
     * Android 11; from Android 11 the list stays empty and the result is always true. A false
     * result means a request was sent with requestCode, and the caller must wait for
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions(int requestCode) {

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {   //check the build version to do conditional check

            int permissionStorageState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStorageState != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), requestCode);
            return false;
        }
        return true;
    }

    /**
     * Each branch re-reads the permission with checkSelfPermission rather than trusting
     * grantResults, and does nothing when grantResults is empty, as it is when the request is
     * interrupted. When access is granted the matching action runs. A denial with a rationale lets
     * the user ask again or leave, and any other denial shows a long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE_BACKUP:
                if (grantResults.length > 0) {

                    // Requests are sent only below Android 11, so this guard matches the versions
                    // where one can have been made.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            showToast(getString(R.string.storege_permission_granted));
                            //update progress bar and export to SD card
                            mProgressBar.setVisibility(View.VISIBLE);
                            exportToSD();
                        } else {
                          // shouldShowRequestPermissionRationale is false after a permanent
                          // denial, which falls through to the toast below instead of asking
                          // again.
                          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showDialogOK(getText(R.string.storage_access_required).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Asks again under the same request code, so a later
                                                    // grant resumes the backup through this same case.
                                                    checkAndRequestPermissions(PERMISSION_REQUEST_STORAGE_BACKUP);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Cancelling leaves the screen through
                                                    // onBackPressed, which also opens the main list.
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext,
                                        getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            case PERMISSION_REQUEST_STORAGE_RESTORE:
                if (grantResults.length > 0) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            showToast(getString(R.string.storege_permission_granted));
                            // Restore resumes at the confirmation dialog, with the database path
                            // rebuilt as in the click handler.
                            importFromSD(mContext.getDatabasePath("AAReminder").getAbsolutePath());
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showDialogOK(getText(R.string.storage_access_required).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions(PERMISSION_REQUEST_STORAGE_RESTORE);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext,
                                        getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
                break;

            case PERMISSION_REQUEST_STORAGE_EXPORT_AS_EXCEL:
                if (grantResults.length > 0) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            showToast(getString(R.string.storege_permission_granted_excel));
                            //update progress bar and export Excel file
                            mProgressBar.setVisibility(View.VISIBLE);
                            exportAsExcelFile();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showDialogOK(getText(R.string.storage_access_required).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions(PERMISSION_REQUEST_STORAGE_EXPORT_AS_EXCEL);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext,
                                        getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
                break;

        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(RemoteBackupActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.errorButton), okListener)
                .setNegativeButton(getString(R.string.cancel_btn), okListener)
                .create()
                .show();
    }

    /**
     * Shows text in a centered long toast that uses the custom toast_layout view. The previous
     * toast is cancelled first, so a later message replaces an earlier one at once instead of
     * queueing behind it.
     */
    private void showToast(String text) {

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.toast_layout_root));

        TextView tv_text = layout.findViewById(R.id.text);
        tv_text.setText(text);

        //cancel earlier toast
        if (mToast != null) {
            mToast.cancel();
        }

        //show toast information to user
        mToast = new Toast(mContext);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

}

/*
 * Shows a troubleshooting screen that reports whether each system permission or setting that
 * reminder alarms depend on is granted, and opens the matching system settings page when the user
 * taps its button. onCreate wires every button to a settings intent, a confirmation dialog or a
 * web page. onResume checks each permission again every time the screen comes back, so a
 * permission granted in a settings page shows up at once. A reset action cancels the alarm of
 * every active row in the reminder database and then schedules them again from the stored rows,
 * moving overdue repeating reminders forward. The dialog fields exist so onPause can dismiss any
 * dialog still open.
 */
package metu.mobi.aareminder.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.common.ApplicationContextProvider;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

public class ReminderNotWorkingActivity extends AppCompatActivity
{
    private Button buttonAppearOnTop, buttonNotification, buttonBattery, buttonSetExactAlarms, buttonDoNotDisturb;
    /**
     * Label written on a button once its permission is granted; onCreate replaces this default
     * with a string resource before onResume first reads it.
     */
    private String permissionGranted = "OK";
    private TextView txt_AppearOnTop, txt_Notification, txt_Battery, txt_SetExactAlarms, txt_do_not_disturb;
    private ProgressBar mProgressBar;
    private Toast mToast;
    /**
     * Application-wide context used to open the database singleton, so database access does not
     * hold on to this activity.
     */
    private Context mReminderContext;
    /**
     * Held only so showToast can build its toast with this activity as the context.
     */
    private Context mContext;
    private String packageName;
    /**
     * Kept after creation so onPause can dismiss whichever of these dialogs is still showing.
     */
    private AlertDialog mAppear_on_top_Dialog, mDo_not_disturb_Dialog, mReset_Alarms_Dialog;
    private final String solutionURL_one = "https://www.undoze.com";
    private final String solutionURL_two = "https://dontkillmyapp.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view looked up below must exist in this layout, or the matching field stays null
        // and the later calls on it fail.
        setContentView(R.layout.activity_reminder_not_working_cons);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        txt_Notification =  findViewById(R.id.textView_Notification);
        txt_AppearOnTop =  findViewById(R.id.textView_AppearOnTop);
        txt_Battery = findViewById(R.id.textView_Battery);
        txt_SetExactAlarms =  findViewById(R.id.textView_ExactAlarms);
        txt_do_not_disturb = findViewById(R.id.textView_do_not_disturb);

        buttonNotification =  findViewById(R.id.button_notification);
        buttonAppearOnTop =  findViewById(R.id.button_overlay);
        buttonBattery = findViewById(R.id.button_battery);
        buttonSetExactAlarms =  findViewById(R.id.button_exactAlarms);
        buttonDoNotDisturb =  findViewById(R.id.button_do_not_disturb);

        // The field names do not match the resource ids: this button and the next one open web
        // pages, while the reset button is bound to a different id.
        Button buttonResetAlarms = findViewById(R.id.button_solution_one);
        Button buttonCheckMyPhone = findViewById(R.id.button_solution_two);

        final Button buttonResetDB =  findViewById(R.id.button_resetAlarms);

        mProgressBar = findViewById(R.id.progress_circular_bar);
        // Hidden until a reset runs; onResume and the reset handler are the only other places that
        // touch view visibility.
        mProgressBar.setVisibility(View.INVISIBLE);

        mReminderContext = ApplicationContextProvider.getContext();
        mContext = this;

        packageName = getPackageName();
        // Uri of the form "package:<name>" that the settings intents below take to open the page
        // for this app rather than a general list.
        final Uri uri = Uri.parse("package:" + packageName);

        // Resolved here rather than in the field initializer because resources are only reliably
        // reachable once the activity has been created.
        permissionGranted = getString(R.string.errorButton);

        buttonNotification.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Picks the notification settings intent by API level: API 26 and up passes the
            // package through the standard extra, API 21 to 25 uses the "app_package" and
            // "app_uid" extras, and anything older falls back to the app details page opened by
            // package uri.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
            }
            startActivity(intent);
        });

        buttonAppearOnTop.setOnClickListener(v -> {
            // Overlay permission exists only from API 23; on older devices a tap does nothing. A
            // dialog explains the permission first, and only the positive button leaves the app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReminderNotWorkingActivity.this);

                builder.setTitle(R.string.appear_on_top_title);
                builder.setMessage(R.string.appear_on_top_description);

                builder.setPositiveButton(R.string.yes_btn, (dialog, i) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                    startActivity(intent);
                });

                builder.setNegativeButton(R.string.no_btn, (dialog, i) -> dialog.dismiss());

                mAppear_on_top_Dialog = builder.create();
                mAppear_on_top_Dialog.show();
            }
        });

        buttonBattery.setOnClickListener(v -> {
            // Goes straight to the system request for exemption from battery optimization, with no
            // explaining dialog; below API 23 the tap is ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri);
                startActivity(intent);
            }
        });

        buttonSetExactAlarms.setOnClickListener(v -> {
            // Exact-alarm permission only exists from API 31, so lower levels do nothing on tap.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                startActivity(intent);
            }
        });

        buttonDoNotDisturb.setOnClickListener(v -> {
            // Do Not Disturb access opens a general settings list, not a page for this app, which
            // is why no package uri is passed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.do_not_disturb_title);
                builder.setMessage(R.string.do_not_disturb_description);

                builder.setPositiveButton(R.string.yes_btn, (dialog, i) -> {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                });

                builder.setNegativeButton(R.string.no_btn, (dialog, i) -> dialog.dismiss());

                mDo_not_disturb_Dialog = builder.create();
                mDo_not_disturb_Dialog.show();
            }
        });

        buttonResetDB.setOnClickListener(v -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ReminderNotWorkingActivity.this);
            builder.setTitle(R.string.reset_alarms_title);
            builder.setMessage(R.string.reset_alarms_description);

            // Runs on the main thread: every stored alarm is cancelled first, then all are
            // scheduled again, so an alarm from the old schedule is not left next to its new copy.
            // The progress bar is shown and hidden inside the same call.
            builder.setPositiveButton(R.string.yes_btn, (dialog, i) -> {
                mProgressBar.setVisibility(View.VISIBLE);
                cancelOldDBAlarms();
                setAlarmForNewDB();
                String resetMessage = getString(R.string.reset_success);
                mProgressBar.setVisibility(View.INVISIBLE);
                showToast(resetMessage);
            });

            builder.setNegativeButton(R.string.no_btn, (dialog, i) -> dialog.dismiss());

            mReset_Alarms_Dialog = builder.create();
            mReset_Alarms_Dialog.show();
        });

        buttonResetAlarms.setOnClickListener(v ->
        {
            openWebPage(solutionURL_one);
        });

        buttonCheckMyPhone.setOnClickListener(v ->
        {
            openWebPage(solutionURL_two);
        });
    }

    /**
     * Runs on first display and again each time the user comes back from a settings page, so every
     * check below reflects the current system state. Buttons are only switched to the granted
     * state here and never switched back within the same activity instance.
     */
    @Override
    protected void onResume() {
        super.onResume();

        txt_Notification.setVisibility(View.VISIBLE);
        buttonNotification.setVisibility(View.VISIBLE);

        // Notification state is checked on every API level, so this row is the only one shown on
        // all devices.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            buttonNotification.setText(permissionGranted);
            buttonNotification.setBackground(ContextCompat.getDrawable(this, R.drawable.button_green));
            buttonNotification.setEnabled(false);
        }

        // The overlay, battery and Do Not Disturb rows are made visible only from API 23, the
        // level where their checks and settings pages exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            txt_AppearOnTop.setVisibility(View.VISIBLE);
            buttonAppearOnTop.setVisibility(View.VISIBLE);

            if (Settings.canDrawOverlays(this)) {
                buttonAppearOnTop.setText(permissionGranted);
                buttonAppearOnTop.setBackground(ContextCompat.getDrawable(this, R.drawable.button_green));
                buttonAppearOnTop.setEnabled(false);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            txt_Battery.setVisibility(View.VISIBLE);
            buttonBattery.setVisibility(View.VISIBLE);

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                buttonBattery.setText(permissionGranted);
                buttonBattery.setBackground(ContextCompat.getDrawable(this, R.drawable.button_green));
                buttonBattery.setEnabled(false);
            }
        }

        // Exact-alarm scheduling can only be queried from API 31, so below that the row keeps its
        // layout visibility.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            txt_SetExactAlarms.setVisibility(View.VISIBLE);
            buttonSetExactAlarms.setVisibility(View.VISIBLE);

            AlarmManager am = (AlarmManager) ApplicationContextProvider.getContext().getSystemService(Context.ALARM_SERVICE);
            if (am.canScheduleExactAlarms()) {
                buttonSetExactAlarms.setText(permissionGranted);
                buttonSetExactAlarms.setBackground(ContextCompat.getDrawable(this, R.drawable.button_green));
                buttonSetExactAlarms.setEnabled(false);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txt_do_not_disturb.setVisibility(View.VISIBLE);
            buttonDoNotDisturb.setVisibility(View.VISIBLE);

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                buttonDoNotDisturb.setText(permissionGranted);
                buttonDoNotDisturb.setBackground(ContextCompat.getDrawable(this, R.drawable.button_green));
                buttonDoNotDisturb.setEnabled(false);
            }
        }
    }

    /**
     * Schedules an alarm again for each active stored reminder. Statuses 1 and 4 are one-shot: a
     * future time is scheduled as stored, a past time has its status set to 0. Statuses 2 and 3
     * repeat: a future time is scheduled as stored, a past time is moved forward by the reminder's
     * interval until it is no longer before now, saved, then scheduled. Rows with any other status
     * are skipped.
     */
    public void setAlarmForNewDB()
    {
        // The current instant is read once, so every reminder is compared against the same moment;
        // the Calendar itself is then reused to carry each reminder's time.
        Calendar calendarNow = Calendar.getInstance();
        long currentTime = calendarNow.getTimeInMillis();

        AppDatabase mDB = AppDatabase.getInstance(mReminderContext);
        List<ReminderEntry> reminders = mDB.reminderDao().loadReminders();

        for(int i = 0; i< reminders.size(); i++)
        {
            ReminderEntry reminderEntry = reminders.get(i);

            long dbTimestamp;

            long reminderId = reminderEntry.get_id();
            String title = reminderEntry.getTitle(),
                    body = reminderEntry.getBody();
            int repeat_mode = reminderEntry.getRepeat_interval(),
                    alarm_status = reminderEntry.getAlarm_status();

            dbTimestamp = reminderEntry.getReminder_date_time();

            // A one-shot reminder whose time has passed is not fired late; its status is set to 0,
            // and the next cancel pass skips it.
            if(alarm_status == 1 || alarm_status == 4)
            {
                if(dbTimestamp > currentTime)
                {
                    Date date = new Date(dbTimestamp);

                    calendarNow.setTime(date);
                    new ReminderManager().setReminder(reminderId, calendarNow, title, body, repeat_mode, alarm_status);
                }
                else
                {
                    mDB.reminderDao().updateReminder_AlarmStatus((int) reminderId, 0);
                }
            }
            else if(alarm_status == 2 || alarm_status == 3)
            {
                if (dbTimestamp > currentTime)
                {
                    Date date = new Date(dbTimestamp);

                    calendarNow.setTime(date);
                    new ReminderManager().setReminder(reminderId, calendarNow, title, body, repeat_mode, alarm_status);
                }
                else
                {
                    // Advance the stored time by the repeat interval until it lies in the future
                    Calendar mCal = Calendar.getInstance();
                    while (dbTimestamp < currentTime) {
                        // Holds the amount added for this mode; the unit comes from the Calendar
                        // field passed in each case.
                        int repeating = 0;

                        Date date = new Date(dbTimestamp);
                        mCal.setTime(date);

                        // Modes 1 to 8 step in minutes (1, 2, 3, 4, 5, 10, 15, 30), 9, 10 and 16
                        // to 19 and 25 to 26 step in hours, 11 and 20 to 24 in days, 12 and 13 in
                        // weeks, 14 by a month and 15 by a year.
                        switch (repeat_mode) {
                            case 1:
                                repeating = 1;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 2:
                                repeating = 2;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 3:
                                repeating = 3;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 4:
                                repeating = 4;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 5:
                                repeating = 5;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 6:
                                repeating = 10;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 7:
                                repeating = 15;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 8:
                                repeating = 30;
                                mCal.add(Calendar.MINUTE, repeating);
                                break;
                            case 9:
                                repeating = 1;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 10:
                                repeating = 2;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 11:
                                repeating = 1;
                                // Calendar arithmetic on days, weeks, months and years keeps the
                                // local wall-clock time across daylight-saving changes, unlike
                                // adding a fixed count of milliseconds.
                                mCal.add(Calendar.DAY_OF_YEAR, repeating);
                                break;
                            case 12:
                                repeating = 1;
                                mCal.add(Calendar.WEEK_OF_YEAR, repeating);
                                break;
                            case 13:
                                repeating = 2;
                                mCal.add(Calendar.WEEK_OF_YEAR, repeating);
                                break;
                            case 14:
                                repeating = 1;
                                // Adding a month clamps to the last valid day, so a reminder on
                                // the 31st rolls to the 30th or 28th where needed and stays on
                                // that day afterwards.
                                mCal.add(Calendar.MONTH, repeating);
                                break;
                            case 15:
                                repeating = 1;
                                mCal.add(Calendar.YEAR, repeating);
                                break;
                            case 16:
                                repeating = 3;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 17:
                                repeating = 4;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 18:
                                repeating = 5;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 19:
                                repeating = 6;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 20:
                                repeating = 2;
                                mCal.add(Calendar.DAY_OF_YEAR, repeating);
                                break;
                            case 21:
                                repeating = 3;
                                mCal.add(Calendar.DAY_OF_YEAR, repeating);
                                break;
                            case 22:
                                repeating = 4;
                                mCal.add(Calendar.DAY_OF_YEAR, repeating);
                                break;
                            case 23:
                                repeating = 5;
                                mCal.add(Calendar.DAY_OF_YEAR, repeating);
                                break;
                            case 24:
                                repeating = 6;
                                mCal.add(Calendar.DAY_OF_YEAR, repeating);
                                break;
                            case 25:
                                repeating = 8;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            case 26:
                                repeating = 12;
                                mCal.add(Calendar.HOUR, repeating);
                                break;
                            // Any mode outside 1 to 26 adds nothing, so the timestamp is read back
                            // unchanged.
                            default:
                                break;
                        }
                        // Reading the time back from mCal feeds the next pass; the loop always
                        // restarts from the updated stored value.
                        dbTimestamp = mCal.getTimeInMillis();
                    }
                    //  UPDATE REMINDER TIME ON DATABASE
                    mDB.reminderDao().updateReminder_DateTime((int) reminderId, dbTimestamp);
                    // mCal already holds the new future time, so the reminder is scheduled at the
                    // same value just written to the database.
                    new ReminderManager().setReminder(reminderId, mCal, title, body, repeat_mode, alarm_status);
                }
            }
        }
    }

    /**
     * Loads the whole reminder list and cancels the alarm of every row with a non-zero status;
     * rows with status 0 are left alone. It reads the list itself, separately from
     * setAlarmForNewDB, which reloads the list after this pass.
     */
    private void cancelOldDBAlarms()
    {
        AppDatabase mDB = AppDatabase.getInstance(mReminderContext);
        List<ReminderEntry> reminders = mDB.reminderDao().loadReminders();
        for(int i = 0; i< reminders.size(); i++)
        {
            ReminderEntry reminderEntry = reminders.get(i);
            long reminderId = reminderEntry.get_id();
            int m_alarm_status = reminderEntry.getAlarm_status();

            if(m_alarm_status != 0)
            {
                new ReminderManager().cancelTimeAlarm(reminderId);
            }
        }
    }

    /**
     * Dismissing open dialogs before the activity leaves the foreground keeps none of them
     * attached to a window that may be destroyed; fields of dialogs never created are still null
     * and are skipped.
     */
    @Override
    public void onPause(){
        if(mAppear_on_top_Dialog != null)
        {
            mAppear_on_top_Dialog.dismiss();
        }

        if(mDo_not_disturb_Dialog != null)
        {
            mDo_not_disturb_Dialog.dismiss();
        }

        if(mReset_Alarms_Dialog != null)
        {
            mReset_Alarms_Dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, ReminderMainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow reports the platform home id and takes the same path as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling the previous toast first means a quick second reset shows its message at once
     * instead of waiting in the queue.
     */
    private void showToast(String message)
    {
        if(mToast != null)mToast.cancel();
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();

        // The inflated root is not attached to a parent here; the found root view only supplies
        // layout parameters, and the toast takes ownership of the view.
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        mToast = new Toast(mContext);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

    /**
     * Opens the given address in any app that can show it; when no installed app handles the
     * intent, nothing happens and no error is shown.
     */
    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no app matches, and checking it first avoids the
        // exception startActivity would throw in that case.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}

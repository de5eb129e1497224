package metu.mobi.aareminder.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.common.ApplicationContextProvider;
import metu.mobi.aareminder.common.InternetConnectionDetector;
import metu.mobi.aareminder.fragment.ReminderListFragment;

/**
 * ReminderMainActivity.java
 * UI controller class for user interface of ReminderMainActivity screen
 * Controls each float (view type) data view with respect to the selected reminder
 * Controls opening add/edit reminder screen and other activities
 *
 */
public class ReminderMainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    //A variable to store shared preference that stores information as saving variables to shared preferences file for preference management of the app
    private SharedPreferences mPrefs;
    //A variable for AlertDialog
    private AlertDialog mExtraAlarmDialog;
    //A variable for ad banner view
    private AdView mAdView;
    //A constant String for using night mode in Shared Preference
    final static public String NIGHT_MODE = "NIGHT_MODE";
    //A variable for checking hidden status of warning message card view
    private boolean isHideModeEnabled;
    //A constant String that is used to store the value of hide button click in shared preference. If it is true (hidden),
    //the warning message card view is not shown.
    final static public String HIDE_MODE = "HIDE_MODE";


    /**
     * OnCreate callback for the main reminders screen
     *
     * @param savedInstanceState Bundle containing data for creating new form of a previous state(mostly data for view items)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize the shared preference
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        //If night mode is enabled by user on settings, then get its boolean value from preferences and set variable nIsNightModeEnabled to it
        //Otherwise, set it to false (default value for NIGHT_MODE)
        boolean nIsNightModeEnabled = mPrefs.getBoolean(NIGHT_MODE, false);
        //If warning message is hidden by user, then get its boolean value from preferences and set variable isHideModeEnabled to it
        //Otherwise, set it to false (default value for HIDE_MODE)
        isHideModeEnabled = mPrefs.getBoolean(HIDE_MODE, false);
        // Night mode is set before setContentView, so the layout is inflated in the chosen mode.
        // When the setting has never been saved, light mode is used.
        if (nIsNightModeEnabled) {
            //Switch to night mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else { //Light mode
            //Switch to light mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        //Set the corresponding layout resource file that defines ViewAllReminders screen UI
        setContentView(R.layout.activity_reminder_main_new);

        Toolbar myToolbar =  findViewById(R.id.toolbar);
        //Set myToolbar as action bar
        setSupportActionBar(myToolbar);
        //Disable showing title in the action bar
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        // This relies on the requireNonNull above, so without an action bar onCreate throws there
        // rather than here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Set application icon to action bar (at the top left corner)
        getSupportActionBar().setIcon(R.drawable.ic_logo_2);

        //Get viewpager object for viewing horizontal layout depending on each of the other tabs (reminder type)
        ViewPager viewPager = findViewById(R.id.viewpager);
        //If viewPager is created (not null) correctly, then setupViewPager
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        //Get add task FAB (floating action button) button
        FloatingActionButton addTaskFloat = findViewById(R.id.fab);
        //Set a click listener to the add task FAB button to get notified if it is clicked and do implementation as follows:
        addTaskFloat.setOnClickListener(new View.OnClickListener() {
            //onClick event for opening add/edit task activity (for adding a task)
            @Override
            public void onClick(View view) {
                //Create an intent for triggering the add/edit screen activity
                Intent addEditTaskIntent = new Intent(ReminderMainActivity.this, AddReminderActivity.class);
                //Launch/start the add/edit task screen
                startActivity(addEditTaskIntent);
            }
        });

        //Get tabs for tab layout
        TabLayout tabLayout = findViewById(R.id.tabs);
        //Setup tabLayout with viewpager selected
        tabLayout.setupWithViewPager(viewPager);

        //Find Reminder fix card view
        ConstraintLayout mReminderCardView = findViewById(R.id.reminder_fix_layout);
        //Find Reminder Settings Button
        Button mReminderSettingsButton = findViewById(R.id.button_warning);
        //Implement the click listener response
        mReminderSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intent to start ReminderNotWorkingActivity
                startActivity(new Intent(ReminderMainActivity.this, ReminderNotWorkingActivity.class));
            }
        });
        //Find Reminder Hide Button
        Button mHideButton = findViewById(R.id.button_hide);
        //Implement the click listener response
        mHideButton.setOnClickListener(new View.OnClickListener() {
            // Persists the choice so that later launches start with the card hidden. apply writes
            // to disk in the background, but the new value is readable at once.
            @Override
            public void onClick(View v) {
                //If hide button on the warning message is clicked, hide it (set its visibility to gone)
                mReminderCardView.setVisibility(View.GONE);
                //Set isHideModeEnabled boolean to be true (get clicked)
                isHideModeEnabled = true;
                //Create shared preference editor to be used in saving variables to shared preferences file for preference management of the app
                SharedPreferences.Editor editor = mPrefs.edit();
                //Save the hidden status of the warning message in the shared preferences file
                editor.putBoolean(HIDE_MODE, true);
                //Apply changes
                editor.apply();
            }
        });

        //If warning message is hidden by user, hide it (set its visibility to gone)
        if(isHideModeEnabled) {
            // A card hidden earlier stays hidden, because the battery and notification check near
            // the end of onCreate only runs while hide mode is off.
            mReminderCardView.setVisibility(View.GONE);
        }


        // Ads and the review prompt are only set up when a connection is found. Otherwise mAdView
        // stays null, and onResume, onPause and onDestroy skip it.
        InternetConnectionDetector cd = new InternetConnectionDetector(this);
        //Check for Internet connection
        if (cd.isConnectingToInternet()) {

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this,
                    new OnInitializationCompleteListener() {
                        @SuppressWarnings("EmptyMethod")
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            //No action on initialization
                        }
                    });

            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            //Create ad request
            AdRequest adRequest = new AdRequest.Builder().build();
            //Load the ad banner
            mAdView.loadAd(adRequest);
            //Variable for review manager requests
            ReviewManager manager;
            //Task for the in-app review request
            Task<ReviewInfo> request;
            //Use in-app review only for Lollipop and above versions of Android
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Request ReviewManager from ReviewManagerFactory for usage
                manager = ReviewManagerFactory.create(this);
                //Check if rate app dialog should be shown or not
                if (RateThisApp.shouldShowRateDialog()) {
                    //Get in-app review request.
                    request = manager.requestReviewFlow();
                    //On success launch the in-app review, otherwise fall back to the rate dialog
                    request.addOnCompleteListener(task -> {
                        // This is reached only when RateThisApp says a rating prompt is due. If
                        // the review info cannot be obtained, the library's own dialog is shown
                        // instead, so the user still gets one prompt.
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            //Launch in-app review dialog
                            Task<Void> flow = manager.launchReviewFlow(ReminderMainActivity.this, reviewInfo);
                            //Completion of the review flow needs no handling
                            flow.addOnCompleteListener(task1 -> {
                                //do nothing
                            });
                        } else {
                            // In case of any error occurred, fall back to the rate dialog
                                //Initialize callback for rate dialog again
                                RateThisApp.onCreate(ReminderMainActivity.this);
                                // Show the rate dialog
                                RateThisApp.showRateDialog(ReminderMainActivity.this);
                        }
                    });
                }
            } else {

                //Initialize callback for rate dialog again
                RateThisApp.onCreate(ReminderMainActivity.this);
                // Show a rate dialog if needed.
                RateThisApp.showRateDialogIfNeeded(ReminderMainActivity.this);
            }
        }

        // From Android 12, exact alarms need the user's approval. While that approval is missing,
        // this dialog is shown every time the screen is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //Get alarm manager from application context
            AlarmManager alarmManager = (AlarmManager) ApplicationContextProvider.getContext().getSystemService(Context.ALARM_SERVICE);
            //If it can schedule exact alarm, do nothing
            if(!alarmManager.canScheduleExactAlarms()) {
                //Get uri package from the application with its package name
                Uri uri = Uri.parse("package:" + this.getPackageName());
                //Create alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                //Set extra alarm permission message
                builder.setTitle(R.string.extra_alarm_permission_title);
                builder.setMessage(R.string.extra_alarm_permission_message);
                // The package uri makes the system settings page open on this app's own entry for
                // exact alarms.
                builder.setPositiveButton(R.string.yes_btn, (dialog, which) -> startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri) ));
                builder.setNegativeButton(R.string.no_btn, (dialog, which) -> dialog.dismiss());
                //Create extra alarm dialog
                mExtraAlarmDialog = builder.create();
                // The dialog is kept in a field so that onPause can dismiss it and it does not
                // outlive the activity's window.
                mExtraAlarmDialog.show();
            }
        }

        //If isHideModeEnabled is not enabled
        if (!isHideModeEnabled) {
            //Marshmallow and above version (23)
            //Check if ignore battery optimization for the app is enabled or restricted before showing reminder fix button
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Get power manager service from system service
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                //Get app package name.
                String packageName = getPackageName();
                //Get notification enabled status for the app.
                boolean isNotificationChannelEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                //Check if ignore battery optimization is enabled for a given package name and if it is enabled
                if (powerManager.isIgnoringBatteryOptimizations(packageName) && isNotificationChannelEnabled) { //do nothing as enabled
                    // The card is only hidden when the app is exempt from battery optimization and
                    // notifications are enabled. If either one is missing, the card is shown.
                    mReminderCardView.setVisibility(View.GONE);
                } else { //If it restricted, show the reminder fix button to set for user
                    mReminderCardView.setVisibility(View.VISIBLE);
                }

            } else { //versions below Android 6.0
                //Get notification enabled status for the app.
                boolean isNotificationChannelEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                // Below Android 6.0 there is no battery optimization check, so only the
                // notification setting decides.
                if (isNotificationChannelEnabled) //If notification channel for app is enabled,
                {
                    mReminderCardView.setVisibility(View.GONE);
                } else { //If it is disabled, show the reminder fix button to set for user
                    mReminderCardView.setVisibility(View.VISIBLE);
                }
            }
        }


    }



    /**
     * OnResume method when app resumes
     */
    @Override
    protected void onResume() {
        //Call super method on resuming
        super.onResume();

        //Notification channels are needed for Android 8.0 (API level 26) and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Get default shared preference
            SharedPreferences sharedPrefNotificationChannelID = PreferenceManager.getDefaultSharedPreferences(this);
            //Vibration status get
            boolean mVibrate = sharedPrefNotificationChannelID.getBoolean("vibration_status", false);
            //Get reminder audio, specifically its tone title
            String mReminderSound = sharedPrefNotificationChannelID.getString("notifier_sound", "Silence");
            //Create uri object from given reminder sound path
            Uri mReminderSoundUri = Uri.parse(mReminderSound);
            //Get existing notification channel id ("No_ID" if it has not been created before)
            String mNotificationChannelID = sharedPrefNotificationChannelID.getString("notification_channel_id", "No_ID");
            //If there is no notification channel id created, create a new notification channel id for the notification to be launched
            if (mNotificationChannelID != null && mNotificationChannelID.equals("No_ID")) {
                //Generate universally unique id (UUID)
                mNotificationChannelID = UUID.randomUUID().toString();
                //Save it to the shared preferences
                //Create shared preference editor to be used in saving variables to shared preferences file for preference management of the app
                SharedPreferences.Editor editor = sharedPrefNotificationChannelID.edit();
                // The channel id is made once and stored, so every later resume reuses the same id
                // and the same channel.
                editor.putString("notification_channel_id", mNotificationChannelID);
                editor.apply();
            }

            // Runs on every resume with the current sound and vibration settings. For an id that
            // is already registered, the system keeps the existing sound, vibration and importance
            // and only updates name and description. So these settings take effect only when the
            // id is first created.
            createNotificationChannel(mNotificationChannelID, mReminderSound, mReminderSoundUri, mVibrate);

        }

        //Reload the hidden status of the warning message from preferences
        //Otherwise, set it to false (default value for HIDE_MODE)
        isHideModeEnabled = mPrefs.getBoolean(HIDE_MODE, false);
        // mAdView is null when no connection was found in onCreate.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * initiating floats view for main page
     *
     * @param viewPager view pager where all view pages are displayed under it
     */
    private void setupViewPager(ViewPager viewPager) {
        //Get view pager adapter
        Adapter adapter = new Adapter(getSupportFragmentManager());
        //Add "all reminders" fragments and title of float to the view pager adapter
        adapter.addFragment(new ReminderListFragment(), getResources().getString(R.string.all_tasks));
        //Add "today" fragments and title of float to the view pager adapter
        adapter.addFragment(new ReminderListFragment(), getResources().getString(R.string.today));
        //Add "tomorrow" fragments and title of float to the view pager adapter
        adapter.addFragment(new ReminderListFragment(), getResources().getString(R.string.tomorrow));
        //Add "next days" fragments and title of float to the view pager adapter
        adapter.addFragment(new ReminderListFragment(), getResources().getString(R.string.next_day));
        //Set view pager child elements to it
        viewPager.setAdapter(adapter);
    }

    /**
     * Create a notification channel. We will use for this application, currently only one channel.
     * This will be used to set the notifier status and sound of them in Settings page.
     */
    private void createNotificationChannel(String mNotificationChannelID, String mReminderSound, Uri mReminderSoundUri, boolean mVibrate) {
        //Add if SDK version is Oreo or later versions, as notification channel is needed only for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Get notification channel name string from resources
            String name = getString(R.string.notification_channel_name);
            //Get notification channel description from resources
            String description = getString(R.string.notification_channel_description);

            // Android reads the pattern as alternating off and on times in milliseconds, starting
            // with a wait: 100 off, 200 on, 300 off, 400 on, and so on, 2800 ms in total.
            long[] vibratePattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            // This is a single zero wait with no on time, so nothing vibrates.
            long[] vibrateNoPattern = new long[]{0};

            // High importance lets reminders appear as heads-up notifications.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel;
            channel = new NotificationChannel(mNotificationChannelID, name, importance);
            channel.setDescription(description);
            // Public visibility shows the full notification content on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(mVibrate);

            if(mVibrate) {
                channel.setVibrationPattern(vibratePattern);
            } else {
                channel.setVibrationPattern(vibrateNoPattern);
            }

            // Alarm usage plays the channel sound as an alarm rather than as an ordinary
            // notification.
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();

            // "Silence" is also the default read in onResume when no sound was chosen, and in that
            // case the device's default notification sound is used.
            if(mReminderSound.equals("Silence")) {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
            } else {
                channel.setSound(mReminderSoundUri, attributes);
            }


            // Register the channel with the system.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * When leaving activity, dismiss the dialog and pause ad views
     */
    @Override
    public void onPause() {
        if (mExtraAlarmDialog != null) {
            mExtraAlarmDialog.dismiss();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Destroy activity
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pages follow the order of the addFragment calls: 0 all, 1 today, 2 tomorrow, 3 next days.
     * The stored fragments only set the page count, and getItem builds a new ReminderListFragment
     * from the position instead.
     */
    static class Adapter extends FragmentPagerAdapter {
        //A list array to store fragment instances
        private final List<Fragment> mFragments = new ArrayList<>();
        //A list array to store fragment titles
        private final List<String> mFragmentTitles = new ArrayList<>();

        //Create instance by referencing to constructor of base class
        Adapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        //A function that to add fragments to the opening
        void addFragment(Fragment fragment, String title) {
            //Add fragments and their titles to respective list
            mFragments.add(fragment);
            // Titles are added together with fragments, so a title's index always matches its page
            // position.
            mFragmentTitles.add(title);
        }

        //Get fragments of the view pager adapter
        @Override
        public Fragment getItem(int position) {
            //return the fragment that corresponds to float position
            return ReminderListFragment.newInstance(position);
        }

        //Get number of fragments
        @Override
        public int getCount() {
            return mFragments.size();
        }

        //Get the title of the fragments
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}

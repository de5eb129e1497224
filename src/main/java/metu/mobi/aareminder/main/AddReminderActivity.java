/*
 * Hosts the add/edit reminder screen: onCreate picks the reminder id from the saved state or the
 * launching intent and hands it to AddEditReminderFragment. Unless the user has opted out, it also
 * offers to open the system notification settings when notifications are off. A shared preference
 * under DO_NOT_SHOW_MODE carries that opt-out across launches, and onResume reads it again. When a
 * connection is detected a banner ad is loaded, and the lifecycle methods pause, resume and
 * destroy it behind null checks, because mAdView stays null without a connection.
 */
package metu.mobi.aareminder.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.common.InternetConnectionDetector;
import metu.mobi.aareminder.fragment.AddEditReminderFragment;

public class AddReminderActivity extends AppCompatActivity {

    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";
    private static final String EXTRA_REMINDER_ID = "extraReminderId";
    /**
     * Sentinel for "no id supplied"; it is also the value the fragment receives when neither the
     * saved state nor the intent carries an id.
     */
    private static final int DEFAULT_REMINDER_ID = -1;
    private int mReminderId = DEFAULT_REMINDER_ID;
    private AdView mAdView;
    private SharedPreferences mPrefs;
    public static final String DO_NOT_SHOW_MODE = "DO_NOT_SHOW_MODE";
    private boolean isDoNotShowEnabled;
    private AlertDialog mNotificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_edit);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isDoNotShowEnabled = mPrefs.getBoolean(DO_NOT_SHOW_MODE, false);

        // Set up the ActionBar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set the action bar back button to look like an up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The saved id takes priority over the intent extra, so after a rotation the id kept in
        // onSaveInstanceState is used. The intent is read only while the id is still -1.
        if (savedInstanceState != null) {
            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_REMINDER_ID)) {
            if (mReminderId == DEFAULT_REMINDER_ID) {
                mReminderId = intent.getIntExtra(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            }
        }

        final AddEditReminderFragment addEditReminderFragment = AddEditReminderFragment.newInstance(mReminderId);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the one already in the container, so adding it again would put a second
        // fragment under the same tag.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, addEditReminderFragment, "addEditReminderFragment").commit();
        }

        if (!isDoNotShowEnabled) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            // The prompt appears each time the screen is created while notifications are disabled
            // and the opt-out flag is false.
            if (!notificationsEnabled) {
                final String packageName = getPackageName();
                final Uri uri = Uri.parse("package:" + packageName);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddReminderActivity.this);
                builder.setTitle(R.string.extra_alarm_permission_title)
                        .setMessage(R.string.notification_permission_message)
                        .setPositiveButton(R.string.yes_btn, (dialog, which) -> {
                            Intent intent2 = new Intent();
                            // There are three settings routes by platform level. API 26 and up use
                            // the app notification screen with the standard package extra. API
                            // 21–25 use the same action with the "app_package" and "app_uid"
                            // extras. Older levels open the app details screen through the
                            // package: URI built above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent2.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent2.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent2.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent2.putExtra("app_package", packageName);
                                intent2.putExtra("app_uid", getApplicationInfo().uid);
                            } else {
                                intent2.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                intent2.setData(uri);
                            }
                            startActivity(intent2);
                        })
                        .setNeutralButton(R.string.do_not_show_prompt, (dialog, which) -> {
                            // Sets both the in-memory flag and the stored preference. The flag
                            // covers this instance at once, while apply writes the preference
                            // asynchronously for later launches.
                            isDoNotShowEnabled = true;
                            SharedPreferences.Editor prefEditor = mPrefs.edit();
                            prefEditor.putBoolean(DO_NOT_SHOW_MODE, true);
                            prefEditor.apply();
                            Toast.makeText(getApplicationContext(), R.string.don_not_show_description, Toast.LENGTH_LONG).show();
                        })
                        .setNegativeButton(R.string.no_btn, (dialog, which) -> dialog.dismiss());
                mNotificationDialog = builder.create();
                mNotificationDialog.show();
            }
        }

        // Ads are set up only when a connection is detected; otherwise mAdView stays null and
        // every lifecycle method below skips it.
        InternetConnectionDetector mInternetConnectionDetector = new InternetConnectionDetector(this);
        if (mInternetConnectionDetector.isConnectingToInternet()) {
            // Initialize mobile ads sdk
            MobileAds.initialize(this, initializationStatus -> {
            });
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            // Load an ad into the AdMob banner view.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the reminder id variable on orientation change
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        super.onSaveInstanceState(outState);
    }

    /**
     * This method is called when the up button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Use NavUtils to allow users to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The dialog closes whenever the activity pauses, for example while the user is in the
        // settings screen it launched. It is not shown again until onCreate runs with
        // notifications still off.
        if (mNotificationDialog != null) {
            mNotificationDialog.dismiss();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Read again so that a change to the opt-out preference made while paused is reflected in
        // the field.
        isDoNotShowEnabled = mPrefs.getBoolean(DO_NOT_SHOW_MODE, false);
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
}

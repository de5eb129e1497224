/*
 * Backs up local reminders to the Firebase Realtime Database under the signed-in user's uid, and
 * restores a chosen backup. An auth state listener, attached in onResume and removed in onPause,
 * records the uid or launches the FirebaseUI sign-in flow whose result onSignInResult reports.
 * Export writes the whole local list as one timestamped child. Import lists those children; on a
 * choice it cancels current alarms, reads the backup once, replaces the local table with it and
 * reschedules alarms. Repeating reminders that already passed are moved forward to their next
 * future time.
 */
package metu.mobi.aareminder.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.common.ApplicationContextProvider;
import metu.mobi.aareminder.common.InternetConnectionDetector;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

public class FirebaseBackupActivity extends AppCompatActivity {

    // Firebase instance variables
    private DatabaseReference mRemindersDatabaseReference;
    private FirebaseDatabase mFirebaseDatabase;
    private Toast mToast;
    /**
     * Set by the auth listener to the user's uid, or to "ANONYMOUS" when nobody is signed in.
     * Export and import both build their database path from it.
     */
    private String mUserUid;
    private ProgressBar mProgressBar;
    /**
     * mContext is this activity and is cast back to Activity in the import callback.
     * mReminderContext is the context from ApplicationContextProvider, used for the local database
     * during import and alarm cancellation.
     */
    private Context mContext, mReminderContext;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private AdView mAdView;
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. The contract delivers the sign-in outcome to onSignInResult.
     */
    private final ActivityResultLauncher<Intent> signInLauncher =
            registerForActivityResult(
                    new FirebaseAuthUIActivityResultContract(),
                    this::onSignInResult
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_backup);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
        mContext = FirebaseBackupActivity.this;
        mReminderContext = ApplicationContextProvider.getContext();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();

        Button btnExportFirebaseRealDB = findViewById(R.id.btnExportRealDatabase);
        Button btnImportFirebaseRealDB = findViewById(R.id.btnImportRealDatabase);
        mProgressBar = findViewById(R.id.progress_circular_bar);
        mProgressBar.setVisibility(ProgressBar.INVISIBLE);
        // Firebase calls this listener when it is attached in onResume and again on each sign-in
        // or sign-out. As a result, a signed-out user is sent to the sign-in screen each time the
        // activity resumes.
        mAuthStateListener = firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // User is signed in
                mUserUid = user.getUid();
                showToast(getString(R.string.user_signed_in, user.getDisplayName()));
            } else {
                mUserUid = "ANONYMOUS";
                // Only Google and email sign-in are offered.
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.GoogleBuilder().build(),
                        new AuthUI.IdpConfig.EmailBuilder().build());

                // Create and launch sign-in intent
                Intent signInIntent = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTheme(R.style.AppThemeNew)
                        .build();
                signInLauncher.launch(signInIntent);
            }
        };

        btnExportFirebaseRealDB.setOnClickListener(view -> exportToFirebaseRealTimeDatabase());
        btnImportFirebaseRealDB.setOnClickListener(view -> importFromFirebaseRealTimeDatabase());

        InternetConnectionDetector mInternetConnectionDetector = new InternetConnectionDetector(mContext);
        // Ads load only with a detected connection; otherwise mAdView stays null and the lifecycle
        // methods skip it.
        if (mInternetConnectionDetector.isConnectingToInternet()) {
            // Initialize mobile ads sdk
            MobileAds.initialize(mContext, initializationStatus -> {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.sign_out_menu) {
            // Signing out fires the attached auth listener, which sets the uid to "ANONYMOUS" and
            // launches sign-in again.
            AuthUI.getInstance().signOut(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void exportToFirebaseRealTimeDatabase() {
        // Database helper object
        List<ReminderEntry> reminderEntryArrayList = AppDatabase.getInstance(mContext)
                .reminderDao().loadReminders();
        // The key is "AAReminder_" followed by the local time as year_month_day__hour_minute. Two
        // exports within the same minute therefore share a key, and the second replaces the first.
        String currentDateTime = new SimpleDateFormat("yyyy_MM_dd__HH_mm", Locale.getDefault()).format(new Date());
        String reminderKey = "AAReminder_" + currentDateTime;
        mRemindersDatabaseReference = mFirebaseDatabase.getReference().child(mUserUid);
        // setValue stores the list under the key as a whole, and the success toast is shown as
        // soon as the write is issued.
        mRemindersDatabaseReference.child(reminderKey).setValue(reminderEntryArrayList);
        showToast(getString(R.string.backup_success));
    }

    /**
     * A cancelled flow (null response) or a network failure shows a toast and closes the activity.
     * Any other error only shows a toast and leaves the screen open.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        IdpResponse response = result.getIdpResponse();
        if (result.getResultCode() == RESULT_OK) {
            // Successfully signed in
            showToast(getString(R.string.sign_in));
        } else {
            // Sign in failed. If response is null the user canceled the
            // sign-in flow using the back button. Otherwise check
            // response.getError().getErrorCode() and handle the error.
            if (response == null) {
                showToast(getString(R.string.sign_in_cancelled));
                finish();
                return;
            }
            if (Objects.requireNonNull(response.getError()).getErrorCode() == ErrorCodes.NO_NETWORK) {
                showToast(getString(R.string.no_internet_connection));
                finish();
                return;
            }
            showToast(getString(R.string.unknown_sign_in_error));
        }
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // The listener is detached while paused and reattached in onResume, so the sign-in launch
        // in the listener only happens while the activity is resumed.
        if (mAuthStateListener != null) {
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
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

    private void importFromFirebaseRealTimeDatabase() {
        // Both export and import resolve the node for mUserUid at call time, so they follow
        // whichever user is current when the button is tapped.
        mRemindersDatabaseReference = mFirebaseDatabase.getReference().child(mUserUid);
        // Only the child keys (backup names) under the user's node are collected here; the backup
        // contents are read later by basicQueryValueListener. The node is read once per tap, so
        // later changes under it don't list the backups again.
        mRemindersDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> backupList = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    backupList.add(child.getKey());
                }
                // The read completes asynchronously and the activity may already be finishing by
                // then, so a dialog is built only while it isn't.
                if (!((Activity) mContext).isFinishing()) {
                    if (backupList.size() > 0) {
                        View dialogView = View.inflate(mContext, R.layout.reminder_list_backup_file, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                        alertDialogBuilder.setView(dialogView);
                        alertDialogBuilder.setTitle(R.string.select_file)
                                .setIcon(R.mipmap.ic_launcher);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // Reverse text order puts the most recent export first, because the key's
                        // fixed-width time fields run from year down to minute. Keys in any other
                        // form simply sort as text.
                        Collections.sort(backupList, Collections.reverseOrder());
                        ListView lvBackup = dialogView.findViewById(R.id.lv_backup);
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, backupList);
                        lvBackup.setAdapter(arrayAdapter);
                        lvBackup.setOnItemClickListener((parent, view, position, id) -> {
                            alertDialog.dismiss();
                            mProgressBar.setVisibility(ProgressBar.VISIBLE);
                            // Alarms for the current local reminders are cancelled here, before
                            // the read starts. basicQueryValueListener deletes those rows, and
                            // cancelOldDBAlarms finds the ids by reading them.
                            cancelOldDBAlarms();
                            String reminderKey = backupList.get(position);
                            basicQueryValueListener(reminderKey);
                        });
                        alertDialog.show();
                    } else {
                        // An empty user node, with no backups at all, gets a plain message dialog
                        // instead of a list.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                        alertDialogBuilder.setTitle(R.string.import_data)
                                .setIcon(R.mipmap.ic_launcher);
                        alertDialogBuilder.setMessage(R.string.backup_empty);
                        alertDialogBuilder.show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The Firebase error code is appended to the read-failure text.
                showToast(getString(R.string.firebase_read_fail) + databaseError.getCode());
            }
        });

    }

    /**
     * rightNow is taken once, before the read, so every entry is compared against the same moment.
     * The shared Calendar c is reset to each future reminder's time before being passed to
     * setReminder.
     */
    public void basicQueryValueListener(String reminderKey) {
        final Calendar c = Calendar.getInstance();
        final long rightNow = c.getTimeInMillis();
        final AppDatabase mDatabase = AppDatabase.getInstance(mReminderContext);
        // The chosen backup is read once, so later changes to it don't restore it again.
        mRemindersDatabaseReference.child(reminderKey).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Ensure database is empty before import
                mDatabase.reminderDao().deleteAll();
                // Each child is one element of the exported list, turned back into a
                // ReminderEntry. Its id, text, interval, status and time are read from that object
                // after it is inserted.
                for (DataSnapshot reminder : dataSnapshot.getChildren()) {
                    final ReminderEntry reminderEntry = reminder.getValue(ReminderEntry.class);
                    mDatabase.reminderDao().insertReminder(reminderEntry);
                    final long _id = Objects.requireNonNull(reminderEntry).get_id();
                    final String reminderTitle = reminderEntry.getTitle();
                    final String reminderBody = reminderEntry.getBody();
                    final int repeatInterval = reminderEntry.getRepeat_interval();
                    final int alarmStatus = reminderEntry.getAlarm_status();
                    long reminderDateTime = reminderEntry.getReminder_date_time();
                    // Statuses 2 and 3 are scheduled even when their time has passed, by rolling
                    // it forward. Statuses 1 and 4 are scheduled only when still in the future,
                    // and are otherwise set to status 0. Any other status gets neither an alarm
                    // nor an update.
                    switch (alarmStatus) {
                        case 2:
                        case 3:
                            if (reminderDateTime > rightNow) {
                                c.setTime(new java.sql.Date(reminderDateTime));
                                ReminderManager reminderManager = new ReminderManager();
                                reminderManager.setReminder(_id, c, reminderTitle, reminderBody, repeatInterval, alarmStatus);
                            } else {
                                // If reminder is shifted, shift reminder date and time for upcoming time
                                final Calendar c2 = Calendar.getInstance();
                                // Worked example: interval code 9 adds one hour per pass, so a
                                // reminder 2.5 hours overdue goes through the loop three times and
                                // ends 0.5 hours after rightNow. If the stored time equals
                                // rightNow exactly, the loop body never runs and c2 keeps the time
                                // from Calendar.getInstance().
                                while (reminderDateTime < rightNow) {
                                    c2.setTime(new java.sql.Date(reminderDateTime));
                                    // Advance by the stored repeat interval code
                                    switch (repeatInterval) {
                                        case 1:
                                            c2.add(Calendar.MINUTE, 1);
                                            break;
                                        case 2:
                                            c2.add(Calendar.MINUTE, 2);
                                            break;
                                        case 3:
                                            c2.add(Calendar.MINUTE, 3);
                                            break;
                                        case 4:
                                            c2.add(Calendar.MINUTE, 4);
                                            break;
                                        case 5:
                                            c2.add(Calendar.MINUTE, 5);
                                            break;
                                        case 6:
                                            c2.add(Calendar.MINUTE, 10);
                                            break;
                                        case 7:
                                            c2.add(Calendar.MINUTE, 15);
                                            break;
                                        case 8:
                                            c2.add(Calendar.MINUTE, 30);
                                            break;
                                        case 9:
                                            c2.add(Calendar.HOUR_OF_DAY, 1);
                                            break;
                                        case 10:
                                            c2.add(Calendar.HOUR_OF_DAY, 2);
                                            break;
                                        case 16:
                                            c2.add(Calendar.HOUR_OF_DAY, 3);
                                            break;
                                        case 17:
                                            c2.add(Calendar.HOUR_OF_DAY, 4);
                                            break;
                                        case 18:
                                            c2.add(Calendar.HOUR_OF_DAY, 5);
                                            break;
                                        case 19:
                                            c2.add(Calendar.HOUR_OF_DAY, 6);
                                            break;
                                        case 25:
                                            c2.add(Calendar.HOUR_OF_DAY, 8);
                                            break;
                                        case 26:
                                            c2.add(Calendar.HOUR_OF_DAY, 12);
                                            break;
                                        case 11:
                                            c2.add(Calendar.DAY_OF_YEAR, 1);
                                            break;
                                        case 20:
                                            c2.add(Calendar.DAY_OF_YEAR, 2);
                                            break;
                                        case 21:
                                            c2.add(Calendar.DAY_OF_YEAR, 3);
                                            break;
                                        case 22:
                                            c2.add(Calendar.DAY_OF_YEAR, 4);
                                            break;
                                        case 23:
                                            c2.add(Calendar.DAY_OF_YEAR, 5);
                                            break;
                                        case 24:
                                            c2.add(Calendar.DAY_OF_YEAR, 6);
                                            break;
                                        case 12:
                                            c2.add(Calendar.WEEK_OF_YEAR, 1);
                                            break;
                                        case 13:
                                            c2.add(Calendar.WEEK_OF_YEAR, 2);
                                            break;
                                        case 14:
                                            c2.add(Calendar.MONTH, 1);
                                            break;
                                        case 15:
                                            c2.add(Calendar.YEAR, 1);
                                            break;
                                    }
                                    // Feeding the advanced time back into the loop test is what
                                    // ends the loop; c2 is set from that time again at the top of
                                    // each pass.
                                    reminderDateTime = c2.getTimeInMillis();
                                }
                                // Update passed reminder time in case of missed reminder was exists.
                                mDatabase.reminderDao().updateReminder_DateTime((int) _id, reminderDateTime);
                                // At this point c2 holds the final rolled-forward time, the same
                                // value just stored in the row.
                                ReminderManager reminderManager = new ReminderManager();
                                reminderManager.setReminder(_id, c2, reminderTitle, reminderBody, repeatInterval, alarmStatus);
                            }
                            break;
                        case 1:
                        case 4:
                            if (reminderDateTime > rightNow) {
                                c.setTime(new java.sql.Date(reminderDateTime));
                                ReminderManager reminderManager = new ReminderManager();
                                reminderManager.setReminder(_id, c, reminderTitle, reminderBody, repeatInterval, alarmStatus);
                            } else {
                                // If reminder is passed, turn off alarm status
                                mDatabase.reminderDao().updateReminder_AlarmStatus((int) _id, 0);
                            }
                            break;
                    }
                }
                // Reached after every child has been processed; this is where the progress bar
                // shown on selection is hidden again.
                showToast(getString(R.string.import_success));
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Shows the localized message of the exception built from the database error.
                showToast(databaseError.toException().getLocalizedMessage());
            }
        });
    }

    // Cancels old database's alarms
    private void cancelOldDBAlarms() {
        // Database set and reference
        List<ReminderEntry> reminderEntryArrayList = AppDatabase.getInstance(mReminderContext)
                .reminderDao().loadReminders();
        int number = reminderEntryArrayList.size();
        for (int i = 0; i < number; i++) {
            ReminderEntry reminderEntry = reminderEntryArrayList.get(i);
            final long _id = reminderEntry.get_id();
            final int alarmStatus = reminderEntry.getAlarm_status();
            // An alarm is cancelled by id through ReminderManager only for entries with a nonzero
            // alarm status; entries with status 0 are skipped.
            if (alarmStatus != 0) {
                ReminderManager reminderManager = new ReminderManager();
                reminderManager.cancelTimeAlarm(_id);
            }
        }
    }

    // Shows a custom centered toast, replacing any previous one
    private void showToast(String message) {
        // Cancelling the previous toast lets a new message replace it at once instead of waiting
        // behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        // A toast with a custom view, centered on screen and shown for the long duration.
        mToast = new Toast(mContext);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

}

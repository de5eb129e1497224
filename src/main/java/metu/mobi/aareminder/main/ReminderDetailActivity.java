package metu.mobi.aareminder.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.common.InternetConnectionDetector;
import metu.mobi.aareminder.fragment.ReminderDetailFragment;

/**
 * ReminderDetailActivity.java
 * Class that represents add or edit reminder screen
 *
 */
public class ReminderDetailActivity extends AppCompatActivity {

    //Constant for default reminder id to be used when not in update mode
    private static final int DEFAULT_REMINDER_ID = -1;

    //Default reminder view type id, used when no view type id is passed with the intent
    private static final int DEFAULT_REMINDER_VIEW_TYPE_ID = -1;

    //An extra for reminder id to be received when fragment's new instance is triggered
    public static final String EXTRA_REMINDER_ID = "extraReminderId";

    //An extra for view type id to be received when fragment's new instance is triggered
    public static final String EXTRA_REMINDER_VIEW_TYPE_ID = "extraReminderViewTypeId";

    //Instance reminder id
    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";

    //mReminderId variable to store current task's id and it is -1 when it is default (when adding a new reminder)
    private int mReminderId = DEFAULT_REMINDER_ID;
    //Variable for reminder view type id passed to the fragment
    private int mReminderViewTypeId = DEFAULT_REMINDER_VIEW_TYPE_ID;

    //A variable for ad banner view
    private AdView mAdView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Set the corresponding layout resource file that defines add/edit reminder screen UI
        setContentView(R.layout.activity_reminder_edit);

        //Restore the current task id from the saved state, if there is one
        if(savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_REMINDER_ID))
        {
            // A saved id wins over the intent extra below, so after recreation the activity keeps
            // the reminder it was already showing.
            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
        }


        Intent intent = getIntent();
        if(intent != null && intent.hasExtra(EXTRA_REMINDER_ID)) {
            // The intent id is only read when nothing was restored, which leaves a saved id in
            // place.
            if (mReminderId == DEFAULT_REMINDER_ID) {
                //Get reminder id extra (it is default (-1) for task add) from intent
                mReminderId = intent.getIntExtra(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            }
        }


        if(intent != null && intent.hasExtra(EXTRA_REMINDER_VIEW_TYPE_ID))
        {
            // The view type id is never put in the saved state, so it is always the default here
            // and the intent value applies on every creation.
            if(mReminderViewTypeId == DEFAULT_REMINDER_VIEW_TYPE_ID)
            {
                //Get the reminder view type id extra from intent
                mReminderViewTypeId = intent.getIntExtra(EXTRA_REMINDER_VIEW_TYPE_ID, DEFAULT_REMINDER_VIEW_TYPE_ID);
            }
        }

        //Create a reminder fragment instance with arguments reminder id as selected reminder to be edited and reminder view type id
        ReminderDetailFragment reminderDetailFragment = ReminderDetailFragment.newInstance(mReminderId, mReminderViewTypeId);

        //If it is not a recreation from saved state, then add the reminder fragment to the container layout
        if(savedInstanceState == null) {
            // On recreation the fragment manager restores the earlier fragment by itself, and
            // adding it again would put a second fragment in the container. In that case the new
            // instance built above is not used.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, reminderDetailFragment, "addEditReminderFragment")
                    .commit();
        }

        InternetConnectionDetector cd = new InternetConnectionDetector(this);
        //Check for Internet connection
        if (cd.isConnectingToInternet()) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

            // Without a connection the banner is never set up and mAdView stays null, which is why
            // the lifecycle methods below check for null.
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            //Create ad request
            AdRequest adRequest = new AdRequest.Builder().build();
            //Load the ad banner
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * onSaveInstanceState: Called prior system might to kill the activity
     * @param outState Bundle that stores data of current state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save current task id
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        super.onSaveInstanceState(outState);
    }


    /**
     * When leaving activity, pause ad views
     */
    @Override
    public void onPause() {
        // The ad is paused before the activity pauses, and it is resumed only after the activity
        // has resumed.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Resume ad views if exist
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Destroy activity
     */
    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down. This is skipped when no ad was set
        // up.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}

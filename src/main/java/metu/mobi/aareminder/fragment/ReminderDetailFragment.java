/*
 * Shows one stored reminder in detail and lets the user play its recorded audio, open its photo,
 * share, edit, delete or cancel it. When opened with view type 1, it also prompts the user to
 * cancel or snooze it. onCreate resolves the reminder id (saved state first, then arguments) and
 * registers a one-shot observer on the view model's reminder, and onCreateView reads the display
 * preferences, bumps the stored ad counter and binds the views. When the reminder arrives,
 * populateUI fills those views and may open a dialog, while the MediaPlayer is created in
 * onResume, paused in onPause and released in onDestroy, and shared by the play toggle, seek bar
 * and progress updater through one Handler. Dialog actions cancel the alarm through
 * ReminderManager, then write status changes on the disk I/O executor and send a widget refresh
 * broadcast.
 */
package metu.mobi.aareminder.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.common.InternetConnectionDetector;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.AddReminderActivity;
import metu.mobi.aareminder.main.AddReminderViewModel;
import metu.mobi.aareminder.main.AddReminderViewModelFactory;
import metu.mobi.aareminder.main.AppExecutors;
import metu.mobi.aareminder.photo.PhotoViewActivity;
import metu.mobi.aareminder.widget.ReminderWidgetProvider;

public class ReminderDetailFragment extends Fragment {
  /**
   * Argument key for the reminder id; the same key is reused as the Intent extra when the edit
   * buttons open AddReminderActivity.
   */
  private static final String EXTRA_REMINDER_ID = "extraReminderId";
  private static final String EXTRA_REMINDER_VIEW_TYPE_ID = "extraReminderViewTypeId";
  public static final String DEFAULT_FRAGMENT_TAG = "addEditReminderFragment";
  /**
   * Key under which onSaveInstanceState stores the id; onCreate reads it before the fragment
   * arguments, so a restored id wins.
   */
  private static final String INSTANCE_REMINDER_ID = "instanceReminderId";
  /**
   * Sentinel for "id not resolved yet": onCreate only falls back to the argument while mReminderId
   * still equals it.
   */
  private static final int DEFAULT_REMINDER_ID = -1;
  private static final int DEFAULT_REMINDER_VIEW_TYPE_ID = -1;
  /**
   * Twelve-hour pattern with an AM/PM marker, used when mTimeFormat is false.
   */
  private static final String TIME_FORMAT = "hh:mm a";
  /**
   * The kk pattern counts hours 1 to 24 and is picked when mTimeFormat is true, which is the
   * preference default.
   */
  private static final String TIME_FORMAT_Military = "kk:mm";
  /**
   * The date_format preference picks a pattern: "2" selects DATE_FORMAT_TWO, "3" selects
   * DATE_FORMAT_THREE, and any other value, including the empty default, selects this one.
   */
  private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
  private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
  private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
  private TextView mTitleText;
  private TextView mBodyText;
  private TextView mDateTimeText;
  private TextView mRepeatIntervalText;
  private CardView view_audiocapture_layout;
  private ImageView mBackdropImage;
  private AppDatabase mDb;
  private String mTitle;
  private String mBody;
  private String mDateTime;
  private String mDateFormat;
  private int mReminderId = DEFAULT_REMINDER_ID;
  private int mReminderViewTypeId = DEFAULT_REMINDER_VIEW_TYPE_ID;
  private boolean mTimeFormat;
  /**
   * Kept as the raw preference string and parsed with Float.parseFloat wherever a view size is
   * set.
   */
  private String mTextSize;
  private float mSubtitleSize;
  private Context mContext;
  private CollapsingToolbarLayout collapsingToolbarLayout;
  /**
   * Last reminder delivered by the observer; the delete dialog removes exactly this object from
   * the database.
   */
  private ReminderEntry reminderforDelete;
  private MediaPlayer mediaPlayer;
  private SeekBar progressSeekBar;
  private ToggleButton playPauseButton;
  /**
   * Snooze length in minutes, parsed from the snooze_duration preference string.
   */
  private int snooze_duration;
  private Handler handler;
  private AlertDialog alert;
  private AlertDialog alert_two;
  private AlertDialog alert_three;
  /**
   * Running count of detail screens opened, persisted under prefAdCounter and checked when an ad
   * finishes loading.
   */
  private int adCounter = 1;
  /**
   * Snooze target time with seconds cleared, built only when the snooze dialog is shown and handed
   * to ReminderManager.
   */
  private Calendar mCalendar;
  private String[] repeat_string_array;
  private View rootView;
  private InterstitialAd mInterstitialAd;
  private int mRemainder = 0;

  //newInstance constructor for creating fragment with arguments
  public static ReminderDetailFragment newInstance(int reminderId, int reminderViewTypeId) {
    // The id and view type travel in the arguments Bundle, so they are available again when the
    // system re-creates the fragment.
    ReminderDetailFragment fragmentReminderDescription = new ReminderDetailFragment();
    Bundle args = new Bundle();
    args.putInt(EXTRA_REMINDER_ID, reminderId);
    args.putInt(EXTRA_REMINDER_VIEW_TYPE_ID, reminderViewTypeId);
    fragmentReminderDescription.setArguments(args);
    return fragmentReminderDescription;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize member variable for the data base
    mContext = getActivity();
    // The database is needed before the view model factory is built below, which is why it is set
    // in onCreate.
    mDb = AppDatabase.getInstance(mContext);

    if (savedInstanceState != null) {
      // Only the id is saved across re-creation; the view type is always read back from the
      // arguments.
      mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
    }

    // Read the reminder id and view type from the fragment arguments
    Bundle args = getArguments();
    // Without arguments no view model is created and nothing ever calls populateUI, so the views
    // stay empty.
    if (args != null) {
      // populate the UI
      if (mReminderId == DEFAULT_REMINDER_ID) {
        // populate the variable from extra
        mReminderId = args.getInt(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
      }
      //  AddReminderViewModelFactory to populate the views
      AddReminderViewModelFactory factory = new AddReminderViewModelFactory(mDb, mReminderId);
      //  AddReminderViewModel using ViewModelProviders
      final AddReminderViewModel viewModel
          = ViewModelProviders.of((FragmentActivity) getActivity(), factory)
          .get(AddReminderViewModel.class);

      //  Observe the Reminder Data and  Perform action when the Reminder changes
      viewModel.getReminder().observe((LifecycleOwner) getActivity(), new Observer<ReminderEntry>() {
        @Override
        public void onChanged(@Nullable ReminderEntry reminderEntry) {
          // Removing the observer on the first callback means populateUI runs once per creation;
          // later database writes such as status or snooze updates do not redraw the views or
          // reopen the prompts.
          viewModel.getReminder().removeObserver(this);
          populateUI(reminderEntry);
          reminderforDelete = reminderEntry;
        }
      });

      // Unlike the id, this is read after the observer is registered, so a reminder delivered
      // synchronously at registration would see the default view type of -1 and skip the prompts.
      if (mReminderViewTypeId == DEFAULT_REMINDER_VIEW_TYPE_ID) {
        // populate the variable from extra
        mReminderViewTypeId = args.getInt(EXTRA_REMINDER_VIEW_TYPE_ID, DEFAULT_REMINDER_VIEW_TYPE_ID);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_reminder_detail, container
        , false);

    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    // Toolbar navigation is routed to the activity's back handling, which leaves the detail
    // screen.
    toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

    // Animate the appearance of the root view.
    int animDuration = getResources().getInteger(R.integer.detail_desc_slide_duration);
    // Slide transitions exist only from Lollipop, so older devices open without the enter
    // animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      (getActivity()).getWindow().setEnterTransition(
          new Slide(Gravity.BOTTOM)
              .addTarget(R.id.reminder_details)
              .setInterpolator(
                  AnimationUtils.loadInterpolator(getActivity(),
                      android.R.interpolator.linear_out_slow_in))
              .setDuration(animDuration));
    }

    collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar);
    AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      // isShow tracks whether the real title is currently set, so the blank title is written only
      // once per expand.
      boolean isShow = true;
      int scrollRange = -1;
      private final String mTitle = getString(R.string.reminder_detail_activity_name);

      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //Initialize the size of the scroll
        if (scrollRange == -1) {
          // The scroll range is read lazily on the first offset callback, when the layout has been
          // measured, and then cached.
          scrollRange = appBarLayout.getTotalScrollRange();
        }
        //Check if the view is collapsed
        if (scrollRange + verticalOffset == 0) {
          // Fully collapsed means the offset equals minus the range, e.g. range 300 and offset
          // -300 give 0, so the title appears only at full collapse.
          collapsingToolbarLayout.setTitle(mTitle); // Show the title for the ReminderDetail
          isShow = true;
        } else if (isShow) {
          // A single space is used rather than an empty string to blank the title while expanded.
          collapsingToolbarLayout.setTitle(" ");// collapse if no title
          isShow = false;
        }
      }
    });

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    // The text size defaults to "18", and the subtitle size below is four less, so the labels use
    // 14 by default.
    mTextSize = prefs.getString(getString(R.string.pref_text_size_key), "18");
    mTimeFormat = prefs.getBoolean("time_format", true);
    mDateFormat = prefs.getString("date_format", "");
    // Integer.parseInt turns the string preference into minutes; the default "5" gives a
    // five-minute snooze.
    snooze_duration = Integer.parseInt(Objects.requireNonNull(prefs.getString("snooze_duration", "5")));
    Resources res = getResources();
    repeat_string_array = res.getStringArray(R.array.repeat_intervals);
    // Labels are drawn four units smaller than the values, e.g. a preference of "20" gives 16.
    mSubtitleSize = Float.parseFloat(mTextSize) - 4;
    //For ads Count
    adCounter = prefs.getInt("prefAdCounter", 1);
    SharedPreferences.Editor editor = prefs.edit();
    // The pre-increment makes both the field and the stored value one above what was read, so
    // every opening of this screen advances the count by exactly one: stored 19 becomes 20.
    editor.putInt("prefAdCounter", ++adCounter);
    editor.apply();

    initViews();
    InternetConnectionDetector cd = new InternetConnectionDetector(mContext);
    // The ad is only requested when a connection is detected; without one mInterstitialAd stays
    // null and showInterstitialAds does nothing.
    if (cd.isConnectingToInternet()) {
      loadAd(); // load the interstitial ad
    }

    return rootView;
  }

  public void loadAd() {
    //  Load the Interstitial Ads to show
    String adUnitId = getString(R.string.interstitial_ad_unit_id);

    AdRequest adRequest = new AdRequest.Builder().build();
    InterstitialAd.load(mContext, adUnitId, adRequest,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            mInterstitialAd = interstitialAd;
            // An ad is shown only on every twentieth opening, e.g. adCounter 20 gives remainder 0
            // and shows it, while 21 only keeps the loaded ad.
            mRemainder = adCounter % 20;
            if (mRemainder == 0) {
              showInterstitialAds();
            }
            // The callback is attached after show() has been called, so it is in place before the
            // ad can be dismissed, which happens on a later user action.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                mInterstitialAd = null;
                // This increment only changes the in-memory count; the stored value was already
                // written in onCreateView.
                adCounter++;
              }

              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                mInterstitialAd = null;
              }

              @Override
              public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
              }
            });
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error
            mInterstitialAd = null;
          }
        });
  }

  private void showInterstitialAds() {
    if (mInterstitialAd != null) {
      // Showing needs the host activity, and a null ad (not loaded, failed or already shown) is
      // silently skipped.
      mInterstitialAd.show(getActivity());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    //Create the media player; after a pause the loaded one is kept
    if (mediaPlayer == null) {
      // A player released in onDestroy was set to null there, so a fresh instance is created on
      // the next resume.
      mediaPlayer = new MediaPlayer();
    }
  }

  @Override
  public void onPause() {
    //Pause the media player; it is released in onDestroy
    if (mediaPlayer != null) {
      // Pending progress updates are removed, so the updater never runs while the screen is
      // paused.
      handler.removeCallbacks(updater);
      // Unchecking the toggle fires playPauseButtonListener, which pauses playback, so the audio
      // stops together with the progress updates.
      playPauseButton.setChecked(false);
    }
    // Dismiss any open dialogs
    if (alert != null) {
      alert.dismiss();
    }

    if (alert_two != null) {
      alert_two.dismiss();
    }

    if (alert_three != null) {
      alert_three.dismiss();
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    //Stop and release the media player
    if (mediaPlayer != null) {
      // The player is stopped and released before the reference is cleared, freeing its native
      // resources; nulling it lets onResume and onPause tell that it is gone.
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Save the reminderId variable if activity is rotated (orientation changed)
    outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
    // Only the id is written; the view type comes from the arguments again.
    super.onSaveInstanceState(outState);
  }

  private void initViews() {
    // Title text view
    mTitleText = rootView.findViewById(R.id.title_txt);
    // Each value view gets the preference size, while its label gets the smaller subtitle size.
    mTitleText.setTextSize(Float.parseFloat(mTextSize));
    TextView mTitleTextLabel = rootView.findViewById(R.id.title_txt_label);
    mTitleTextLabel.setTextSize(mSubtitleSize);

    // Body text view
    mBodyText = rootView.findViewById(R.id.body_txt);
    mBodyText.setTextSize(Float.parseFloat(mTextSize));
    TextView mBodyTextLabel = rootView.findViewById(R.id.body_txt_label);
    mBodyTextLabel.setTextSize(mSubtitleSize);

    // Date Time text view
    mDateTimeText = rootView.findViewById(R.id.reminder_date_time_txt);
    mDateTimeText.setTextSize(Float.parseFloat(mTextSize));
    TextView mDateTimeTextLabel = rootView.findViewById(R.id.reminder_date_time_txt_label);
    mDateTimeTextLabel.setTextSize(mSubtitleSize);

    // mRepeat Interval text view
    mRepeatIntervalText = rootView.findViewById(R.id.mRepeatInterval_txt);
    mRepeatIntervalText.setTextSize(Float.parseFloat(mTextSize));
    TextView mRepeatIntervalTextLabel = rootView.findViewById(R.id.mRepeatInterval_txt_label);
    mRepeatIntervalTextLabel.setTextSize(mSubtitleSize);

    // mBackdropImage for Photo ID
    mBackdropImage = rootView.findViewById(R.id.backdrop);

    // View captured audio
    view_audiocapture_layout = rootView.findViewById(R.id.view_audiocapture_layout);
    // The Handler binds to the looper of the thread running onCreateView, so the updater posts
    // back to the UI thread.
    handler = new Handler();
    progressSeekBar = rootView.findViewById(R.id.progressSeekBar);
    // Seek-bar moves are forwarded to the player only when they come from the user, so the
    // updater's own setProgress calls do not cause seeks.
    progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
    playPauseButton = rootView.findViewById(R.id.playPauseButton);
    playPauseButton.setOnCheckedChangeListener(playPauseButtonListener);

    // Delete Reminder floating action button
    FloatingActionButton delete_button = rootView.findViewById(R.id.delete_button);
    delete_button.setOnClickListener(v -> deleteReminder());

    // Close Reminder floating action button
    FloatingActionButton cancel_button = rootView.findViewById(R.id.cancel_alarm_button);
    cancel_button.setOnClickListener(v -> justCancelReminder());

    // Edit Reminder floating action onClick Edit button
    FloatingActionButton edit_button = rootView.findViewById(R.id.edit_button);
    edit_button.setOnClickListener(v -> {
      Intent intent = new Intent(getActivity(), AddReminderActivity.class);
      intent.putExtra(EXTRA_REMINDER_ID, mReminderId);
      startActivity(intent);
      // Finishing the detail activity means the editor returns to whatever was below it, not to
      // this screen.
      getActivity().finish();
    });

    // Share Reminder floating action button
    FloatingActionButton share_button = rootView.findViewById(R.id.share_button);
    share_button.setOnClickListener(v -> {
      // Title, body and formatted date-time are joined with newlines using the values populateUI
      // last stored.
      String shareBody = mTitle + "\n" + mBody + "\n" + mDateTime;
      Intent sharingIntent = new Intent();
      sharingIntent.setAction(Intent.ACTION_SEND);
      sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
      sharingIntent.setType("text/plain");
      startActivity(Intent.createChooser(sharingIntent,
          getResources().getText(R.string.reminder_send_to)));
    });
  }

  private void deleteReminder() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(R.string.confirmTitle);
    builder.setMessage(R.string.confirmMessage);
    builder.setPositiveButton(R.string.delete_btn, (dialog, which) -> {
      // The alarm is cancelled on the UI thread before the database delete is queued, so it cannot
      // fire for a removed row.
      cancelReminder();
      AppExecutors.getInstance().diskIO().execute(() -> {
        // The delete, widget refresh and finish all run on the disk I/O executor, in that order.
        // No reminder is loaded when none has this id.
        if (reminderforDelete != null) {
          mDb.reminderDao().deleteReminder(reminderforDelete);
        }
        ReminderWidgetProvider.sendRefreshBroadcast(mContext);
        // Finishing happens only after the delete and the widget refresh have been queued on the
        // executor.
        getActivity().finish();
      });
    });
    builder.setNegativeButton(R.string.cancel_btn, (dialog, which) -> dialog.dismiss());
    // Start the alert dialog
    alert = builder.create();
    alert.show();
  }

  private void justCancelReminder() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(R.string.confirm_Title);
    builder.setMessage(R.string.confirm_Message_New);
    builder.setPositiveButton(R.string.yes_btn, (dialog, which) -> {
      cancelReminder();
      // The status is written by id, so this works before the reminder has been delivered too.
      AppExecutors.getInstance().diskIO().execute(() -> {
        // Status 0 is the same value the view-type-1 cancel prompt writes, and 0 is also the
        // status that brings up the snooze prompt.
        mDb.reminderDao().updateReminder_AlarmStatus(mReminderId, 0);
        ReminderWidgetProvider.sendRefreshBroadcast(mContext);
      });
    });
    builder.setNegativeButton(R.string.no_btn, (dialog, which) -> dialog.dismiss());
    // Start the alert dialog
    alert = builder.create();
    alert.show();
  }

  /**
   * Fills the views with the reminder data
   *
   * @param reminder ReminderEntry object with reminder data to populate the UI
   */
  private void populateUI(final ReminderEntry reminder) {
    // A null entry leaves every view as inflated, and no dialog is shown.
    if (reminder == null) {
      return;
    }
    //Variables for title, body, date-time and photo
    mTitle = reminder.getTitle();
    mBody = reminder.getBody();
    mTitleText.setText(mTitle);
    mBodyText.setText(mBody);
    //Align Repeat interval position
    int convertedPosition = convertSavedPositionToView(reminder.getRepeat_interval());
    // The stored repeat interval is remapped first, because the saved position and the label array
    // order differ from 11 upward.
    mRepeatIntervalText.setText(repeat_string_array[convertedPosition]);

    final String photo_path = reminder.getPhoto_path();
    // An empty path is treated the same as a missing one and shows the default drawable.
    if (photo_path != null && photo_path.length() > 0) {
      File photo = new File(photo_path);
      // The same drawable is used as placeholder and error image, so an unreadable photo file
      // still shows a picture.
      Picasso.get().load(photo).placeholder(R.drawable.ic_reminder_6).error(R.drawable.ic_reminder_6).
          into(mBackdropImage);
    } else {
      //Display default photo if no photo was saved
      Picasso.get().load(R.drawable.ic_reminder_6).into(mBackdropImage);
    }
    //Open photo in a different activity full screen
    mBackdropImage.setOnClickListener(view -> {
      Intent openphoto = new Intent(mContext, PhotoViewActivity.class);
      // The path is passed unchanged, so PhotoViewActivity receives null or empty when no photo
      // was saved.
      openphoto.putExtra("filePath", photo_path);
      startActivity(openphoto);
    });

    Calendar c = Calendar.getInstance();
    // The reminder time is stored as epoch milliseconds and formatted in the device's default time
    // zone and locale.
    long milliseconds = reminder.getReminder_date_time();
    Date date = new Date(milliseconds);
    c.setTime(date);
    // Timeformat pattern
    SimpleDateFormat formatTime = (mTimeFormat) ? new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault()) :
        new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
    // With the 24-hour pattern, 2:05 in the afternoon prints as 14:05; with the 12-hour pattern it
    // prints as 02:05 PM.
    String timePeriod = formatTime.format(c.getTime());
    //Dateformat pattern if set in the preference
    switch (mDateFormat) {
      // Cases compare the preference string itself, so the values must be "2" or "3" exactly, not
      // integers.
      case "2": {
        SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault());
        mDateTime = formatDate.format(c.getTime());
        break;
      }
      case "3": {
        SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault());
        mDateTime = formatDate.format(c.getTime());
        break;
      }
      default: {
        SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
        mDateTime = formatDate.format(c.getTime());
        break;
      }
    }
    //Display date and time
    mDateTime += "  " + timePeriod;
    // The date and time are separated by two spaces, and the combined string is also what the
    // share button sends.
    mDateTimeText.setText(mDateTime);

    //Retrieve the audio if available and play with mediaplayer
    String audio_path = reminder.getRecorded_sound_path();
    if (audio_path != null && audio_path.length() > 0) {
      view_audiocapture_layout.setVisibility(View.VISIBLE);
      try {
        // When the audio cannot be loaded, the audio card is hidden again.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(audio_path);
        mediaPlayer.prepare();
        // The seek bar's maximum is the clip length in milliseconds, matching the units of
        // getCurrentPosition in the updater.
        progressSeekBar.setMax(mediaPlayer.getDuration());
        progressSeekBar.setProgress(0);
        // On completion the toggle is unchecked, which pauses playback, and the position is
        // rewound so the next play starts from the beginning.
        mediaPlayer.setOnCompletionListener(mp -> {
          playPauseButton.setChecked(false);
          mp.seekTo(0);
        });
      } catch (Exception e) {
        view_audiocapture_layout.setVisibility(View.GONE);
      }
    }
    //Get reminder status
    int alarm_status = reminder.getAlarm_status();
    //Only when the detail view was opened with view type 1
    if (mReminderViewTypeId == 1) {
      //Alarm status 2 or 3: offer to cancel the reminder
      if (alarm_status == 2 || alarm_status == 3) {
        //Show dialog if reminder to cancel reminder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.confirm_Title);
        builder.setMessage(R.string.confirm_Message);
        builder.setIcon(R.drawable.ic_alarm_clock);
        builder.setPositiveButton(R.string.yes_btn, (dialog, which) -> {
          // The alarm is cancelled immediately, while the status write to 0 and the widget refresh
          // run later on the executor.
          cancelReminder();
          AppExecutors.getInstance().diskIO().execute(() -> {
            mDb.reminderDao().updateReminder_AlarmStatus(mReminderId, 0);
            ReminderWidgetProvider.sendRefreshBroadcast(mContext);
          });
        });
        // Dismissing with No leaves both the alarm and the stored status unchanged.
        builder.setNegativeButton(R.string.no_btn, (dialog, which) -> dialog.cancel());
        // Start the alert dialog
        alert_two = builder.create();
        alert_two.show();
      }

      if (alarm_status == 0) {
        //Snooze the reminder for a set time in preference.
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        Calendar calendar = Calendar.getInstance();
        mCalendar = Calendar.getInstance();
        // The snooze time is derived from now plus the preference in minutes, e.g. 5 gives 5 ×
        // 60000 = 300000 ms ahead; the long cast keeps the product from overflowing int.
        long delayTime = calendar.getTimeInMillis() + (1000 * 60 * (long) snooze_duration);
        Date snoozeTime = new Date(delayTime);
        mCalendar.setTime(snoozeTime);
        // Only the calendar has its seconds cleared, so the alarm fires on the whole minute shown
        // in the dialog, while delayTime below still carries the seconds.
        mCalendar.set(Calendar.SECOND, 0);
        SimpleDateFormat showTimeFormat = (mTimeFormat) ? new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault()) :
            new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        String showTime = showTimeFormat.format(mCalendar.getTime());
        String time = getResources().getString(R.string.snooze_time);
        String snooze_msg = reminder.getTitle() + "\n" + time + ": " + showTime;
        build.setTitle(R.string.snooze_question);
        build.setMessage(snooze_msg);
        build.setIcon(R.drawable.ic_alarm_clock);
        // The positive button opens the delete confirmation instead of deleting directly, so a
        // second dialog must be accepted.
        build.setPositiveButton(R.string.delete_btn, (dialog, which) -> {
          deleteReminder();
          dialog.cancel();
        });
        build.setNegativeButton(R.string.snooze_btn, (dialog, which) -> {
          // Store the snoozed time with alarm status 4
          AppExecutors.getInstance().diskIO().execute(() -> {
            // The database receives the unrounded delayTime with status 4, while the alarm is
            // scheduled from mCalendar.
            mDb.reminderDao().updateReminder_DateTime_AlarmStatus(mReminderId, delayTime, 4);
            ReminderWidgetProvider.sendRefreshBroadcast(mContext);
          });
          ReminderManager reminderManager = new ReminderManager();
          // The alarm is rescheduled with the reminder's own title, body and repeat interval, so
          // only its time and status change.
          reminderManager.setReminder(mReminderId, mCalendar, reminder.getTitle(),
              reminder.getBody(), reminder.getRepeat_interval(), 4);
          // The activity finishes right away while the database update may still be running on the
          // executor.
          getActivity().finish();
        });
        build.setNeutralButton(R.string.edit_btn, (dialog, which) -> {
          Intent intent = new Intent(getActivity(), AddReminderActivity.class);
          intent.putExtra(EXTRA_REMINDER_ID, mReminderId);
          startActivity(intent);
          getActivity().finish();
        });
        // Start the alert dialog
        alert_three = build.create();
        alert_three.show();
      }
    }
  }

  private final SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        // The seek uses the bar's current value, which is in milliseconds because setMax used the
        // clip duration.
        mediaPlayer.seekTo(seekBar.getProgress());
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  };

  private final CompoundButton.OnCheckedChangeListener playPauseButtonListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        // Starting playback also runs the updater once, and the updater keeps rescheduling itself
        // while audio plays.
        mediaPlayer.start();
        updater.run();
      } else {
        mediaPlayer.pause();
      }
    }
  };

  private final Runnable updater = new Runnable() {
    @Override
    public void run() {
      // When playback stops, the runnable simply does not repost, ending the 100 ms progress loop
      // without an explicit cancel.
      if (mediaPlayer.isPlaying()) {
        progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        handler.postDelayed(this, 100);
      }
    }
  };

  private void cancelReminder() {
    ReminderManager reminderManager = new ReminderManager();
    // Only the scheduled alarm for this id is cancelled; the database row and its status are left
    // to the caller.
    reminderManager.cancelTimeAlarm(mReminderId);
    Toast.makeText(mContext, getResources().getString(R.string.alarm_status_info), Toast.LENGTH_LONG).show();
  }

  // Method to align repeat interval position
  public static int convertSavedPositionToView(int SavedPosition) {
    // Positions outside 11 to 26 are returned unchanged, so 0 to 10 map to themselves.
    int result = SavedPosition;
    switch (SavedPosition) {
      // Saved positions 11 to 26 are shuffled onto display indices, e.g. saved 16 shows label
      // index 11 and saved 11 shows index 17; each index in 11 to 26 is produced exactly once.
      case 11:
        result = 17;
        break;
      case 12:
        result = 23;
        break;
      case 13:
        result = 24;
        break;
      case 14:
        result = 25;
        break;
      case 15:
        result = 26;
        break;
      case 16:
        result = 11;
        break;
      case 17:
        result = 12;
        break;
      case 18:
        result = 13;
        break;
      case 19:
        result = 14;
        break;
      case 20:
        result = 18;
        break;
      case 21:
        result = 19;
        break;
      case 22:
        result = 20;
        break;
      case 23:
        result = 21;
        break;
      case 24:
        result = 22;
        break;
      case 25:
        result = 15;
        break;
      case 26:
        result = 16;
        break;
    }
    return result;
  }
}

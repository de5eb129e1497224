/*
 * Screen for creating or editing one reminder: it gathers a title, body, date and time, repeat
 * interval, priority, colour, photo path and an optional voice note, and on confirm writes a
 * ReminderEntry and schedules its alarm. When the arguments carry an existing id, onCreate loads
 * that entry once through AddReminderViewModel and populateUI copies it into the views; otherwise
 * the form starts at the current time. All pickers edit the one shared Calendar
 * reminderDateAndTime, and updateDateButton and updateTimeButton render it with the formats read
 * from shared preferences. Recording, playback and the recording timer share MediaRecorder,
 * MediaPlayer and Handler fields that onStop releases. Saving runs on the disk executor, inserts
 * or updates the row, schedules the alarm, refreshes the widget and closes the activity.
 */
package metu.mobi.aareminder.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.FragmentCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.AddReminderViewModel;
import metu.mobi.aareminder.main.AddReminderViewModelFactory;
import metu.mobi.aareminder.main.AppExecutors;
import metu.mobi.aareminder.main.ColorsAdapter;
import metu.mobi.aareminder.photo.PhotoActivity;
import metu.mobi.aareminder.widget.ReminderWidgetProvider;

import static android.app.Activity.RESULT_OK;

/**
 * Implements the spinner listener and the material picker callbacks; onDateSet and onTimeSet
 * receive results only from the pickers of theme "1", since the other themes write the Calendar in
 * their own lambdas.
 */
public class AddEditReminderFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String ALARM_STATUS = "alarm_status";

    public static final String BODY = "body";

    public static final String CALENDAR_DATE_TIME = "remindercalendarDateAndTime";

    public static final String ID = "id";

    public static final String REPEAT_POSITION = "repeat_position";

    public static final String TITLE = "title";

    public static final String DEFAULT_FRAGMENT_TAG = "addEditReminderFragment";

    /**
     * Argument key for the reminder id; newInstance writes it and onCreate reads it only when no
     * id came back from a saved state.
     */
    private static final String EXTRA_REMINDER_ID = "extraReminderId";

    /**
     * Saved-state key; this key and the four below are written in onSaveInstanceState and read
     * back under the same names in onCreate.
     */
    private static final String INSTANCE_REMINDER_ID = "instanceReminderId";

    private static final String REMINDER_DATE_AND_TIME = "reminderDateAndTime";

    private static final String INSTANCE_PHOTO_PATH = "instancePhotoPath";

    private static final String INSTANCE_SOUND_PATH = "instanceSoundPath";

    private static final String INSTANCE_COLOR = "instanceColor";

    /**
     * Id meaning a new, unsaved reminder: with it, save inserts a row instead of updating, and the
     * confirm button keeps its add label.
     */
    private static final int DEFAULT_REMINDER_ID = -1;
    /**
     * Room database from AppDatabase.getInstance, used for the insert or update and to build the
     * view model factory.
     */
    private AppDatabase mDb;

    /**
     * Priority values stored in ReminderEntry, one for each radio button; a lower number means a
     * higher priority.
     */
    private static final int PRIORITY_HIGH = 1;

    private static final int PRIORITY_MEDIUM = 2;

    private static final int PRIORITY_LOW = 3;

    /**
     * Date patterns chosen by the date format preference: "1" or any unknown value uses this one,
     * "2" and "3" the next two.
     */
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";

    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";

    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";

    /**
     * 12-hour pattern, used when mtimeformat is false; the kk pattern below shows hours 1 to 24,
     * so midnight reads 24:00.
     */
    private static final String TIME_FORMAT = "hh:mm a";

    private static final String TIME_FORMAT_Military = "kk:mm";

    /**
     * Picker style keys from preferences: "1" uses the material library dialogs, "2" the platform
     * holo light dialogs, anything else the platform default dialogs.
     */
    private String mDateTheme;

    private String mTimeTheme;

    /**
     * Text size as a preference string; it must hold a whole number, since initViews also feeds it
     * to Integer.parseInt.
     */
    private String mTextSize;

    private String mdateformat;

    /**
     * Label size, three points below mTextSize, for example 15 for the default 18.
     */
    private float mSubtitleSize;

    private View rootView;

    private EditText mTitleText;

    private EditText mBodyText;

    private Button mDateButton;

    private Button mTimeButton;

    private Button mViewPhotoButton;

    private Button mRecordButton;

    private Button mStopButton;

    private Button mDeleteButton;

    private TextView record_voice_timer;

    private Context mContext;

    /**
     * True selects 24-hour display, both for the time button text and for the pickers' 24-hour
     * mode.
     */
    private boolean mtimeformat;

    private Spinner mRepeatIntervalSpinner;

    /**
     * Photo file path from PhotoActivity; sent back to it as the starting path and saved with the
     * reminder.
     */
    private String resultPhotoPath;

    /**
     * Repeat value to store, already mapped by convertToNewPositionForSave rather than the raw
     * spinner index; 0 also decides the alarm status in onSaveButtonClicked.
     */
    private int spinner_position = 0;
    /**
     * Request code for PhotoActivity results.
     */
    private static final int REQUEST_CODE = 10;

    /**
     * Speech results for this code fill the title; those for REQUEST_CODE_SPEECH_INPUT fill the
     * body.
     */
    private static final int REQUEST_CODE_SPEECH_RECOG = 1234;

    private static final int REQUEST_CODE_SPEECH_INPUT = 67;

    /**
     * Row id of the saved reminder; written on the disk executor thread and passed on to the
     * alarm.
     */
    private long mInserted_ID;

    /**
     * The single Calendar that every picker writes and whose millis are saved as the reminder
     * time.
     */
    private Calendar reminderDateAndTime;

    /**
     * Set from a successful startRecording until stopRecording or the delete action; a non-null
     * value in onStop means a recording is in progress.
     */
    private MediaRecorder mRecorder = null;

    /**
     * Player for the current recording, created on the first play and released in onStop or when a
     * new recording starts.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Path of the voice note file; null means there is none, which also keeps the play button from
     * starting playback.
     */
    private String recorded_sound_path = null;
    private LinearLayout linearLayoutPlay;
    private ImageView imageViewPlay;
    private boolean isPlaying = false;
    private SeekBar progressSeekBar;
    /**
     * Drives the updater loop that moves the seek bar during playback.
     */
    private Handler handler_Seekbar;
    /**
     * Drives updateTimerThread, the recording timer.
     */
    private final Handler customHandler = new Handler();
    /**
     * Timer state: startTime is the uptime when the current segment began, timeInMilliseconds that
     * segment's length so far, and timeSwapBuff the total of earlier segments.
     */
    private long startTime = 0L;
    private long timeInMilliseconds = 0L;
    private long timeSwapBuff = 0L;
    /**
     * Id of the reminder being edited, or DEFAULT_REMINDER_ID for a new one.
     */
    private int mReminderId = DEFAULT_REMINDER_ID;

    /**
     * Request code for the combined audio and storage permission request.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Chosen colour as an ARGB int parsed from the palette, or 0 for no colour.
     */
    private int reminder_icon_id = 0;

    /**
     * Builds the fragment with the reminder id as an argument, so the id survives recreation; pass
     * DEFAULT_REMINDER_ID for a new reminder.
     */
    public static AddEditReminderFragment newInstance(int reminderId) {
        AddEditReminderFragment fragment = new AddEditReminderFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_REMINDER_ID, reminderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for preferences, dialogs, toasts and the
        // database.
        mContext = getActivity();
        if (reminderDateAndTime == null) {
            reminderDateAndTime = Calendar.getInstance();
        }

        mDb = AppDatabase.getInstance(mContext);

        // Restored values win over the argument and the stored row: once an id other than
        // DEFAULT_REMINDER_ID is restored, the block below is skipped, so the database does not
        // overwrite edits made before recreation.
        if (savedInstanceState != null) {

            mReminderId = savedInstanceState.getInt(INSTANCE_REMINDER_ID, DEFAULT_REMINDER_ID);
            // The Calendar comes back as the saved object and replaces the one created above.
            reminderDateAndTime = (Calendar) savedInstanceState.getSerializable(REMINDER_DATE_AND_TIME);
            resultPhotoPath = savedInstanceState.getString(INSTANCE_PHOTO_PATH);
            recorded_sound_path = savedInstanceState.getString(INSTANCE_SOUND_PATH);
            reminder_icon_id = savedInstanceState.getInt(INSTANCE_COLOR);
        }

        Bundle bundle = getArguments();
        if (bundle != null && mReminderId == DEFAULT_REMINDER_ID) {
            mReminderId = bundle.getInt(EXTRA_REMINDER_ID, DEFAULT_REMINDER_ID);
            AddReminderViewModelFactory factory = new AddReminderViewModelFactory(mDb, mReminderId);
            // The view model is scoped to the host activity, so the same instance is found again
            // while that activity lives.
            final AddReminderViewModel viewModel = ViewModelProviders.of((FragmentActivity) getActivity(), factory).get(AddReminderViewModel.class);

            viewModel.getReminder().observe((LifecycleOwner) getActivity(), new Observer<ReminderEntry>() {
                @Override
                public void onChanged(@Nullable ReminderEntry reminderEntry) {
                    // The observer detaches after the first value, so later changes to the row do
                    // not overwrite what the user is editing; populateUI writes into views, so
                    // this callback has to arrive after onCreateView.
                    viewModel.getReminder().removeObserver(this);
                    populateUI(reminderEntry);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_reminder, container, false);

        // Preferences are read before initViews, because initViews and both button updates use the
        // text size, themes and formats set here.
        setupSharedPreferences();

        initViews();
        // The buttons show the current value of reminderDateAndTime, either now or the restored
        // time; a loaded reminder updates them again in populateUI.
        updateDateButton();
        updateTimeButton();
        return rootView;
    }

    private void setupSharedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults when unset: text size "18" and date format "1"; the themes and the 24-hour flag
        // fall back to resource values.
        mTextSize = sharedPreferences.getString
                (getString(R.string.pref_text_size_key), "18");

        mDateTheme = sharedPreferences.getString
                (getString(R.string.pref_date_theme_key), getString(R.string.pref_date_theme_default_value));

        mTimeTheme = sharedPreferences.getString
                (getString(R.string.pref_time_theme_key), getString(R.string.pref_time_theme_spinner_value));

        mtimeformat = sharedPreferences.getBoolean(getString(R.string.pref_time_format_key), getResources().getBoolean(R.bool.pref_time_format_default));

        mdateformat = sharedPreferences.getString
                (getString(R.string.pref_date_format_key), "1");

        mSubtitleSize = Float.parseFloat(mTextSize) - 3;
    }

    /**
     * Shows a grid of palette colours in a dialog; a pick stores the colour in reminder_icon_id
     * and paints mViewPhotoButton with it, while the no-colour button resets the stored value to
     * 0.
     */
    private void showColorPicker() {
        final String[] colors = getResources().getStringArray(R.array.colors_hex_values);
        final Dialog gridDialog = new Dialog(getActivity());
        @SuppressLint("InflateParams") View dialogView = View.inflate(mContext, R.layout.color_dialog, null);
        gridDialog.setContentView(dialogView);
        gridDialog.setTitle(getString(R.string.color_picker));

        Button noColorButton = dialogView.findViewById(R.id.noColorButton);
        noColorButton.setTextSize(Float.parseFloat(mTextSize));
        noColorButton.setOnClickListener(view -> {
            reminder_icon_id = 0;
            // The button gets the default picker colour for display, but 0 is what gets stored.
            int defaultAlarmColor = this.getResources().getColor(R.color.color_picker);
            mViewPhotoButton.setBackgroundColor(defaultAlarmColor);
            mViewPhotoButton.setTextColor(Color.WHITE);
            mViewPhotoButton.setText(this.getString(R.string.no_color));
            gridDialog.dismiss();
        });
        ColorsAdapter colorAdapter = new ColorsAdapter(getActivity(), colors);

        GridView gridView = dialogView.findViewById(R.id.gridview);
        gridView.setAdapter(colorAdapter);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The palette holds hex strings; Color.parseColor turns each into the ARGB int that is
            // stored and shown.
            int selectedColor = Color.parseColor(colors[i]);
            mViewPhotoButton.setBackgroundColor(selectedColor);
            reminder_icon_id = selectedColor;

            // light colors in the palette get dark text
            if (i == 0 || i == 19) {
                mViewPhotoButton.setTextColor(Color.BLACK);

            } else {
                // These indices are positions in the colors_hex_values array, so they must change
                // along with its order.
                switch (i) {
                    case 37:
                    case 38:
                    case 39:
                        mViewPhotoButton.setTextColor(Color.BLACK);
                        break;
                    default:
                        mViewPhotoButton.setTextColor(Color.WHITE);
                        break;
                }

            }

            mViewPhotoButton.setText(getString(R.string.color_picker));
            gridDialog.dismiss();
        });


        gridDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses while the screen is in the background; the player itself is released
        // only in onStop.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A recording still running when the screen is no longer visible is stopped and kept. A
        // later start creates a new recorder.
        if (mRecorder != null) {
            prepareforStop();
            stopRecording();
        }
        if (mPlayer != null) {
            // The seek bar loop is removed before release, so it does not ask a released player
            // for its position.
            handler_Seekbar.removeCallbacks(updater);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The reminder id and the chosen date and time are kept across recreation; onCreate
        // restores them under the same keys.
        outState.putInt(INSTANCE_REMINDER_ID, mReminderId);
        outState.putSerializable(REMINDER_DATE_AND_TIME, reminderDateAndTime);
        // So do the photo, the voice note and the colour, which no view keeps.
        outState.putString(INSTANCE_PHOTO_PATH, resultPhotoPath);
        outState.putString(INSTANCE_SOUND_PATH, recorded_sound_path);
        outState.putInt(INSTANCE_COLOR, reminder_icon_id);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        mTitleText = rootView.findViewById(R.id.title);
        mTitleText.setTextSize(Float.parseFloat(mTextSize));
        mBodyText = rootView.findViewById(R.id.body);
        mBodyText.setTextSize(Float.parseFloat(mTextSize));
        TextView datelabel = rootView.findViewById(R.id.reminder_date_title);
        datelabel.setTextSize(mSubtitleSize);
        TextView timeLabel = rootView.findViewById(R.id.reminder_time_title);
        timeLabel.setTextSize(mSubtitleSize);
        TextView repeatLabel = rootView.findViewById(R.id.add_reminder_spinner1_title);
        repeatLabel.setTextSize(mSubtitleSize);
        record_voice_timer = rootView.findViewById(R.id.record_voice_timer);
        record_voice_timer.setTextSize(mSubtitleSize);
        mDateButton = rootView.findViewById(R.id.reminder_date);
        mDateButton.setTextSize(Float.parseFloat(mTextSize));
        // The shown picker depends on mDateTheme; the two platform dialogs write the Calendar in
        // their own lambdas, while the library dialog reports to onDateSet. Months are zero-based
        // in all of them and in Calendar, so the values pass through unchanged.
        mDateButton.setOnClickListener(view -> {
            switch (mDateTheme) {
                case "2":
                    final android.app.DatePickerDialog datePickerDialog2 = new android.app.DatePickerDialog(mContext, android.app.DatePickerDialog.THEME_HOLO_LIGHT,
                            (view1, year, month, day) -> {
                                reminderDateAndTime.set(Calendar.YEAR, year);
                                reminderDateAndTime.set(Calendar.MONTH, month);
                                reminderDateAndTime.set(Calendar.DAY_OF_MONTH, day);
                                updateDateButton();
                            }, reminderDateAndTime.get(Calendar.YEAR), reminderDateAndTime.get(Calendar.MONTH),
                            reminderDateAndTime.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog2.show();
                    break;
                case "1":
                    DatePickerDialog datePickerDialog1 = DatePickerDialog.newInstance(
                            this, reminderDateAndTime.get(Calendar.YEAR), reminderDateAndTime.get(Calendar.MONTH),
                            reminderDateAndTime.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog1.setVersion(DatePickerDialog.Version.VERSION_1);
                    datePickerDialog1.show(getFragmentManager(), "Datepickerdialog");
                    break;
                default:
                    final android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(mContext, (view12, year, month, day) -> {
                        reminderDateAndTime.set(Calendar.YEAR, year);
                        reminderDateAndTime.set(Calendar.MONTH, month);
                        reminderDateAndTime.set(Calendar.DAY_OF_MONTH, day);
                        updateDateButton();
                    }, reminderDateAndTime.get(Calendar.YEAR), reminderDateAndTime.get(Calendar.MONTH),
                            reminderDateAndTime.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                    break;
            }
        });

        mTimeButton = rootView.findViewById(R.id.reminder_time);
        mTimeButton.setTextSize(Float.parseFloat(mTextSize));
        // Same three styles for the time; every path zeroes the seconds, so the saved time falls
        // on the start of the chosen minute, and mtimeformat sets the dial's 24-hour mode.
        mTimeButton.setOnClickListener(view -> {
            switch (mTimeTheme) {
                case "2":
                    final android.app.TimePickerDialog timePickerDialog2 = new android.app.TimePickerDialog(mContext, android.app.TimePickerDialog.THEME_HOLO_LIGHT,
                            (view12, hour, min) -> {
                                reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hour);
                                reminderDateAndTime.set(Calendar.MINUTE, min);
                                reminderDateAndTime.set(Calendar.SECOND, 0);
                                updateTimeButton();
                            }, reminderDateAndTime.get(Calendar.HOUR_OF_DAY), reminderDateAndTime.get(Calendar.MINUTE),
                            mtimeformat);

                    timePickerDialog2.show();
                    break;
                case "1":
                    TimePickerDialog timePickerDialog1 =

                            TimePickerDialog.newInstance(this,
                                    reminderDateAndTime.get(Calendar.HOUR_OF_DAY), reminderDateAndTime.get(Calendar.MINUTE), mtimeformat);
                    timePickerDialog1.setVersion(TimePickerDialog.Version.VERSION_1);
                    timePickerDialog1.show(getFragmentManager(), "Timepickerdialog");
                    break;
                default:
                    final android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(mContext, (view1, hour, min) -> {
                        reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hour);
                        reminderDateAndTime.set(Calendar.MINUTE, min);
                        reminderDateAndTime.set(Calendar.SECOND, 0);
                        updateTimeButton();
                    }, reminderDateAndTime.get(Calendar.HOUR_OF_DAY), reminderDateAndTime.get(Calendar.MINUTE),
                            mtimeformat);

                    timePickerDialog.show();
                    break;
            }
        });

        Button confirmButton = rootView.findViewById(R.id.confirm);
        confirmButton.setTextSize(Float.parseFloat(mTextSize));
        confirmButton.setOnClickListener(view -> onSaveButtonClicked());

        // An existing reminder shows the update label on the same confirm button.
        if (mReminderId != DEFAULT_REMINDER_ID) {

            confirmButton.setText(R.string.update_button);
        }

        Button cancelButton = rootView.findViewById(R.id.cancel_back);
        cancelButton.setTextSize(Float.parseFloat(mTextSize));
        // Cancel closes the host activity without saving anything.
        cancelButton.setOnClickListener(view -> {
            getActivity().finish();

        });
        Button addPhotoButton = rootView.findViewById(R.id.addphoto_Button);
        addPhotoButton.setTextSize(Float.parseFloat(mTextSize));
        // The current photo path goes to PhotoActivity as "filePath"; the chosen path comes back
        // in onActivityResult under REQUEST_CODE.
        addPhotoButton.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PhotoActivity.class);
            intent.putExtra("filePath", resultPhotoPath);
            startActivityForResult(intent, REQUEST_CODE);
        });
        mViewPhotoButton = rootView.findViewById(R.id.viewphoto_Button);
        mViewPhotoButton.setTextSize(Float.parseFloat(mTextSize));
        // This button opens the colour picker and displays the chosen colour as its background.
        mViewPhotoButton.setOnClickListener(v -> showColorPicker());

        ImageButton speak = rootView.findViewById(R.id.btnMic);
        // Free-form speech recognition in the device language; the first result replaces the
        // title. A device without a recognizer raises ActivityNotFoundException and only gets a
        // message.
        speak.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

            try {
                startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOG);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(mContext,
                        getString(R.string.speech_not_supported),
                        Toast.LENGTH_SHORT).show();
            }
        });


        ImageButton speak2 = rootView.findViewById(R.id.btnMicro);
        // Same request under a second code, whose result replaces the body instead of the title.
        speak2.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

            try {
                startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(mContext,
                        getString(R.string.speech_not_supported),
                        Toast.LENGTH_SHORT).show();
            }
        });
        String[] repeatIntervals = getResources().getStringArray(R.array.repeat_intervals);
        mRepeatIntervalSpinner = rootView.findViewById(R.id.add_reminder_spinner1);
        ArrayAdapter<String> spinnerAdapter;
        // Spinner row layouts follow the text size: 14, 22 and 26 get their own layouts, and every
        // other value, the default 18 included, uses the medium one.
        switch (Integer.parseInt(mTextSize)) {
            case 14:
                spinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_text_small, repeatIntervals);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_small);
                break;
            case 22:
                spinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_text_large, repeatIntervals);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_large);
                break;
            case 26:
                spinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_text_huge, repeatIntervals);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_huge);
                break;
            default:
                spinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_text_medium, repeatIntervals);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_medium);
                break;
        }

        mRepeatIntervalSpinner.setAdapter(spinnerAdapter);
        addListenerOnSpinnerItemSelection();


        // Handler for the seek bar loop; it must exist before playback starts, since the updater
        // and onStop use it.
        handler_Seekbar = new Handler();
        linearLayoutPlay = rootView.findViewById(R.id.linearLayoutPlay);
        progressSeekBar = rootView.findViewById(R.id.seekBar);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

        imageViewPlay = rootView.findViewById(R.id.imageViewPlay);
        // Play starts only when a recording path exists and nothing is playing; any other press
        // pauses, which does nothing when no player exists yet.
        imageViewPlay.setOnClickListener(view -> {
            if (!isPlaying && recorded_sound_path != null) {
                isPlaying = true;
                startPlaying();

            } else {
                isPlaying = false;
                stopPlaying();
            }
        });


        mRecordButton = rootView.findViewById(R.id.recordButton);
        mRecordButton.setTextSize(Float.parseFloat(mTextSize));
        // Below Android M permissions are granted at install, so recording starts at once; from M
        // on, a missing permission starts a request and recording then begins from
        // onRequestPermissionsResult.
        mRecordButton.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                prepareforRecording();
                startRecording();
            } else {
                if (checkAndRequestPermissions()) {
                    prepareforRecording();
                    startRecording();
                }
            }
        });


        mStopButton = rootView.findViewById(R.id.stopButton);
        mStopButton.setTextSize(Float.parseFloat(mTextSize));
        mStopButton.setOnClickListener(view -> {
            prepareforStop();
            stopRecording();
        });


        mDeleteButton = rootView.findViewById(R.id.deleteButton);
        mDeleteButton.setTextSize(Float.parseFloat(mTextSize));
        mDeleteButton.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.confirmTitle);
            builder.setMessage(R.string.dialog_confirm_message);
            // Deleting forgets the path and resets the timer total to zero, so the next
            // recording's timer starts at 00:00; a recorder still held is released.
            builder.setPositiveButton(R.string.delete_btn, (dialog, which) -> {

                recorded_sound_path = null;
                linearLayoutPlay.setVisibility(View.GONE);
                mDeleteButton.setEnabled(false);

                record_voice_timer.setText("00:00");
                timeSwapBuff = 0L;

                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
            });
            builder.setNegativeButton(R.string.cancel_btn, (dialog, which) -> dialog.dismiss());

            builder.show();

        });

        // Only sizing here; the checked button is read by getPriorityFromViews and set by
        // setPriorityInViews.
        RadioButton rdHigh = rootView.findViewById(R.id.radButton1);
        rdHigh.setTextSize(Float.parseFloat(mTextSize));
        RadioButton rdMedium = rootView.findViewById(R.id.radButton2);
        rdMedium.setTextSize(Float.parseFloat(mTextSize));
        RadioButton rdLow = rootView.findViewById(R.id.radButton3);
        rdLow.setTextSize(Float.parseFloat(mTextSize));
    }

    /**
     * Copies a loaded reminder into the form; a null entry, such as when no row matches the id,
     * leaves the form as it is.
     */
    private void populateUI(ReminderEntry reminder) {
        if (reminder == null) {
            return;
        }

        mTitleText.setText(reminder.getTitle());
        mBodyText.setText(reminder.getBody());
        setPriorityInViews(reminder.getPriority());


        // The stored repeat value is not a spinner position (see convertToNewPositionForSave), so
        // it goes through ReminderDetailFragment.convertSavedPositionToView first;
        // spinner_position is set by the spinner's listener, not here.
        mRepeatIntervalSpinner.setSelection(ReminderDetailFragment.convertSavedPositionToView(reminder.getRepeat_interval()));


        //photo
        resultPhotoPath = reminder.getPhoto_path();

        recorded_sound_path = reminder.getRecorded_sound_path();

        reminder_icon_id = reminder.getReminder_icon_id();
        // 0 means no colour, so the button keeps its layout background.
        if (reminder_icon_id != 0) {
            mViewPhotoButton.setBackgroundColor(reminder_icon_id);
        }
        long dateInMilliseconds = reminder.getReminder_date_time();
        Date dateObject = new Date(dateInMilliseconds);
        // The stored millis replace both the date and the time in the shared Calendar.
        reminderDateAndTime.setTime(dateObject);


        updateDateButton();
        updateTimeButton();

        // The play row appears only for an existing reminder that has a voice note.
        if (mReminderId != DEFAULT_REMINDER_ID && recorded_sound_path != null) {
            linearLayoutPlay.setVisibility(View.VISIBLE);
        }

    }

    private void setTimeAlarm(long rowID, Calendar mCalendar, String title, String body, int repeat_position, int alarm_status) {

        ReminderManager reminderManager = new ReminderManager();
        reminderManager.setReminder(rowID, mCalendar, title, body, repeat_position, alarm_status);

    }

    /**
     * Cancels the alarm for mReminderId; the save path calls it before an update so the edited
     * reminder's old alarm gives way to the new one.
     */
    private void cancelReminder() {

        ReminderManager reminderManager = new ReminderManager();
        reminderManager.cancelTimeAlarm(mReminderId);

    }

    /**
     * Builds the entry on the main thread from the current views and fields, then does the
     * database and alarm work on the disk executor, where Room allows queries.
     */
    private void onSaveButtonClicked() {
        final String title = mTitleText.getText().toString();
        final String body = mBodyText.getText().toString();
        final int priority = getPriorityFromViews();

        int alarm_status;

        // Repeat value 0 gives alarm status 1 and any other value status 2; for example a stored
        // repeat value of 25 gives 2.
        if (spinner_position == 0) {
            alarm_status = 1;
        } else {
            alarm_status = 2;
        }

        // The entry captures the Calendar's millis at this moment, so the row holds the time shown
        // when confirm was pressed.
        final ReminderEntry reminder = new ReminderEntry(title, body,
                reminderDateAndTime.getTimeInMillis(), spinner_position, alarm_status, priority, resultPhotoPath,
                recorded_sound_path, "", reminder_icon_id);


        // A final copy, because the lambda below can only capture effectively final locals.
        final int finalAlarm_status = alarm_status;
        AppExecutors.getInstance().diskIO().execute(() -> {

            // New reminders are inserted and get their row id from Room; edits cancel the old
            // alarm, keep the same id and update the row, so the alarm below is set for the row
            // just written.
            if (mReminderId == DEFAULT_REMINDER_ID) {
                mInserted_ID = mDb.reminderDao().insertReminder(reminder);
            } else {
                cancelReminder();
                reminder.set_id(mReminderId);
                mDb.reminderDao().updateReminder(reminder);
                mInserted_ID = mReminderId;
            }
            setTimeAlarm(mInserted_ID, reminderDateAndTime,
                    title, body, spinner_position, finalAlarm_status);

            // The widget is told to reload once the row has changed.
            ReminderWidgetProvider.sendRefreshBroadcast(mContext);

            getActivity().finish();
        });


    }

    /**
     * Reads the checked radio button; with none checked, or an unknown id, the result is
     * PRIORITY_HIGH.
     */
    private int getPriorityFromViews() {
        int priority = PRIORITY_HIGH;
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        int checkedId = radioGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.radButton1:
                priority = PRIORITY_HIGH;
                break;
            case R.id.radButton2:
                priority = PRIORITY_MEDIUM;
                break;
            case R.id.radButton3:
                priority = PRIORITY_LOW;
                break;
        }
        return priority;
    }

    /**
     * Checks the matching radio button; any other value leaves the group as it was.
     */
    private void setPriorityInViews(int priority) {
        switch (priority) {
            case PRIORITY_HIGH:
                ((RadioGroup) rootView.findViewById(R.id.radioGroup)).check(R.id.radButton1);
                break;
            case PRIORITY_MEDIUM:
                ((RadioGroup) rootView.findViewById(R.id.radioGroup)).check(R.id.radButton2);
                break;
            case PRIORITY_LOW:
                ((RadioGroup) rootView.findViewById(R.id.radioGroup)).check(R.id.radButton3);
                break;
        }
    }

    /**
     * The spinner reports to CustomOnItemSelectedListener, set in
     * addListenerOnSpinnerItemSelection, not to these two methods.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Formats the shared Calendar's time: 14:05 shows as 14:05 with the 24-hour pattern and as
     * 02:05 followed by the locale's PM marker with the 12-hour one.
     */
    private void updateTimeButton() {
        String timeFormatSelector;
        if (mtimeformat) {
            timeFormatSelector = TIME_FORMAT_Military;
        } else {
            timeFormatSelector = TIME_FORMAT;
        }

        final DateFormat timeFormat = new SimpleDateFormat(timeFormatSelector, Locale.getDefault());
        final String time = timeFormat.format(reminderDateAndTime.getTime());
        mTimeButton.setText(time);
    }

    /**
     * Formats the date by the date format preference; 7 March shows as 03-07 then the year for "1"
     * or any unknown value, 07-03 then the year for "2", and the year then 03-07 for "3".
     */
    private void updateDateButton() {
        switch (mdateformat) {
            case "2":
                final DateFormat dateFormat2 = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault());
                final String date2 = dateFormat2.format(reminderDateAndTime.getTime());
                mDateButton.setText(date2);
                break;
            case "3":
                final DateFormat dateFormat3 = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault());
                final String date3 = dateFormat3.format(reminderDateAndTime.getTime());
                mDateButton.setText(date3);
                break;
            default:
                final DateFormat dateFormat1 = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
                final String date1 = dateFormat1.format(reminderDateAndTime.getTime());
                mDateButton.setText(date1);
                break;
        }
    }

    /**
     * Starts a new timer segment at the current uptime and posts the first tick at once; earlier
     * segments stay in timeSwapBuff.
     */
    private void start_time() {
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Adds the last measured segment to the total and stops the ticks, so the next start_time
     * continues counting from this total.
     */
    private void pause_time() {

        timeSwapBuff += timeInMilliseconds;
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Timer tick that shows minutes and seconds of all recording so far; it reposts itself with no
     * delay, so it keeps updating until pause_time removes it.
     */
    private final Runnable updateTimerThread = new Runnable() {

        public void run() {


            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            // Earlier total plus the current segment, in whole seconds: 65000 ms before and 5000
            // ms now give 70 s, which becomes 1 minute and 10 seconds, shown as 01:10.
            int secs = (int) ((timeSwapBuff + timeInMilliseconds) / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            String timerText = String.format(Locale.getDefault(), "%02d", mins) + ":" + String.format(Locale.getDefault(), "%02d", secs);


            record_voice_timer.setText(timerText);

            customHandler.postDelayed(this, 0);

        }
    };

    /**
     * Returns true when recording can start now. Otherwise it requests the missing permissions,
     * audio always and storage writes only below Android R, and returns false; the answer then
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        int recordAudio = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);

        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int writeExternal = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternal != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }


        if (!listPermissionsNeeded.isEmpty()) {
            FragmentCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    // Below Android R both audio and storage are needed; from R on only audio.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mContext, getString(R.string.microphone_permission_granted), Toast.LENGTH_LONG).show();
                            prepareforRecording();
                            startRecording();

                        } else {
                            // When the system would show a rationale, a dialog explains and its
                            // positive button asks again; otherwise, after a permanent refusal,
                            // only a message is shown.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)
                                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                showDialogOK(getText(R.string.microphone_access_required).toString(),
                                        (dialog, which) -> {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                checkAndRequestPermissions();
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();

                            }
                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mContext, getString(R.string.microphone_permission_granted), Toast.LENGTH_LONG).show();
                            prepareforRecording();
                            startRecording();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                            showDialogOK(getText(R.string.microphone_access_required).toString(),
                                    (dialog, which) -> {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            checkAndRequestPermissions();
                                        }
                                    });
                        } else {
                            Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons share the listener, so callers tell them apart by the which argument, as the
     * permission code does by acting only on BUTTON_POSITIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(getString(R.string.errorButton), okListener)
                .setNegativeButton(getString(R.string.cancel_btn), okListener)
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Requests are told apart by code: the photo path comes back under "returnkey", and each
        // speech code fills its own field with the first recognition result.
        switch (requestCode) {
            case REQUEST_CODE: //Photo Request code
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("returnkey")) {
                        resultPhotoPath = Objects.requireNonNull(data.getExtras()).getString("returnkey");

                    }
                }
                break;
            case REQUEST_CODE_SPEECH_RECOG: //Speech Recognition Code
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mTitleText.setText(Objects.requireNonNull(result).get(0));
                }
                break;
            case REQUEST_CODE_SPEECH_INPUT: //Speech Recognition Code
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mBodyText.setText(Objects.requireNonNull(result).get(0));
                }
                break;

        }
    }

    /**
     * The custom listener, not the fragment, receives spinner selections.
     */
    private void addListenerOnSpinnerItemSelection() {
        mRepeatIntervalSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    /**
     * Callback of the theme "1" date picker; it updates the Calendar the same way the platform
     * pickers' lambdas do.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        reminderDateAndTime.set(Calendar.YEAR, year);
        reminderDateAndTime.set(Calendar.MONTH, monthOfYear);
        reminderDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateDateButton();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        reminderDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderDateAndTime.set(Calendar.MINUTE, minute);
        reminderDateAndTime.set(Calendar.SECOND, 0);
        updateTimeButton();
    }

    /**
     * Shows the record button and the player row and hides stop; the method below does the
     * reverse, so record and stop are never visible together.
     */
    private void prepareforStop() {
        mRecordButton.setVisibility(View.VISIBLE);
        mStopButton.setVisibility(View.GONE);
        linearLayoutPlay.setVisibility(View.VISIBLE);
    }

    private void prepareforRecording() {
        mRecordButton.setVisibility(View.GONE);
        mStopButton.setVisibility(View.VISIBLE);
        linearLayoutPlay.setVisibility(View.GONE);
    }

    /**
     * Sets up the recorder in the order MediaRecorder requires, audio source and output format
     * before the output file and encoder, then prepare and start, and begins the timer only after
     * start succeeds.
     */
    private void startRecording() {
        // Delete stays disabled until a recording is stopped successfully.
        mDeleteButton.setEnabled(false);
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File savedPath;
        // From Android R files go under the public Downloads directory, below it at the root of
        // external storage; in both cases voice notes sit in Reminder/Audios and are named by the
        // current time in millis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            savedPath = Environment.getExternalStorageDirectory();
        }
        File directory = new File(savedPath.getAbsolutePath()
                + "/Reminder/Audios");
        // A failed mkdirs only shows a message; the method carries on.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Toast.makeText(mContext, getString(R.string.is_directory_created_error), Toast.LENGTH_SHORT).show();
            }
        }
        recorded_sound_path = savedPath.getAbsolutePath()
                + "/Reminder/Audios/"
                + (System.currentTimeMillis()) + ".mp3";

        mRecorder.setOutputFile(recorded_sound_path);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mDeleteButton.setTag(directory);
        try {
            mRecorder.prepare();
            mRecorder.start();
            start_time();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is recorded: the recorder is dropped and the screen is ready to record again.
            mRecorder.release();
            mRecorder = null;
            recorded_sound_path = null;
            prepareforStop();
            Toast.makeText(mContext, getString(R.string.error_sth_went_wrong), Toast.LENGTH_SHORT).show();
        }
        // Any playback is paused and the progress reset before a new recording. The player of
        // the previous recording is released, so play opens the new one.
        progressSeekBar.setProgress(0);
        stopPlaying();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }


    }


    /**
     * Stops and releases the recorder, pauses the timer and enables delete; mRecorder is set to
     * null at the end, so the next startRecording builds a new one.
     */
    private void stopRecording() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                pause_time();
                mRecorder.release();
                mDeleteButton.setEnabled(true);
                Toast.makeText(mContext, getString(R.string.record_save_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The timer stops and the recorder is released all the same; its file holds no
            // usable recording.
            pause_time();
            mRecorder.release();
            recorded_sound_path = null;
        }
        mRecorder = null;

    }

    /**
     * Pauses rather than stops, so startPlaying can resume the same player; the icon and isPlaying
     * return to the idle state. Errors from the player are only logged.
     */
    private void stopPlaying() {
        try {
            if (mPlayer != null) {

                mPlayer.pause();

                imageViewPlay.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
                isPlaying = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the recording on first use, sets the seek bar range to its length, then starts or
     * resumes playback and begins the seek bar loop.
     */
    private void startPlaying() {


        // The player is created and prepared once for each recording, then reused. Pausing and
        // pressing play again resumes from the same position.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(recorded_sound_path);
                mPlayer.prepare();
                // Seek bar units are milliseconds, matching getCurrentPosition and seekTo.
                progressSeekBar.setMax(mPlayer.getDuration());
                progressSeekBar.setProgress(0);


                // At the end the icon and flag reset and the player rewinds, so the next play
                // starts from the beginning.
                mPlayer.setOnCompletionListener(mp -> {
                    imageViewPlay.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
                    isPlaying = false;
                    mp.seekTo(0);

                });

            } catch (IOException e) {
                e.printStackTrace();
                // A file that cannot be opened leaves no player behind, so the next press tries to
                // open it again.
                mPlayer.release();
                mPlayer = null;
                isPlaying = false;
                Toast.makeText(mContext, getString(R.string.error_sth_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }

        }
        imageViewPlay.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
        mPlayer.start();
        updater.run();
    }

    /**
     * Polls the playback position every 100 ms; it ends by itself once mPlayer is null, and onStop
     * also removes it.
     */
    private final Runnable updater = new Runnable() {
        public void run() {
            if (mPlayer != null) {
                progressSeekBar.setProgress(mPlayer.getCurrentPosition());
                handler_Seekbar.postDelayed(this, 100);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener progressChangeListener
            = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            // Only drags by the user seek; the updater's own setProgress calls arrive with
            // fromUser false and are ignored.
            if (mPlayer != null && fromUser) {
                mPlayer.seekTo(seekBar.getProgress());
            }


        }

        public void onStartTrackingTouch(SeekBar seekBar) {


        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Stores the spinner choice already mapped to its saved value, which onSaveButtonClicked then
     * uses.
     */
    class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


            spinner_position = convertToNewPositionForSave(pos);
        }


        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    // Maps a spinner position to the repeat interval value that gets stored.
    public static int convertToNewPositionForSave(int oldPosition) {
        // Positions 11 to 26 are reordered, each to a different value in the same range, while all
        // other positions pass through; for example position 15 is stored as 25, 17 as 11, and 5
        // as 5.
        int newPosition;
        switch (oldPosition) {
            case 11:
                newPosition = 16;
                break;
            case 12:
                newPosition = 17;
                break;
            case 13:
                newPosition = 18;
                break;
            case 14:
                newPosition = 19;
                break;
            case 15:
                newPosition = 25;
                break;
            case 16:
                newPosition = 26;
                break;
            case 17:
                newPosition = 11;
                break;
            case 18:
                newPosition = 20;
                break;
            case 19:
                newPosition = 21;
                break;
            case 20:
                newPosition = 22;
                break;
            case 21:
                newPosition = 23;
                break;
            case 22:
                newPosition = 24;
                break;
            case 23:
                newPosition = 12;
                break;
            case 24:
                newPosition = 13;
                break;
            case 25:
                newPosition = 14;
                break;
            case 26:
                newPosition = 15;
                break;
            default:
                newPosition = oldPosition;
                break;
        }
        return newPosition;
    }
}

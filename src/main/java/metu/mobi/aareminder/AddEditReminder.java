/*
 * Lets the user create a reminder, or edit one passed in through intent extras, with a title,
 * body, date, time, repeat choice and an optional voice recording. The date and time live in one
 * Calendar that the pickers change, that survives recreation through saved state and that
 * updateButtons formats for the buttons and for the alarm text. On confirm, the reminder is
 * written through DatabaseConnector, a finished recording is renamed after the row id, and
 * ReminderManager schedules a one-off or repeating alarm chosen by the spinner position. The
 * recording toggle drives a MediaRecorder and an uptime-based timer, and its listener is attached
 * only between onResume and onPause.
 */
package metu.mobi.aareminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import metu.mobi.aareminder.common.ApplicationContextProvider;

/**
 * 
 * This class provides an interface for adding/editing reminders.
 *
 */
public class AddEditReminder extends Activity implements AdapterView.OnItemSelectedListener {

	//DATE FORMATS
	private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
	private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
	private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
    /**
     * The two dialog ids only need to differ from each other; showDialog hands them back to
     * onCreateDialog to pick which picker to build.
     */
    private static final int DATE_DIALOG_ID = 967;
	//TIME FORMATS
	private static final String TIME_FORMAT = "hh:mm a";
	private static final String TIME_FORMAT_Military = "HH:mm";
	private static final int TIME_DIALOG_ID = 999;
	
	/**
	 * Key under which onSaveInstanceState stores mCalendar and onCreate looks for it.
	 */
	private static final String CALENDAR = "calendar";
	
	private EditText mTitleText;
	private EditText mBodyText;
	private Button mDateButton;
	private Button mTimeButton;
	private Button mConfirmButton;
	private Button mCancelBackButton;
	
	private String reminder_name;
	private String date_time;
	
	private String timeForButton;
	private String dateForButton;
	/**
	 * Full weekday, date and time text built by updateButtons; the confirm handler copies it into
	 * date_time for the alarm.
	 */
	private String mmTimeForButton;
	
    private Spinner repeatSpinner;
	/**
	 * Set by the spinner listener; 0 saves alarm status 1 with a one-off alarm, 14 and 15 save
	 * status 3 with a one-off alarm, and every other position saves status 2 with a repeating
	 * alarm.
	 */
	private int spinner_position = 0;
	private int repeat_interval_position_edit=0;
    /**
     * Repeat period in milliseconds from convertPosToMillis, passed on to setRepeating_Reminder.
     */
    private int repeat_interval;
    private long dateInMilliseconds;
	/**
	 * In edit mode this starts as the "_id" extra; after confirm it holds the row that was
	 * inserted or updated, which then names the audio file and the alarm.
	 */
	private long rowID;
	
	
	/**
	 * These mirror mCalendar's fields at creation and after each picker change; onCreateDialog
	 * seeds the pickers with them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;	
	private Calendar mCalendar;
	private SharedPreferences mSharedPrefs_time_date;
	private boolean mtimeformat;
	private String mdateformat;
	private static final String TAG = AddEditReminder.class.getName();
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView adView;
	private AlertDialog _alert;
	
	private static final String TAGG = "ReminderBootReceive";
	
	//VOICE RECORD PART
	private ToggleButton recordButton;
	private Button deleteButton;
	private MediaRecorder recorder;
	/**
	 * True only from stopping a recording until it is deleted; confirm renames the file, and
	 * onPause keeps it, only while this holds.
	 */
	private boolean kayitvarmi; 
	//TIMER FOR VOICE RECORD
	private TextView record_voice_timer;
	private Handler customHandler = new Handler();
	/**
	 * startTime is the uptime at which the current recording began and timeSwapBuff sums earlier
	 * recorded spans, so the timer shows their total plus the current span.
	 */
	private long startTime = 0L;
	private long timeInMilliseconds = 0L;
	private long timeSwapBuff = 0L;
	private long updatedTime = 0L;
	private String game_time;
	private int mins;
			
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reminder);

        // A saved calendar wins over both the current time and the reminder's stored time, so a
        // picked but unsaved date survives recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(CALENDAR)) {
            mCalendar = (Calendar) savedInstanceState.getSerializable(CALENDAR);
        } else {
            mCalendar = Calendar.getInstance();
        }
		mTitleText = findViewById(R.id.title);
		mBodyText = findViewById(R.id.body);
        mDateButton = findViewById(R.id.reminder_date);
        mTimeButton = findViewById(R.id.reminder_time);
        mConfirmButton = findViewById(R.id.confirm);
        mCancelBackButton = findViewById(R.id.cancel_back);
        record_voice_timer = findViewById(R.id.record_voice_timer);
        
		repeatSpinner = findViewById(R.id.add_reminder_spinner1);
		
		Bundle extras = getIntent().getExtras();
		
		// Extras mark edit mode; saveReminder checks the same extras to choose update over insert.
		if (extras != null) {
			rowID = extras.getLong("_id"); 
			mTitleText.setText(extras.getString("title"));
			mBodyText.setText(extras.getString("body"));
			// in order to get dateInMilliseconds
			dateInMilliseconds=extras.getLong("dateInMillis");
			Date datem=new Date(dateInMilliseconds);
			// The reminder's stored time is used unless a calendar was restored from saved state.
			if (savedInstanceState == null) {
				mCalendar.setTime(datem);
			}
			//in order to get selected item position for display in spinner
			repeat_interval_position_edit=extras.getInt("repeat_interval_position");
			// The selection is set before the listener is attached below; spinner_position and
			// repeat_interval are filled only when that listener reports a selection.
			repeatSpinner.setSelection(repeat_interval_position_edit);
		}
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);
		
		addListenerOnSpinnerItemSelection();
		
		mSharedPrefs_time_date = PreferenceManager.getDefaultSharedPreferences(this);
		// The default true selects the 24-hour HH:mm format. The empty default for date_format
		// falls through to format one.
		mtimeformat = mSharedPrefs_time_date.getBoolean("time_format", true);
		mdateformat = mSharedPrefs_time_date.getString("date_format", "");
		
		updateButtons();
		
		mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDialog(TIME_DIALOG_ID);
            }
        });

        mCancelBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An empty title only shows the error dialog; nothing is saved or scheduled.
            	if(mTitleText.getText().length() != 0) {
            		// Saving comes first because it yields the row id that the file rename and the
            		// alarm both use.
            		if (spinner_position==0){
            			rowID = saveReminder(1);
            		} else if(spinner_position==14 || spinner_position==15){
            			rowID = saveReminder(3);
            		} else {
            			rowID = saveReminder(2);
            		}
            		
            		// setTimeAlarm reads reminder_name and date_time, so they are set before it
            		// runs.
            		reminder_name = mTitleText.getText().toString();
            	    date_time=mmTimeForButton;
            		if(kayitvarmi){
	        			   // v is the confirm button, which the record listener tagged with the
	        			   // same temp file as the delete button.
	        			   File audioFile=(File)v.getTag();
	        			   // For row 42 the recording becomes 42.3gp in the app's external files
	        			   // directory, so it can be found again from the reminder's id.
	        			   File rename=new File(getExternalFilesDir(null).getAbsolutePath()+File.separator+String.valueOf(rowID)+".3gp");
	        			   audioFile.renameTo(rename);
        			   }
            		setTimeAlarm();
            		finish();
            	} else {
            		// With cancelable false and a positive button that does nothing, the dialog
            		// closes only through that button.
            		AlertDialog.Builder builder = new AlertDialog.Builder(AddEditReminder.this);
        			builder.setIcon(android.R.drawable.ic_dialog_alert);
        			builder.setMessage(R.string.errorMessage)
        			.setTitle(R.string.errorTitle)
        			.setCancelable(false)
        			.setPositiveButton(R.string.errorButton,
        					new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        				}
        			}
        			);
        			_alert = builder.create();
        			_alert.show(); 	
            	}
            	
            }
        });
        
        
        /***************VOICE RECORD PART*********************/
        
        recordButton = findViewById(R.id.recordButton);
        deleteButton = findViewById(R.id.deleteButton);
        // A new screen starts with no recording, so delete is disabled and kayitvarmi is false.
        deleteButton.setEnabled(false);
        kayitvarmi=false;
         
        deleteButton.setOnClickListener(deleteButtonListener);
        /***************VOICE RECORD PART ENDS*********************/
        
        /** AdMob */
		adView = new AdView(this);
    	adView.setAdSize(AdSize.SMART_BANNER);
    	adView.setAdUnitId(AD_UNIT_ID);
    	LinearLayout layout = findViewById(R.id.add_reminder_admob);
    	layout.addView(adView);
    	AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
        .build();
    	// The banner is resumed, paused and destroyed along with the activity in the lifecycle
    	// methods below.
    	adView.loadAd(adRequest);
		/** AdMob ENDS*/
}


	@Override
	public void onResume() {
	   super.onResume();
	   // Attached here and removed in onPause, so neither the setChecked(false) in onPause nor any
	   // checked state the framework restores before onResume runs the start or stop branch.
	   recordButton.setOnCheckedChangeListener(recordButtonListener);
	   Log.d(TAGG, "ONRESUME");
	   if (adView != null) {
	    adView.resume();
	   }

	}
	
	@Override
	public void onPause() { 	
		Log.d(TAGG, "ONPAUSE");
		// Detached first so that setChecked(false) below does not reach the stop branch of
		// recordButtonListener.
		recordButton.setOnCheckedChangeListener(null);
		
		// The recorder is only nulled here, so once one exists this branch releases it. A recording
		// still in progress is discarded with its timer and its file; a finished one keeps its file
		// for confirm.
		if(recorder!=null){
		   recordButton.setChecked(false);
		   recorder.release();
		   recorder=null;
		   if (!kayitvarmi) {
			   customHandler.removeCallbacks(updateTimerThread);
			   record_voice_timer.setText("00:00");
			   ((File) deleteButton.getTag()).delete();
		   }
		}
		
	    if (adView != null) {
		 adView.pause();
	    }

		super.onPause();
		// Dismissing the error dialog here keeps it from outliving the activity's window.
		if (_alert != null){
			_alert.dismiss();
		}
		
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the chosen date and time across recreation; Calendar is Serializable.
		outState.putSerializable(CALENDAR, mCalendar);
	}

	@Override
	public void onDestroy() {
		Log.d(TAGG, "ONDESTROy");
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
    /**
     * Returns the row id: the new id from insertReminder when the screen has no extras, otherwise
     * the existing rowID after its old alarm is cancelled and its row updated. The stored time is
     * mCalendar in milliseconds, the repeat choice is spinner_position, and alarm_status is the 1,
     * 2 or 3 picked by the confirm handler.
     */
    private long saveReminder(int alarm_status) {
    	// update reminder, if currently in database
    	DatabaseConnector dbConnector = new DatabaseConnector(this);
    	long lRowId = 0;
    	if (this.getIntent().getExtras()==null) {
    		lRowId = dbConnector.insertReminder(mTitleText.getText().toString(),
    				mBodyText.getText().toString(), mCalendar.getTimeInMillis(), spinner_position, alarm_status);
    	} else {
    		cancelReminder(); 	//cancel old time alarm if existed before edit
    		dbConnector.updateReminder(rowID, mTitleText.getText().toString(),
    				mBodyText.getText().toString(), mCalendar.getTimeInMillis(), spinner_position, alarm_status);
    		lRowId = rowID;
    	}
    	
    	return lRowId;
    }
	/**
	 * Formats mCalendar into the time and date buttons and into mmTimeForButton, following the
	 * time_format and date_format preferences read in onCreate; it runs at start and after each
	 * picker change.
	 */
	private void updateButtons() {
		if (mtimeformat) {
			SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT_Military);
		    timeForButton = timeFormat.format(mCalendar.getTime());
		    mTimeButton.setText(timeForButton);
		    // H is hour-of-day in the range 0-23, so midnight is shown as 00:00.
		    SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy HH:mm");
		    mmTimeForButton = dateAndTimeFormat.format(mCalendar.getTime());
		} else {
			// hh runs 01 to 12 and a adds the AM/PM marker, so 13:05 is shown as 01:05 PM.
			SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
		    timeForButton = timeFormat.format(mCalendar.getTime());
		    mTimeButton.setText(timeForButton);
		    SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm a");
		    mmTimeForButton = dateAndTimeFormat.format(mCalendar.getTime());
		}
		
		// date_format "2" puts the day first, "3" the year first, and any other value, the empty
		// default included, the month first; day 5 of month 3 reads 05-03-yyyy, yyyy-03-05 and
		// 03-05-yyyy respectively.
		if (mdateformat.equals("2")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_TWO);
		    dateForButton = dateFormat.format(mCalendar.getTime());
		    mDateButton.setText(dateForButton);
		} else if(mdateformat.equals("3")){
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_THREE);
		    dateForButton = dateFormat.format(mCalendar.getTime());
		    mDateButton.setText(dateForButton);			
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_ONE);
		    dateForButton = dateFormat.format(mCalendar.getTime());
		    mDateButton.setText(dateForButton);
		}
	}
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                	mHour = selectedHour;
                	mMinute = selectedMinute;
                	
                	mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
                	mCalendar.set(Calendar.MINUTE, mMinute);
                	// Clears seconds left over from Calendar.getInstance() or from the stored
                	// reminder time.
                	mCalendar.set(Calendar.SECOND, 0);
                	updateButtons();                    	
                }
        };
    private DatePickerDialog.OnDateSetListener datePickerListener = 
    		new DatePickerDialog.OnDateSetListener() {
    			public void onDateSet(DatePicker view, int selectedYear,
    					int selectedMonth, int selectedDay) {
    				mYear = selectedYear;
    				mMonth = selectedMonth;
    				mDay = selectedDay;
    				
    				mCalendar.set(Calendar.YEAR, mYear);
    				// Picker months are zero-based like Calendar.MONTH, so the value is stored
    				// without adjustment.
    				mCalendar.set(Calendar.MONTH, mMonth);
    				mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                    updateButtons();
    			}
    };
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time for each id and reuses the dialog afterwards,
		// so later openings start from the picker's own last values; the final argument picks the
		// 24-hour view to match time_format.
		switch (id) {
			case TIME_DIALOG_ID:
				if (!mtimeformat) {
					return new TimePickerDialog(this, timePickerListener, mHour, mMinute, false);
				} else {
					return new TimePickerDialog(this, timePickerListener, mHour, mMinute, true);
				}
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay);
		}
		// Any other id yields no dialog.
		return null;
	}
	
	/**
	 * Positions 0, 14 and 15 get a one-off alarm, all others one that repeats every
	 * repeat_interval milliseconds; both use the rowID, reminder_name and date_time set by the
	 * confirm handler.
	 */
	private void setTimeAlarm() {
		if (spinner_position==0 || spinner_position==14 ||spinner_position==15){
			new ReminderManager(ApplicationContextProvider.getContext()).setReminder(rowID, mCalendar, reminder_name, date_time);
			
		} else {
			new ReminderManager(ApplicationContextProvider.getContext()).setRepeating_Reminder(rowID, mCalendar, reminder_name, date_time, (long)repeat_interval);
		}	
	}
	
	/**
	 * Cancels the alarm scheduled under rowID, so an edited reminder does not also keep its old
	 * time.
	 */
	private void cancelReminder() {
		new ReminderManager(ApplicationContextProvider.getContext()).cancelTimeAlarm(rowID);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
		long id) {
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	public void addListenerOnSpinnerItemSelection(){
		repeatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}
		
	// This class handles the spinner user interface
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			//Save the Spinner selection
			spinner_position = pos;
			
			//Convert position to milliseconds
			repeat_interval = convertPosToMillis(pos);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	   
	}
	
	
	
	/**
	 * Maps a spinner position to a repeat period in milliseconds; positions outside 0 to 15 keep
	 * the initial 0, like the one-off choice. Position 9 gives 60 × 60 × 1000 = 3600000, and
	 * position 13 gives 14 × 86400000 = 1209600000, still below the int limit of 2147483647.
	 */
	public static int convertPosToMillis(int pos) {
		
		int rtnMillis = 0; // default is 0, one time only
		
		switch (pos) {
			case 0: //ONE TIME ONLY
				rtnMillis = 0;
				break;
			case 1: //One minute
				rtnMillis = 60000;
				break;
			case 2: //Two minutes
				rtnMillis = 120000;
				break;
			case 3: //Three minutes
				rtnMillis = 180000;
				break;
			case 4: //Four minutes
				rtnMillis = 240000;
				break;
			case 5: //Five minutes
				rtnMillis = 300000;
				break;
			case 6: //Ten minutes
				rtnMillis = 600000;
				break;
			case 7: //Fifteen minutes
				rtnMillis = 900000;
				break;
			case 8: //Thirty minutes
				rtnMillis = 1800000;
				break;
			case 9: //One hour
				rtnMillis = 3600000;
				break;
			case 10: //Two hours
				rtnMillis = 7200000;
				break;
			case 11: //One day
				rtnMillis = 86400000;
				break;
			case 12: //One week
				rtnMillis = 604800000;
				break;
			case 13: //14 days
				rtnMillis = 1209600000;
				break;
			// Positions 14 and 15 return 0; setTimeAlarm schedules them as one-off alarms, so no
			// period is used for them.
			case 14:
				rtnMillis = 0;
				break;
			case 15:
				rtnMillis = 0;
				break;
		}
		
		return rtnMillis;
	}
	
	/***************VOICE RECORD PART*********************/
	
	CompoundButton.OnCheckedChangeListener recordButtonListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		 if (isChecked) {
			 deleteButton.setEnabled(false);
			 kayitvarmi=false;
			 // After a stop or a failed start, reset() returns the recorder to its initial state,
			 // so the same instance is reconfigured here.
			 if (recorder == null) {
			   recorder=new MediaRecorder();
			 }
			 
			// MediaRecorder needs the source, then the output format, then the encoder and its
			// settings, all before prepare and start; another order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioEncodingBitRate(128000);
			recorder.setAudioSamplingRate(44100);
			
			try {
			   // The temp file goes in the app's external files directory; both buttons carry it
			   // as a tag so confirm can rename it and delete can remove it.
			   File audioFile=File.createTempFile("VoiceRecorder", ".3gp", getExternalFilesDir(null));
			
			   mConfirmButton.setTag(audioFile); // for audio file rename
			   deleteButton.setTag(audioFile);
			
			   recorder.setOutputFile(audioFile.getAbsolutePath());
			   recorder.prepare();
			   recorder.start();
			   
			   start_time();
			   
			} catch (IllegalStateException | IOException e) {
			   Log.e(TAG, e.toString());
			   // A failed start turns the toggle back off without running the stop branch.
			   recorder.reset();
			   // The listener is detached around setChecked(false) so the stop branch, which calls
			   // stop on this recorder, does not run.
			   recordButton.setOnCheckedChangeListener(null);
			   recordButton.setChecked(false);
			   recordButton.setOnCheckedChangeListener(this);
			}
			
		 } else {		    
		    // stop then reset leaves the recorder ready to be configured again by the checked
		    // branch; pause_time folds this span into timeSwapBuff.
		    recorder.stop();
		    pause_time();
		    recorder.reset();
		    
		    deleteButton.setEnabled(true);
		    kayitvarmi=true;
		    // Disabled so a second recording cannot replace the file until delete enables it
		    // again.
		    recordButton.setEnabled(false);
		 }
		}
	};
	
	/**
	 * Asks for confirmation before deleting; v is the delete button, so its tag is the current
	 * temp file.
	 */
	View.OnClickListener deleteButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			android.app.AlertDialog.Builder confirmDialog = new AlertDialog.Builder(AddEditReminder.this);
			confirmDialog.setTitle(R.string.confirmTitle);
			confirmDialog.setMessage(R.string.dialog_confirm_message);
			confirmDialog.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((File) v.getTag()).delete();
					deleteButton.setEnabled(false);
					kayitvarmi=false;
					recordButton.setEnabled(true);
					record_voice_timer.setText("00:00");
					// Clearing timeSwapBuff makes the next recording's timer count from zero.
					timeSwapBuff=0;
				}
			});
			
			confirmDialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			confirmDialog.show();
			
		}
	};
	
	/**
	 * Uptime is used rather than wall-clock time, so clock changes do not shift the timer; the
	 * runnable is posted at once.
	 */
	private void start_time(){
		startTime = SystemClock.uptimeMillis();
		customHandler.postDelayed(updateTimerThread, 0);
	}
	
	/**
	 * Adds the last measured span to the total and stops the updates, so the label stays at the
	 * recorded length.
	 */
	private void pause_time(){
		timeSwapBuff += timeInMilliseconds;
		customHandler.removeCallbacks(updateTimerThread);
	}
	
	private Runnable updateTimerThread = new Runnable() {
	
		@Override
		public void run() {
			// With timeSwapBuff 0 and 75500 ms since start, this gives 75 seconds, so mins 1, secs
			// 15 and the text 01:15.
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;	  
			updatedTime = timeSwapBuff + timeInMilliseconds;
			int secs = (int) (updatedTime / 1000);
			mins = secs / 60;
			secs = secs % 60;
			game_time=""+String.format("%02d", mins)+":"+String.format("%02d", secs);
			record_voice_timer.setText(game_time);
			// Reposts itself with no delay, so the label keeps updating until pause_time or
			// onPause removes the callback.
			customHandler.postDelayed(this, 0);
		}
		};
	
}

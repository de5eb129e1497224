/*
 * Shows one stored reminder and lets the user play its voice recording, edit it, delete it, or act
 * on its alarm. onCreate reads display preferences and the intent extras, sends the user to
 * ReminderList if the row is missing, wires the seek bar and play button, and adds a banner ad.
 * Each onResume creates a new MediaPlayer and starts LoadContacts, which queries the row in the
 * background and then, on the UI thread, fills the views, prepares the row's .3gp file if one
 * exists, and opens an alarm dialog when launched with alarm_type_ID 1. onPause releases the
 * player and dismisses any open dialog.
 */
package metu.mobi.aareminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import metu.mobi.aareminder.common.ApplicationContextProvider;

public class ViewReminder extends Activity{
	/**
	 * Log tag for exceptions caught while deleting the recording or preparing playback.
	 */
	private final static String TAG = ViewReminder.class.getName();

	private TextView v_title;
	private TextView v_body;
	private TextView v_date;
	private TextView v_time;
	private TextView v_repeat_interval;
	private LinearLayout view_audiocapture_layout;

	private String title;
	private String body;
	private long dateInMillis;
	/**
	 * Read from cursor column 4 and used as an index into repeat_string_array, so it must be below
	 * that array's length.
	 */
	private int repeat_interval_position;
	private String[] repeat_string_array;
	/**
	 * Read from cursor column 5. A nonzero value makes deletion cancel the alarm, and in
	 * notification mode the values 2, 3 and 0 each select a different dialog.
	 */
	private int alarm_status;
	/**
	 * Comes from the "alarm_type_ID" extra, which reads as 0 when absent. Only the value 1 makes
	 * LoadContacts show a dialog.
	 */
	private int from_notification=0;

	private Button edit_imageButton;
	private Button trash_imageButton;

	/**
	 * One id ties together the database row, the alarm passed to ReminderManager, and the
	 * recording's file name.
	 */
	private long rowID;

	private ToggleButton playPauseButton;
	private SeekBar progressSeekBar;
	/**
	 * Created in onResume and released and nulled in onPause, so the listeners and LoadContacts
	 * only use it while the activity is resumed.
	 */
	private MediaPlayer mediaPlayer;
	private String filePath;
	/**
	 * Set by LoadContacts.onPostExecute and read by deleteContact.
	 */
	private File file;
	private Handler handler;

	private Calendar mCalendar;
	/**
	 * Holds the snooze time with seconds cleared, and is handed to ReminderManager.setReminder.
	 */
	private Calendar mCalendar_new;
	private SharedPreferences mSharedPrefs_time_date;
	/**
	 * True selects the 24-hour "HH:mm" pattern, and the preference defaults to true.
	 */
	private boolean mtimeformat;
	/**
	 * "2" selects dd-MM-yyyy and "3" selects yyyy-MM-dd. Any other value, including the ""
	 * default, falls back to MM-dd-yyyy.
	 */
	private String mdateformat;
	/**
	 * Snooze length in minutes, parsed from a string preference that defaults to "5". A
	 * non-numeric value makes parseInt throw in onCreate.
	 */
	private int snooze_duration;
	private String dateForButton_vi;
	private String timeForButton_vi;
	private String timeForSnooze;

	private static final String TIME_FORMAT = "hh:mm a";
	private static final String TIME_FORMAT_Military = "HH:mm";
	private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
	private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
	private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";

	/**
	 * All three dialogs are kept in fields so onPause can dismiss them and no dialog window
	 * outlives the paused activity.
	 */
	private AlertDialog alert;

	/**
	 * Long weekday form of the reminder's own time, passed to setReminder when snoozing.
	 */
	private String date_time;
	private Context mcontext;
	
	private AlertDialog alert_two;
	private AlertDialog alert_three;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_reminder);

		// ReminderManager is built from the application context rather than from this activity.
		mcontext = ApplicationContextProvider.getContext();

		addListenerOnButtonEdit();
		addListenerOnButtonTrash();

		mSharedPrefs_time_date = PreferenceManager.getDefaultSharedPreferences(this);		
		mtimeformat=mSharedPrefs_time_date.getBoolean("time_format", true);
		mdateformat=mSharedPrefs_time_date.getString("date_format", "");
		snooze_duration=Integer.parseInt(mSharedPrefs_time_date.getString("snooze_duration", "5"));
		repeat_string_array = getResources().getStringArray(R.array.repeat_intervals);

		mCalendar = Calendar.getInstance();
		mCalendar_new = Calendar.getInstance();

		// Must run before LoadContacts fills the views. The audio controls stay hidden until a
		// recording file is found.
		setUpViews();

		// get the selected reminder's row ID
		Bundle extras = getIntent().getExtras();
		rowID = extras.getLong("_id");
		from_notification=extras.getInt("alarm_type_ID");

		DatabaseConnector dbConnector = new DatabaseConnector(this);
		dbConnector.open();
		// This existence check uses getOne_New_Reminder, while the displayed data comes from
		// getOneReminder in LoadContacts.
		Cursor dcCursor=dbConnector.getOne_New_Reminder(rowID);

		if(dcCursor.getCount()<=0){
			Intent noti = new Intent(this, ReminderList.class);
			this.startActivity(noti);
			// finish() does not return, so the rest of onCreate still runs. Android then destroys
			// the activity without resuming it, so LoadContacts never queries the missing row.
			this.finish();
		}
		dcCursor.close();
		dbConnector.close();

		// Created on the main thread, so the updater posts run there too.
		handler = new Handler();

		// when progressSeekBar changes, update audio playback position
		progressSeekBar = findViewById(R.id.progressSeekBar);
		progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

		// initialize playPauseButton and register its listener  
		playPauseButton = findViewById(R.id.playPauseButton);
		playPauseButton.setOnCheckedChangeListener(playPauseButtonListener);

		// Create the adView for showing ads
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		// Add adView to LinearLayout
		LinearLayout layout = findViewById(R.id.view_reminder_admob);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The player is created after execute(), but onPostExecute runs later on this same thread,
		// so it finds a non-null player. The task re-runs on every resume, so returning from
		// another screen reloads the row.
		new LoadContacts().execute(rowID); 

		mediaPlayer = new MediaPlayer();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause(){

		// dispose of the MediaPlayer
		if (mediaPlayer != null){
			// Pending updater posts are removed before release so none of them calls isPlaying on
			// a released player.
			handler.removeCallbacks(updater);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		if (alert!=null){
			alert.dismiss();
		}
		if (alert_two!=null){
			alert_two.dismiss();
		}
		if (alert_three!=null){
			alert_three.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void setUpViews(){

		v_title=findViewById(R.id.title);
		v_body=findViewById(R.id.describtion);
		v_date=findViewById(R.id.reminder_date);
		v_time=findViewById(R.id.reminder_time);
		v_repeat_interval=findViewById(R.id.reminder_repeat_interval);
		view_audiocapture_layout=findViewById(R.id.view_audiocapture_layout);
		view_audiocapture_layout.setVisibility(View.GONE);
	}

	/**
	 * The confirm button deletes the row on a background task and finishes the activity only after
	 * that completes. The alarm cancel and the file delete run at once on the UI thread without
	 * waiting for the row deletion.
	 */
	private void deleteContact(){

		AlertDialog.Builder builder = new AlertDialog.Builder(ViewReminder.this);
		builder.setTitle(R.string.confirmTitle);
		builder.setMessage(R.string.confirmMessage);

		builder.setPositiveButton(R.string.delete_btn,
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int button){

				final DatabaseConnector dbConnector = new DatabaseConnector(ViewReminder.this);
				AsyncTask<Long, Object, Object> deleteTask =
						new AsyncTask<Long, Object, Object>(){
					@Override
					protected Object doInBackground(Long... params){
						dbConnector.deleteReminder(params[0]); 
						return null;
					} 

					@Override
					protected void onPostExecute(Object result){
						finish();
					} 
				}; 
				deleteTask.execute(new Long[] {
						rowID
				});

				// Cancelling is skipped when the loaded status is 0.
				if ( alarm_status!=0){
					cancelReminder();
				}
				// file is assigned only in LoadContacts.onPostExecute; before that task has
				// completed it is null and no file is removed here.
				if (file != null && file.exists()){
					try{
						file.delete();
					} 
					catch (Exception e){
						Log.e(TAG, e.toString());
					}
				}

			} 
		} 
				); 
		builder.setNegativeButton(R.string.cancel_btn, 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int button){
				dialog.dismiss();
			}
		}
				); 
		alert = builder.create();
		alert.show();
	} 

	/**
	 * Hands the loaded values to AddEditReminder and finishes, so pressing back does not return to
	 * a now stale view. Title and body are taken from the views as CharSequence.
	 */
	private void addListenerOnButtonEdit() {
		edit_imageButton = (Button) findViewById(R.id.edit_Button);
		edit_imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent addEditContact =new Intent(ViewReminder.this, AddEditReminder.class);
				// pass the selected reminder's data as extras to AddEditReminder
				addEditContact.putExtra("_id", rowID);
				addEditContact.putExtra("title", v_title.getText());
				addEditContact.putExtra("body", v_body.getText());
				addEditContact.putExtra("dateInMillis", dateInMillis);
				addEditContact.putExtra("repeat_interval_position",repeat_interval_position);
				startActivity(addEditContact);
				finish();
			}
		});
	}
	private void addListenerOnButtonTrash() {
		trash_imageButton = (Button) findViewById(R.id.trash_Button);
		trash_imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteContact();
			}
		});
	}
	/**
	 * Cancels the alarm registered under rowID and tells the user with a long toast.
	 */
	private void cancelReminder(){
		ReminderManager reminderManager= new ReminderManager(mcontext);
		reminderManager.cancelTimeAlarm(rowID);
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.alarm_status_info), Toast.LENGTH_LONG).show();
	}

	/**
	 * The query runs in doInBackground, and all view and dialog work happens in onPostExecute. The
	 * connector opened in the background is closed at the end of onPostExecute.
	 */
	private class LoadContacts extends AsyncTask<Long, Object, Cursor> {

		DatabaseConnector dbConnector = new DatabaseConnector(ViewReminder.this);
		@Override
		protected Cursor doInBackground(Long... params) {
			dbConnector.open();
			return dbConnector.getOneReminder(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// The cursor's first row is read by position: 1 title, 2 body, 3 time in millis, 4
			// repeat index, 5 alarm status.
			result.moveToFirst();
			title=result.getString(1);
			body=result.getString(2);
			dateInMillis=result.getLong(3);
			repeat_interval_position=result.getInt(4);
			alarm_status=result.getInt(5);

			v_title.setText(title);
			v_body.setText(body);
			v_repeat_interval.setText(repeat_string_array[repeat_interval_position]);

			// java.sql.Date is used only to carry the millis into the Calendar.
			Date datem=new Date(dateInMillis);
			mCalendar.setTime(datem);
			// The time for 2:05 in the afternoon shows as "14:05" under the 24-hour pattern and as
			// "02:05 PM" under "hh:mm a".
			if (mtimeformat){
				// "HH" counts hours 0 to 23, so half past midnight shows as "00:30".
				SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT_Military);
				timeForButton_vi=timeFormat.format(mCalendar.getTime());
				v_time.setText(timeForButton_vi);
				SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d, yyyy HH:mm");
				date_time=format.format(mCalendar.getTime());
			}
			else {
				SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
				timeForButton_vi=timeFormat.format(mCalendar.getTime());
				v_time.setText(timeForButton_vi);
				SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm a");
				date_time=format.format(mCalendar.getTime());
			}

			if (mdateformat.equals("2")){
				SimpleDateFormat dateFormat = new SimpleDateFormat (DATE_FORMAT_TWO);
				dateForButton_vi=dateFormat.format(mCalendar.getTime());
				v_date.setText (dateForButton_vi);
			}
			else if (mdateformat.equals("3")){
				SimpleDateFormat dateFormat = new SimpleDateFormat (DATE_FORMAT_THREE);
				dateForButton_vi=dateFormat.format(mCalendar.getTime());
				v_date.setText (dateForButton_vi);
			}
			else {
				SimpleDateFormat dateFormat = new SimpleDateFormat (DATE_FORMAT_ONE);
				dateForButton_vi=dateFormat.format(mCalendar.getTime());
				v_date.setText (dateForButton_vi);
			}

			// The recording is looked up by row id in the app's external files directory. For
			// example, rowID 7 gives ".../7.3gp".
			filePath = getExternalFilesDir(null).getAbsolutePath()+File.separator+String.valueOf(rowID)+".3gp";
			file=new File(filePath);
			if (file.exists()){
				view_audiocapture_layout.setVisibility(View.VISIBLE);

				try{
					// reset() returns the player to its idle state so setDataSource is allowed.
					// prepare() is synchronous, and the seek bar max is the duration in
					// milliseconds, so it matches getCurrentPosition.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(filePath);
					mediaPlayer.prepare();
					progressSeekBar.setMax(mediaPlayer.getDuration());
					progressSeekBar.setProgress(0);

					mediaPlayer.setOnCompletionListener(
							new MediaPlayer.OnCompletionListener() {
								// Unchecking the toggle triggers its listener, which calls pause.
								// Seeking to 0 then lets the next play start from the beginning.
								public void onCompletion(MediaPlayer mp) {
									playPauseButton.setChecked(false);
									mp.seekTo(0);
								}
							}
							);
				}
				catch (Exception e) {
					// On failure the audio controls remain visible, but the player is left
					// unprepared.
					Log.e(TAG, e.toString());
				} 
			}

			if (from_notification==1){

				// Yes cancels the alarm and rewrites the row with status 0, keeping all other
				// fields unchanged.
				if (alarm_status==2 || alarm_status==3) {
					AlertDialog.Builder builder_two = new AlertDialog.Builder(ViewReminder.this);
					builder_two.setTitle(R.string.confirm_Title);
					builder_two.setMessage(R.string.confirm_Message);
					builder_two.setIcon(R.drawable.alarmclockicon);
					builder_two.setPositiveButton(R.string.yes_btn, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancelReminder();
							dbConnector.updateReminder(rowID, title, body, dateInMillis, repeat_interval_position, 0);
						}
					}
							);
					builder_two.setNegativeButton(R.string.no_btn, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}
							);
					alert_two = builder_two.create();
					alert_two.show();

				}
				else if (alarm_status==0){
					// The snooze time is now plus snooze_duration × 60000 ms. With 5 minutes at
					// 10:00:40, the calendar becomes 10:05:00 because seconds are zeroed, while
					// snooze_datecalendar still holds the 10:05:40 millis.
					long currenttime_inmilli=Calendar.getInstance().getTimeInMillis();
					final long snooze_datecalendar= currenttime_inmilli+Long.valueOf(snooze_duration*60000);
					Date date_new= new Date(snooze_datecalendar);
					mCalendar_new.setTime(date_new);
					mCalendar_new.set(Calendar.SECOND, 0);
					if (mtimeformat){
						SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT_Military);
						timeForSnooze=timeFormat.format( mCalendar_new.getTime());
					}
					else{
						SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
						timeForSnooze=timeFormat.format( mCalendar_new.getTime());
					}
					String snooze_time= getResources().getString(R.string.snooze_time);
					String alertMessage=title+"\n"+snooze_time+": "+timeForSnooze;
					AlertDialog.Builder builder_three = new AlertDialog.Builder(ViewReminder.this);
					builder_three.setTitle(R.string.snooze_question);
					builder_three.setMessage(alertMessage);
					builder_three.setIcon(R.drawable.alarmclockicon);
					// Delete goes through deleteContact's own confirmation dialog rather than
					// deleting directly.
					builder_three.setPositiveButton(R.string.delete_btn, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteContact();
							dialog.cancel();
						}
					}
							);
					builder_three.setNegativeButton(R.string.snooze_btn, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores the unrounded snooze millis with status 4, schedules the
							// alarm from the rounded calendar, and reuses date_time formatted from
							// the original reminder time.
							dbConnector.updateReminder(rowID, title, body, snooze_datecalendar, repeat_interval_position,4);
							ReminderManager reminderManager= new ReminderManager(mcontext);
							reminderManager.setReminder(rowID,mCalendar_new , title, date_time);
							finish();
						}
					}
							);
					builder_three.setNeutralButton(R.string.edit_btn, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Passes the same extras as the edit button, so AddEditReminder gets
							// the row's original time rather than the snooze time.
							Intent addEditContact =new Intent(ViewReminder.this, AddEditReminder.class);
							// pass the selected reminder's data as extras to AddEditReminder
							addEditContact.putExtra("_id", rowID);
							addEditContact.putExtra("title", v_title.getText());
							addEditContact.putExtra("body", v_body.getText());
							addEditContact.putExtra("dateInMillis", dateInMillis);
							addEditContact.putExtra("repeat_interval_position",repeat_interval_position);
							startActivity(addEditContact);
							finish();
						}
					}
							);
					alert_three = builder_three.create();
					alert_three.show();
				}
			}

			result.close();
			dbConnector.close();
		}
	} 

	// updates progressSeekBar
	Runnable updater = new Runnable(){
		// Reposts itself every 100 ms only while playing, so the loop ends by itself once playback
		// pauses or completes.
		public void run(){
			if (mediaPlayer.isPlaying()){
				progressSeekBar.setProgress(
						mediaPlayer.getCurrentPosition());
				handler.postDelayed(updater, 100); // 0.1 seconds
			}
		} 
	}; 

	// Called when the user presses SeekBar progressSeekBar 
	SeekBar.OnSeekBarChangeListener progressChangeListener = 
			new SeekBar.OnSeekBarChangeListener()
			{
		// called when the user changes the position of SeekBar progressSeekBar
		public void onProgressChanged(SeekBar seekBar, int progress, 
				boolean fromUser){
			// Only user drags seek the player. This stops the updater's own setProgress calls from
			// seeking back into the track.
			if (fromUser)
				mediaPlayer.seekTo(seekBar.getProgress());
		} 

		
		public void onStartTrackingTouch(SeekBar seekBar) {}

		
		public void onStopTrackingTouch(SeekBar seekBar) {}
			};

			// called when the user touches the playPauseButton
			CompoundButton.OnCheckedChangeListener playPauseButtonListener =
					new CompoundButton.OnCheckedChangeListener(){
				
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked){
					// Calling updater directly starts the polling loop immediately instead of
					// waiting for the first delay.
					if (isChecked){
						mediaPlayer.start();
						updater.run();
					}
					else
						mediaPlayer.pause();  
				}
			};

			
			/**
			 * Created in onCreate. onResume, onPause and onDestroy forward their lifecycle calls
			 * to it when it is non-null.
			 */
			private AdView adView;

			private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}

/*
 * Lets the user choose which category of sounds the system ringtone picker lists, and which sound
 * reminder notifications play. The four radio buttons store 1 to 4 under "sound_status" in the
 * "xmlFile" preferences. The picker button, wired in onResume, reads that number to choose the
 * picker type and passes the current "notifier_sound" value as the preselected sound.
 * onActivityResult writes the chosen URI string back under "notifier_sound", which ReminderService
 * reads when it builds a notification.
 */
package metu.mobi.aareminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class Settings extends Activity implements OnClickListener {
	private RadioButton sound_rd1;
	private RadioButton sound_rd2;
	private RadioButton sound_rd3;
	private RadioButton sound_rd4;

	private SharedPreferences.Editor mPrefsEditor;
	private SharedPreferences mSharedPrefs;
	private Button noti_select;
	private Intent Mringtone;
	private Uri myalarmsound;
	private String pickedSound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		sound_rd1 = findViewById(R.id.settings_radioButton_sound1);
		sound_rd2 = findViewById(R.id.settings_radioButton_sound2);
		sound_rd3 = findViewById(R.id.settings_radioButton_sound3);
		sound_rd4 = findViewById(R.id.settings_radioButton_sound4);
		sound_rd1.setOnClickListener(this);
		sound_rd2.setOnClickListener(this);
		sound_rd3.setOnClickListener(this);
		sound_rd4.setOnClickListener(this);
		mSharedPrefs = getSharedPreferences("xmlFile", MODE_PRIVATE) ;
		// A single editor is reused for every write. commit writes synchronously, so the values
		// are stored before the next read.
		mPrefsEditor = mSharedPrefs.edit();
		// 1 means notification sounds, 2 alarm, 3 ringtone and 4 all. A missing or unknown value
		// checks the first button.
		int sound_durum=mSharedPrefs.getInt("sound_status", 1);
		if(sound_durum==2){
			sound_rd2.setChecked(true);
		}else if(sound_durum==3){
			sound_rd3.setChecked(true);
		}else if(sound_durum==4){
			sound_rd4.setChecked(true);
		}else{
			sound_rd1.setChecked(true);
		}
	}

	@Override
	public void onResume() { // When the activity resumes again
		super.onResume();
		// Reading here rather than in onCreate picks up a sound just saved by onActivityResult,
		// which runs before onResume when the picker returns.
		String forplay = mSharedPrefs.getString ( "notifier_sound" , "Silence" ) ;
		myalarmsound =Uri.parse(forplay);
		noti_select = findViewById(R.id.settings_button1);
        // The listener is set again on every resume, replacing the previous one.
        noti_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Mringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		    	// The category is read at click time, so a radio change made since onCreate takes
		    	// effect.
		    	int sound_last_durum=mSharedPrefs.getInt("sound_status", 1);
		    	if(sound_last_durum==2){ //Alarm Sounds
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_ALARM);
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_alarm));
        		}else if(sound_last_durum==3){ //ringtone
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_RINGTONE);
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_ringtone));
        		}else if(sound_last_durum==4){ //all
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_ALL);
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_all));
        		}else{
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_notification));
		    	}		    
				
				Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
				Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,myalarmsound);
				
				startActivityForResult(Mringtone, 0);
			}
        });
	}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Only the result code is checked, and the request code is ignored. A cancelled picker
	  // leaves the stored sound unchanged.
	  switch(resultCode) {
	  case RESULT_OK:
	  Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	  // The picker returns a null URI when its silent entry is chosen. A fixed placeholder string
	  // is then stored, and ReminderService treats it like any other value other than "Silence".
	  if (uri != null) {
	    pickedSound = uri.toString();
	  } else {
	    pickedSound = "empty geldi";
	  }
	  mPrefsEditor.putString ( "notifier_sound" , pickedSound ) ;
	  mPrefsEditor.commit();
	  break;
	 }
	}


	@Override
	public void onClick(View v) {
		// Each button saves its number immediately, so the picker button reads the new category
		// without leaving the screen.
		switch (v.getId()) {
		case R.id.settings_radioButton_sound1:
			mPrefsEditor.putInt("sound_status", 1);
			mPrefsEditor.commit();
		break;
		case R.id.settings_radioButton_sound2:
			mPrefsEditor.putInt("sound_status", 2);
			mPrefsEditor.commit();
		break;
		case R.id.settings_radioButton_sound3:
			mPrefsEditor.putInt("sound_status", 3);
			mPrefsEditor.commit();
		break;
		case R.id.settings_radioButton_sound4:
			mPrefsEditor.putInt("sound_status", 4);
			mPrefsEditor.commit();
		break;
		default:
		break;
		}
	}
}

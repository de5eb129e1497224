/*
 * Lets the user choose which kind of system sound reminder notifications use, and then choose the
 * sound itself. The four radio buttons store a code from 1 to 4 under "sound_status". The button
 * wired in onResume reads that code at click time and opens the system ringtone picker for the
 * matching sound type, with the saved "notifier_sound" preselected. onActivityResult saves the
 * picked URI back to "notifier_sound" and, on Android O and later, replaces the stored
 * notification channel id. All of these paths share mSharedPrefs, which onCreate must set before
 * onResume or any click uses it.
 */
package metu.mobi.aareminder.main;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

import metu.mobi.aareminder.R;

public class SettingsSoundSelection extends AppCompatActivity implements View.OnClickListener {
    /**
     * Picker intent, rebuilt from scratch on every click of the pick button.
     */
    private Intent mRingtone;
    /**
     * Currently saved sound, handed to the picker as the existing selection so it opens with that
     * entry marked.
     */
    private Uri mAlarmSound;
    private SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_sound_selection);

        RadioButton sound1Button = findViewById(R.id.settings_radioButton_sound1);
        RadioButton sound2Button = findViewById(R.id.settings_radioButton_sound2);
        RadioButton sound3Button = findViewById(R.id.settings_radioButton_sound3);
        RadioButton sound4Button = findViewById(R.id.settings_radioButton_sound4);

        sound1Button.setOnClickListener(this);
        sound2Button.setOnClickListener(this);
        sound3Button.setOnClickListener(this);
        sound4Button.setOnClickListener(this);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Codes 1 to 4 map to radio buttons 1 to 4. A missing key reads as 1, and any other stored
        // number also falls into the default branch and checks button 1.
        int soundCode  = mSharedPrefs.getInt("sound_status", 1);

        switch (soundCode) {
            case 2:
                sound2Button.setChecked(true);
                break;
            case 3:
                sound3Button.setChecked(true);
                break;
            case 4:
                sound4Button.setChecked(true);
                break;
            default:
                sound1Button.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs after the picker returns, so this re-read lets the next picker open
        // on the sound just saved. With nothing saved, the literal "Silence" is parsed, which is
        // the same text stored when the picker returns no URI.
        String sound = mSharedPrefs.getString("notifier_sound", "Silence");
        mAlarmSound = Uri.parse(sound);

        Button button = findViewById(R.id.settings_button1);
        button.setOnClickListener(v -> {
            mRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

            // Read at click time rather than once in onResume, so a radio change made on this
            // screen applies to the very next picker.
            int soundCode  = mSharedPrefs.getInt("sound_status", 1);

            // Example: code 3 opens the picker on TYPE_RINGTONE with the ringtone title. Code 1,
            // and any unknown code, falls to TYPE_NOTIFICATION.
            switch (soundCode) {
                case 2:
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_alarm));
                    break;
                case 3:
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_ringtone));
                    break;
                case 4:
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_all));
                    break;
                default:
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.type_notification));
            }

            // Also lists DRM-protected sounds in the picker.
            mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
            mRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mAlarmSound);

            // onActivityResult never checks the request code, so any OK result delivered to this
            // screen is treated as a picker result.
            startActivityForResult(mRingtone, 0);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            // The picker returns a null URI when the silent entry is chosen, and that case is
            // stored as "Silence".
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String ringtone = "Silence";

            if(uri != null) {
                ringtone = uri.toString();
            }

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString("notifier_sound", ringtone);
            // apply updates the in-memory preferences at once, so the channel-id read below and
            // the read in onResume already see the new sound.
            editor.apply();

            // From Android O a channel's sound cannot be changed once the channel exists. The old
            // channel is deleted and a new random id is stored so that a different channel id is
            // used from now on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // "No_ID" is the fallback when no channel id was ever saved, and it is passed to
                // deleteNotificationChannel as is.
                String notificationChannelId = mSharedPrefs.getString("notification_channel_id", "No_ID");
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.deleteNotificationChannel(notificationChannelId);

                // The same editor is reused after the first apply, so this second apply commits
                // only the new channel id.
                editor.putString("notification_channel_id", UUID.randomUUID().toString());
                editor.apply();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each radio button saves its code as soon as it is tapped, with no separate save step.
        // Clicks from any other view id write nothing.
        SharedPreferences.Editor editor = mSharedPrefs.edit();

        int id = v.getId();
        if (id == R.id.settings_radioButton_sound1) {
            editor.putInt("sound_status", 1);
            editor.apply();
        } else if (id == R.id.settings_radioButton_sound2) {
            editor.putInt("sound_status", 2);
            editor.apply();
        } else if (id == R.id.settings_radioButton_sound3) {
            editor.putInt("sound_status", 3);
            editor.apply();
        } else if (id == R.id.settings_radioButton_sound4) {
            editor.putInt("sound_status", 4);
            editor.apply();
        }
    }
}

/*
 * Routes app start either to the password screen or straight to the main reminder screen, based on
 * the saved protection settings, and then closes itself.
 */
package metu.mobi.aareminder.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean passwordProtection = mSharedPrefs.getBoolean("password_protection", false);
        String savedPassword = mSharedPrefs.getString("matching_passwords", "0000");
        // The password screen opens only when protection is on and the saved value is not "0000"
        // (case ignored). A missing password reads as "0000", so protection without a saved
        // password skips the prompt.
        if(passwordProtection && !Objects.requireNonNull(savedPassword).equalsIgnoreCase("0000")) {
            startActivity(new Intent(this, PasswordEnterActivity.class));
        } else {
            startActivity(new Intent(this, ReminderMainActivity.class));
        }
        // Removes the splash from the back stack so Back on the next screen does not return here.
        finish();
    }
}

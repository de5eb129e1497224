/*
 * Shows the preference screen from R.xml.preferences. It keeps the date format entry's summary
 * showing an example date in the chosen order. The summary is set once in onCreate and refreshed
 * by onSharedPreferenceChanged while the listener is registered between onResume and onPause. The
 * "myKey" entry opens a store search, first through the store app's URI scheme and then through a
 * web address. If neither can be opened, it shows a toast.
 */
package metu.mobi.aareminder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener,OnPreferenceClickListener{
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Preference customPref = findPreference("date_format");
        // "2" gives day first, "3" year first, and anything else, including the empty default,
        // gives month first.
        String date_value=sharedPref.getString("date_format", "");
    	if (date_value.equals("2"))
    		customPref.setSummary("31/12/2014");
    	else if (date_value.equals("3"))
    		customPref.setSummary("2014/12/31");
    	else
    		customPref.setSummary("12/31/2014");
    	
    	Preference myPref = findPreference("myKey");
    	myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    	    public boolean onPreferenceClick(Preference preference) {
    	        Intent intent = new Intent(Intent.ACTION_VIEW);
    	        intent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
    	        // StartMyActivity returns false when nothing handles the intent, so the web
    	        // address is tried next. The toast appears only when both fail.
    	        if(!StartMyActivity(intent)) {
    	        intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Sample+Publisher"));
    	        if(!StartMyActivity(intent)) {
    	        Toast.makeText(getApplicationContext(), 
    	          "Could not open Android market, please install the market app.", 
    	        Toast.LENGTH_SHORT).show();
    	        }
    	        }
    	        // Returning false leaves the preference's own click handling to run as well.
    	        return false;
    	        }
    	    });
        }
        /**
         * Catching ActivityNotFoundException turns a missing handler into a false result instead
         * of a crash.
         */
        private boolean StartMyActivity(Intent intent) {
        try {
              startActivity(intent);
              return true;
              } catch (ActivityNotFoundException eException) {
              return false;
              }
        }	
	@Override
	public boolean onPreferenceClick(Preference arg0) {
		return false;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only date format changes are handled, with the same value-to-summary mapping as
		// onCreate. The value is read from the default preferences field.
		if(key.equals("date_format")){
			Preference connectionPref = findPreference(key);
			String date_value=sharedPref.getString("date_format", "");
	    	if (date_value.equals("2"))
	    		connectionPref.setSummary("31/12/2014");
	    	else if (date_value.equals("3"))
	    		connectionPref.setSummary("2014/12/31");
	    	else
	    		connectionPref.setSummary("12/31/2014");

		}
	}
	  @SuppressWarnings("deprecation")
	protected void onResume() {
	        super.onResume();
	        // Registering on resume and unregistering on pause limits summary updates to while the
	        // screen is visible, and keeps the preferences from holding this activity afterwards.
	        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    }

	  @SuppressWarnings("deprecation")
	protected void onPause() { 
		    super.onPause();
		    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	  
}

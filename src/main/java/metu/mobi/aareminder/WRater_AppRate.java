package metu.mobi.aareminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * Asks for a rating once the app has been installed for some days and launched some times.
 * The listener gets the pressed button's DialogInterface which value: BUTTON_POSITIVE (rate),
 * BUTTON_NEUTRAL (later), BUTTON_NEGATIVE (never).
 */
public class WRater_AppRate {
	private static final String PREF_FILE_NAME = "wrater_pref_file";
	private static final String PREF_KEY_INSTALL_DATE = "wrater_install_date";
	private static final String PREF_KEY_LAUNCH_TIMES = "wrater_launch_times";
	private static final String PREF_KEY_REMIND_DATE = "wrater_remind_date";
	private static final String PREF_KEY_AGREE_SHOW_DIALOG = "wrater_agree_show_dialog";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static WRater_AppRate singleton;

	private final Context context;
	private int installDays = 10;
	private int launchTimes = 10;
	private int remindInterval = 1;
	private boolean showNeutralButton = true;
	private boolean debug = false;
	private WRater_OnClickButtonListener listener;

	private WRater_AppRate(Context context) {
		this.context = context.getApplicationContext();
	}

	public static WRater_AppRate with(Context context) {
		if (singleton == null) {
			synchronized (WRater_AppRate.class) {
				if (singleton == null) {
					singleton = new WRater_AppRate(context);
				}
			}
		}
		return singleton;
	}

	public WRater_AppRate setInstallDays(int installDays) {
		this.installDays = installDays;
		return this;
	}

	public WRater_AppRate setLaunchTimes(int launchTimes) {
		this.launchTimes = launchTimes;
		return this;
	}

	public WRater_AppRate setRemindInterval(int remindInterval) {
		this.remindInterval = remindInterval;
		return this;
	}

	public WRater_AppRate setShowNeutralButton(boolean showNeutralButton) {
		this.showNeutralButton = showNeutralButton;
		return this;
	}

	public WRater_AppRate setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public WRater_AppRate setOnClickButtonListener(WRater_OnClickButtonListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Call once per launch: records the install date the first time and counts the launch.
	 */
	public void monitor() {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (prefs.getLong(PREF_KEY_INSTALL_DATE, 0) == 0) {
			editor.putLong(PREF_KEY_INSTALL_DATE, new Date().getTime());
		}
		editor.putInt(PREF_KEY_LAUNCH_TIMES, prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0) + 1);
		editor.apply();
	}

	/**
	 * Shows the dialog when debug is on, or when the user has not said never and the launch,
	 * install-day and remind-interval thresholds are all met.
	 */
	public static boolean showRateDialogIfMeetsConditions(Activity activity) {
		WRater_AppRate rate = with(activity);
		if (rate.debug || rate.shouldShowRateDialog()) {
			rate.showRateDialog(activity);
			return true;
		}
		return false;
	}

	private boolean shouldShowRateDialog() {
		SharedPreferences prefs = getPreferences(context);
		long now = new Date().getTime();
		return prefs.getBoolean(PREF_KEY_AGREE_SHOW_DIALOG, true)
				&& prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0) >= launchTimes
				&& now - prefs.getLong(PREF_KEY_INSTALL_DATE, now) >= installDays * DAY_MILLIS
				&& now - prefs.getLong(PREF_KEY_REMIND_DATE, 0) >= remindInterval * DAY_MILLIS;
	}

	private void showRateDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("Rate this app")
				.setMessage("If you enjoy using this app, please take a moment to rate it.")
				.setCancelable(false)
				.setPositiveButton("Rate it now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
						setAgreeShowDialog(false);
						report(which);
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setAgreeShowDialog(false);
						report(which);
					}
				});
		if (showNeutralButton) {
			builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getPreferences(context).edit().putLong(PREF_KEY_REMIND_DATE, new Date().getTime()).apply();
					report(which);
				}
			});
		}
		builder.show();
	}

	private void setAgreeShowDialog(boolean agree) {
		getPreferences(context).edit().putBoolean(PREF_KEY_AGREE_SHOW_DIALOG, agree).apply();
	}

	private void report(int which) {
		if (listener != null) {
			listener.onClickButton(which);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}
}

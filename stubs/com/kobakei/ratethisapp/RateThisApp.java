package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the RateThisApp library: counts launches from the install date and offers a
 * rate dialog (rate opens the store page, later starts counting again, no thanks stops asking)
 * once the app has been installed 7 days or launched 10 times.
 */
public class RateThisApp {

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    private static final int CRITERIA_INSTALL_DAYS = 7;
    private static final int CRITERIA_LAUNCH_TIMES = 10;

    /** State as read by the last onCreate; until then, a fresh install. */
    private static long sInstallDate = System.currentTimeMillis();
    private static int sLaunchTimes = 0;
    private static boolean sOptOut = false;

    private RateThisApp() {
    }

    /**
     * Records the install date on first call and counts this launch.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
        sInstallDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        sLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        sOptOut = prefs.getBoolean(KEY_OPT_OUT, false);
    }

    public static boolean shouldShowRateDialog() {
        if (sOptOut) {
            return false;
        }
        return sLaunchTimes >= CRITERIA_LAUNCH_TIMES
                || System.currentTimeMillis() - sInstallDate
                >= TimeUnit.DAYS.toMillis(CRITERIA_INSTALL_DAYS);
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        if (shouldShowRateDialog()) {
            showRateDialog(context);
            return true;
        }
        return false;
    }

    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    setOptOut(context, true);
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    // Start counting days and launches again from now.
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                            .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                            .putInt(KEY_LAUNCH_TIMES, 0)
                            .apply();
                    sInstallDate = System.currentTimeMillis();
                    sLaunchTimes = 0;
                })
                .setNegativeButton("No, thanks", (dialog, which) -> setOptOut(context, true))
                .show();
    }

    private static void setOptOut(Context context, boolean optOut) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OPT_OUT, optOut)
                .apply();
        sOptOut = optOut;
    }
}

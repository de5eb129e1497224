/*
 * Supplies the row views for the widget list. onDataSetChanged loads all reminders from the
 * database and keeps only those due today; getCount and getViewAt then read that filtered list.
 * Each row shows the title, body, weekday and date in the user's chosen format, and the time in
 * 12- or 24-hour form. Its color and icon depend on the alarm status and on whether the time has
 * already passed. The list field is null until the first reload, and the count is zero while it is
 * null.
 */
package metu.mobi.aareminder.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

class ReminderWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * The service passes in the application context, which is used for the database, preferences
     * and resources.
     */
    private final Context mContext;
    /**
     * Null before the first reload, then replaced as a whole on each reload.
     */
    private List<ReminderEntry> mReminderEntries;

    /**
     * Chosen by the "date_format" preference: "2" gives day-first, "3" gives year-first, and any
     * other value gives month-first.
     */
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";

    /**
     * Pattern "hh" counts 1 to 12, with an AM/PM marker appended by "a".
     */
    private static final String TIME_FORMAT = "hh:mm a";

    /**
     * Pattern "kk" counts hours 1 to 24, so a time of 00:30 is shown as 24:30.
     */
    private static final String TIME_FORMAT_Military = "kk:mm";

    /**
     * Full weekday name in the device locale.
     */
    private static final String DAY_FORMAT = "EEEE";

    public ReminderWidgetRemoteViewsFactory(Context applicationContext) {
        mContext = applicationContext;
    }

    @Override
    public void onCreate(){

    }

    @Override
    public void onDataSetChanged() {

        List<ReminderEntry> pReminderEntries = new ArrayList<>();

        // This runs on a binder call from the widget host. Clearing the caller identity makes the
        // database access run as this app; the identity must be restored afterwards.
        final long identityToken = Binder.clearCallingIdentity();

        // Fetch data from database
        AppDatabase db = AppDatabase.getInstance(mContext);
        mReminderEntries = db.reminderDao().loadReminders();

        for (int i = 0; i < mReminderEntries.size(); i++) {

            // isToday compares against the current day in the device time zone. For example, a
            // reminder at 23:59 today is kept, but one at 00:00 tomorrow is dropped.
            if (DateUtils.isToday(mReminderEntries.get(i).getReminder_date_time())) {

                pReminderEntries.add(mReminderEntries.get(i));
            }
        }

        mReminderEntries = pReminderEntries;

        // Restore calling identity
        Binder.restoreCallingIdentity(identityToken);

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return (mReminderEntries == null) ? 0 : mReminderEntries.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // Returns null for an invalid position or an empty or unloaded list, so no row is built.
        if (position == AdapterView.INVALID_POSITION ||
                mReminderEntries == null || mReminderEntries.size() == 0) {
            return null;
        }

        // check to see whether user has switched on military time
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Get hour format
        boolean is24HourFormatWidget = preferences.getBoolean("time_format", true);

        // Get date format
        String dateFormat = preferences.getString("date_format", "1");

        // Format the date for the reminder entry
        Calendar calendar = Calendar.getInstance();

        ReminderEntry pReminderEntry = mReminderEntries.get(position);

        int id = pReminderEntry.get_id();
        String title = pReminderEntry.getTitle();
        String body = pReminderEntry.getBody();
        long timeInMillis = pReminderEntry.getReminder_date_time();

        // Date stuff
        calendar.setTime(new Date(timeInMillis));
        SimpleDateFormat sdf;

        if (is24HourFormatWidget) {

            sdf = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
        }  else {

            sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        }

        String pFormattedTimeOne = sdf.format(calendar.getTime());

        // These placeholders appear only when the stored date format value is null.
        String pDate = "-";
        String dayOfWeek = "00-00-0000";

        if (dateFormat != null) {

            // Although default is written first, the "2" and "3" cases are still matched first.
            // Every other string, including "1", falls to the month-first format.
            switch (dateFormat) {

                default:

                    sdf = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());

                    pDate = sdf.format(calendar.getTime());

                    dayOfWeek = getDayofTheWeek(calendar);

                    break;

                case "2":

                    sdf = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault());

                    pDate = sdf.format(calendar.getTime());

                    dayOfWeek = getDayofTheWeek(calendar);

                    break;

                case "3":

                    sdf = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault());

                    pDate = sdf.format(calendar.getTime());

                    dayOfWeek = getDayofTheWeek(calendar);

                    break;
            }
        }

        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.reminder_collection_widget_list_item);

        rv.setTextViewText(R.id.txt_reminder_title, title);
        rv.setTextViewText(R.id.txt_reminder_body, body);
        // Shows the weekday, then the date, each followed by two spaces.
        rv.setTextViewText(R.id.txt_date_time, dayOfWeek + "  " + pDate + "  ");
        // Despite the view's name, this view receives the formatted time.
        rv.setTextViewText(R.id.txt_day, pFormattedTimeOne);

        // Status 0 is red with a stop icon. Status 1 is green while still upcoming and red once
        // past. Status 4 is blue-grey with a snooze icon. Status 3, and any other value, uses the
        // repeat icon.
        switch (pReminderEntry.getAlarm_status()) {

            case 0:
                rv.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_red_600));
                rv.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_red_600));
                rv.setImageViewResource(R.id.imgage_ico, R.drawable.ico_stop);

                break;

            case 1:

                // Compared against the clock at the moment the row is built, so the color only
                // changes when the list is redrawn.
                if (timeInMillis > (Calendar.getInstance().getTimeInMillis())) {

                    rv.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_green_600));
                    rv.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_green_600));
                    rv.setImageViewResource(R.id.imgage_ico, R.drawable.ico_normal);

                } else {

                    rv.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_red_600));
                    rv.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_red_600));
                    rv.setImageViewResource(R.id.imgage_ico, R.drawable.ico_stop);
                }

                break;

            case 3:
            default:

                rv.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.green4));
                rv.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.green4));
                rv.setImageViewResource(R.id.imgage_ico, R.drawable.ico_repeat_new);

                break;

            case 4:

                rv.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_blue_grey_600));
                rv.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_blue_grey_600));
                rv.setImageViewResource(R.id.imgage_ico, R.drawable.ico_snooze);

                break;
        }

        // Merged into the provider's row template, so the detail activity receives this reminder's
        // id.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("extraReminderId", id);
        rv.setOnClickFillInIntent(R.id.widget_linear, fillInIntent);

        return rv;
    }

    private String getDayofTheWeek(Calendar reminderDateAndTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
        return sdf.format(reminderDateAndTime.getTime());
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

/*
 * Changes settings through the real preference list and its dialogs, then opens the main screen
 * and checks how its RecyclerView rows look. The settings tests insert rows with fixed dates, so
 * the listed text can be compared literally. The sound test goes from the settings entry to
 * SettingsSoundSelection, answers its ringtone-picker request, and checks the stored sound URI and
 * the notification channel swap. The helpers find preferences by key or title through the list
 * adapter and wait for the main screen to lay out one row per stored reminder.
 */
package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.ReminderMainActivity;
import metu.mobi.aareminder.main.SettingsSoundSelection;

/**
 * Jobs 16 and 15: choices made on the settings screen change how the main screen lists the
 * reminders; its sound entry opens the sound screen, whose picked ringtone is stored and given to
 * a fresh notification channel.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class SettingsTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dateFormatChangesItsSummaryAndTheListedDates() throws Exception {
        insert("Call Ann", 2030, Calendar.JULY, 2, 14, 5, 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference dateFormat = settings.findPreference("date_format");
        // The summary shows a sample date in the current format, so it changes with each choice
        // below.
        assertEquals("12/31/2014", dateFormat.getSummary().toString());

        choose(settings, "date_format", 1); // 31/12/2014
        assertEquals("31/12/2014", dateFormat.getSummary().toString());
        // Row date text: day name, two spaces, the date in the chosen format, then two trailing
        // spaces.
        assertEquals(Arrays.asList("Tuesday  02-07-2030  "), rows(openMainScreen(), R.id.txt_date_time));

        choose(settings, "date_format", 2); // 2014/12/31
        assertEquals("2014/12/31", dateFormat.getSummary().toString());
        assertEquals(Arrays.asList("Tuesday  2030-07-02  "), rows(openMainScreen(), R.id.txt_date_time));
    }

    @Test
    public void textSizeSortOrderAndTwelveHourTimeChangeTheList() throws Exception {
        insert("Dentist", 2030, Calendar.JUNE, 15, 9, 30, 2);
        insert("Call Ann", 2030, Calendar.JULY, 2, 14, 5, 3);
        insert("Pay rent", 2031, Calendar.JANUARY, 20, 21, 40, 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Entry 2 of text_size is Large, which gives titles 22 sp; dates are expected at 19 sp, 3
        // sp smaller.
        choose(settings, "text_size", 2);       // Large: 22
        choose(settings, "sort_order_new", 1);  // date, latest first
        click(settings, "time_format");         // 24-hour time off

        RecyclerView list = openMainScreen();
        // Latest first puts the 2031 reminder ahead of the two 2030 reminders.
        assertEquals(Arrays.asList("Pay rent", "Call Ann", "Dentist"), rows(list, R.id.txt_reminder_title));
        // With 24-hour time off, 21:40 reads 09:40 PM and 09:30 reads 09:30 AM.
        assertEquals(Arrays.asList("09:40 PM", "02:05 PM", "09:30 AM"), rows(list, R.id.txt_day));
        TextView title = list.getChildAt(0).findViewById(R.id.txt_reminder_title);
        TextView date = list.getChildAt(0).findViewById(R.id.txt_date_time);
        assertEquals(sp(22), title.getTextSize(), 0.01f);
        assertEquals(sp(19), date.getTextSize(), 0.01f);
    }

    @Test
    public void pickedSoundIsStoredWithAFreshNotificationChannel() throws Exception {
        // Opening the main screen stores a channel id in the preferences and creates that channel,
        // which the sound change must later replace.
        openMainScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String oldChannel = prefs.getString("notification_channel_id", null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(oldChannel));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "Notification sound");
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsSoundSelection.class.getName(), opened.getComponent().getClassName());
        SettingsSoundSelection sound = Robolectric.buildActivity(SettingsSoundSelection.class, opened).setup().get();

        // Choosing alarm sounds makes the picker request TYPE_ALARM ringtones.
        sound.findViewById(R.id.settings_radioButton_sound2).performClick(); // alarm sounds
        sound.findViewById(R.id.settings_button1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(sound).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // Answers the picker with a chosen URI, as the system ringtone picker returns it under
        // EXTRA_RINGTONE_PICKED_URI.
        shadowOf(sound).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

        assertEquals(picked.toString(), prefs.getString("notifier_sound", null));
        String newChannel = prefs.getString("notification_channel_id", null);
        assertNotEquals(oldChannel, newChannel);
        // The old channel is deleted and a new id is stored, because a channel's sound cannot be
        // changed once it has been created.
        assertNull(notifications.getNotificationChannel(oldChannel));
        // The main screen creates the new channel with the picked sound.
        openMainScreen();
        // The next main-screen start creates the new channel with the picked sound.
        assertEquals(picked, notifications.getNotificationChannel(newChannel).getSound());
    }

    private void insert(String title, int year, int month, int day, int hour, int minute, int priority) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the listed minutes match the values given
        // exactly.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        AppDatabase.getInstance(app).reminderDao().insertReminder(
                new ReminderEntry(title, "", calendar.getTimeInMillis(), 0, 1, priority, null, null, "", 0));
    }

    /** Taps the preference with this key (or title) in the settings list. */
    private static void click(SettingsActivity settings, String keyOrTitle) {
        // The adapter's items are the Preference objects themselves, in list order. A match on
        // either key or title is tapped, and anything else fails the test.
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            if (keyOrTitle.equals(preference.getKey()) || keyOrTitle.contentEquals(preference.getTitle())) {
                // Tapping through the ListView triggers the preference's own click handling, which
                // opens a dialog or starts an activity just as a user tap would.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + keyOrTitle);
    }

    /** Opens a list preference's dialog and picks the entry at this index. */
    private static void choose(SettingsActivity settings, String key, int entry) {
        click(settings, key);
        // The latest dialog is the one the list preference just opened. Its list position equals
        // the entry index.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        idle();
    }

    /** The main screen's first page once its rows are shown. */
    private RecyclerView openMainScreen() throws InterruptedException {
        // visible() attaches the window so that the RecyclerView lays out its rows.
        ReminderMainActivity main = Robolectric.buildActivity(ReminderMainActivity.class,
                new Intent(app, ReminderMainActivity.class)).setup().visible().get();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds page 0 of the view pager.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        // The RecyclerView lays out only the rows that fit. Waiting for one child per stored row
        // relies on the tall screen set in the class's Config.
        int rows = AppDatabase.getInstance(app).reminderDao().loadReminders().size();
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private float sp(float size) {
        // getTextSize returns pixels, so sp values are converted with the same display metrics
        // before comparing.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }
}

/*
 * Opens ReminderMainActivity on a 400x1000dp screen so every row is laid out, finds each ViewPager
 * page's RecyclerView by its fragment tag, and drives it with synthetic touches, toolbar menu
 * actions and SearchView queries. Reminders go straight into the Room DAO with repeat 0 and status
 * 1, at local times built by daysFromToday and at, so the tabs split them by calendar day. Results
 * that reach the views later, such as adapter data, filter output and LiveData, are awaited with
 * waitUntil before each assert. The sort test reads ReminderMainViewModel's LiveData directly
 * rather than the screen.
 */
package metu.mobi.aareminder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Filter;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.R;
import metu.mobi.aareminder.SettingsActivity;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

/**
 * Jobs 3, 4 and 5: the main screen's tabs list the reminders due in their days; a tap opens the
 * detail, the search narrows the list to rows whose shown text holds the query, long presses
 * select rows that the menu's delete removes with their alarms; the menu opens settings and
 * backup; the warning card hides for good, the exact-alarm dialog asks while exact alarms are
 * refused, and the notification channel is made. Also the four sort orders of the "sort_order_new" setting.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class ReminderListTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsShowTheRemindersOfTheirDaysAndATapOpensTheDetail() throws Exception {
        // Inserted out of date order, so the All tab's "Today, Tomorrow, Next week" shows it sorts
        // by date.
        insert("Next week", "", daysFromToday(7, 12, 0), 1);
        int today = insert("Today", "", daysFromToday(0, 12, 0), 1);
        insert("Tomorrow", "", daysFromToday(1, 12, 0), 1);
        ReminderMainActivity activity = openMainScreen();

        String[] titles = {app.getString(R.string.all_tasks), app.getString(R.string.today),
                app.getString(R.string.tomorrow), app.getString(R.string.next_day)};
        List<List<String>> shown = Arrays.asList(Arrays.asList("Today", "Tomorrow", "Next week"),
                Collections.singletonList("Today"), Collections.singletonList("Tomorrow"),
                Collections.singletonList("Next week"));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Walks down from the last tab, so each select() moves away from the tab already shown.
        for (int tab = 3; tab >= 0; tab--) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
            tabs.getTabAt(tab).select();
            // The tab's title is the message, so a failing tab is named.
            assertEquals(titles[tab], shown.get(tab), rows(page(activity, tab), R.id.txt_reminder_title));
        }

        tabs.getTabAt(1).select();
        RecyclerView todayPage = page(activity, 1);
        // A touch held 0 ms is a tap on the first row, which should open the detail for that
        // reminder's id.
        touch(todayPage, todayPage.getChildAt(0), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReminderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(today, detail.getIntExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, -1));
    }

    /** The search keeps the rows whose title, body, shown date and weekday or time hold the text. */
    @Test
    public void searchMatchesWhatTheRowsShow() throws Exception {
        // Format "2" gives day-first dates, as the row texts below show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("date_format", "2").commit();
        insert("Dentist", "Bring the card", at(2030, Calendar.JUNE, 15, 9, 30), 1);   // a Saturday
        insert("Call Ann", "About the trip", at(2030, Calendar.JULY, 2, 14, 5), 2);   // a Tuesday
        insert("Pay rent", "Bank transfer", at(2031, Calendar.JANUARY, 20, 21, 40), 3); // a Monday
        ReminderMainActivity activity = openMainScreen();
        RecyclerView list = page(activity, 0);
        // Each row's date line is the weekday, two spaces, the date, then two trailing spaces.
        assertEquals(Arrays.asList("Saturday  15-06-2030  ", "Tuesday  02-07-2030  ", "Monday  20-01-2031  "),
                rows(list, R.id.txt_date_time));

        MenuItem search = item(activity, "Search");
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // Android filters on a worker thread (Robolectric inline): until the answer is published
        // on the main thread, the list keeps the rows it laid out.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(((ReminderAdapter) list.getAdapter()).getFilter(), "zz");
        assertEquals(3, list.getAdapter().getItemCount());
        // Each case is the query followed by the titles expected in list order; "07-02-2030"
        // matches nothing because rows show day-first dates, and "" brings every row back.
        String[][] cases = {
                {"DENT", "Dentist"},                // title, any case
                {"trip", "Call Ann"},               // body
                {"tuesday", "Call Ann"},            // weekday
                {"02-07-2030", "Call Ann"},         // date as shown (day first)
                {"07-02-2030"},                     // the date in another format: nothing
                {"21:40", "Pay rent"},              // time
                {"2030", "Dentist", "Call Ann"},
                {"zz"},
                {"", "Dentist", "Call Ann", "Pay rent"},
        };
        for (String[] c : cases) {
            List<String> expected = Arrays.asList(c).subList(1, c.length);
            // Sets the text without submitting; the list is filtered as the query changes.
            searchView.setQuery(c[0], false);
            waitUntil(() -> expected.equals(rows(list, R.id.txt_reminder_title)));
            assertEquals(c[0], expected, rows(list, R.id.txt_reminder_title));
        }
    }

    @Test
    public void longPressedRowsAreDeletedWithTheirAlarms() throws Exception {
        // One reminder on each of the next three days at 09:00, each armed with an alarm under its
        // row id.
        for (int day = 1; day <= 3; day++) {
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(daysFromToday(day, 9, 0));
            int id = insert(new String[]{"First", "Second", "Third"}[day - 1], "", when.getTimeInMillis(), 1);
            new ReminderManager().setReminder(id, when, "", "", 0, 1);
        }
        ReminderMainActivity activity = openMainScreen();
        RecyclerView list = page(activity, 0);
        // Delete stays hidden while nothing is selected.
        assertFalse(item(activity, app.getString(R.string.delete_btn)).isVisible());

        // Held past the long-press timeout, the first and third rows are selected instead of
        // opened.
        touch(list, list.getChildAt(0), ViewConfiguration.getLongPressTimeout() + 100);
        touch(list, list.getChildAt(2), ViewConfiguration.getLongPressTimeout() + 100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        MenuItem delete = item(activity, app.getString(R.string.delete_btn));
        assertTrue(delete.isVisible());
        // Runs the delete item's handler as a menu tap would.
        toolbarMenu(activity).performIdentifierAction(delete.getItemId(), 0);
        // The database is read only once the work started by delete has finished.
        finishBackgroundWork();

        List<ReminderEntry> left = AppDatabase.getInstance(app).reminderDao().loadReminders();
        assertEquals(1, left.size());
        assertEquals("Second", left.get(0).getTitle());
        // The list catches up later than the database.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("Second"), rows(list, R.id.txt_reminder_title));
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The one alarm left belongs to "Second".
        assertEquals(left.get(0).get_id(), shadowOf(alarms.get(0).operation).getSavedIntent().getLongExtra("id", -1));
        assertWidgetRefreshed();
        // Delete hides again once the selection is gone.
        assertFalse(item(activity, app.getString(R.string.delete_btn)).isVisible());
    }

    @Test
    public void menuOpensSettingsAndBackup() throws Exception {
        ReminderMainActivity activity = openMainScreen();
        // Each menu action starts one activity, read in the order they were started.
        toolbarMenu(activity).performIdentifierAction(item(activity, "Settings").getItemId(), 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbarMenu(activity).performIdentifierAction(item(activity, app.getString(R.string.backup_data)).getItemId(), 0);
        assertEquals(RemoteBackupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** "sort_order_new": 0 (or unset) date up, 1 date down, 2 priority number up, 3 priority number down. */
    @Test
    public void sortOrdersOfTheSetting() throws Exception {
        // Priorities A 2, B 3, C 1 against dates A, B, C: priority up gives C, A, B and priority
        // down gives B, A, C.
        insert("A", "", daysFromToday(1, 9, 0), 2);
        insert("B", "", daysFromToday(2, 9, 0), 3);
        insert("C", "", daysFromToday(3, 9, 0), 1);
        String[][] cases = {{null, "A", "B", "C"}, {"0", "A", "B", "C"}, {"1", "C", "B", "A"},
                {"2", "C", "A", "B"}, {"3", "B", "A", "C"}};
        for (String[] c : cases) {
            // putString with null removes the key, so the first case tests the unset setting.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sort_order_new", c[0]).commit();
            // A new view model per case reads the setting afresh; Room's LiveData only runs its
            // query while observed, hence observeForever.
            LiveData<List<ReminderEntry>> reminders = new ReminderMainViewModel(app).getReminders();
            reminders.observeForever(r -> { });
            waitUntil(() -> reminders.getValue() != null);
            assertNotNull(reminders.getValue());
            List<String> order = new ArrayList<>();
            for (ReminderEntry entry : reminders.getValue()) {
                order.add(entry.getTitle());
            }
            assertEquals(c[0], Arrays.asList(c).subList(1, 4), order);
        }
    }

    private int insert(String title, String body, long time, int priority) {
        return (int) AppDatabase.getInstance(app).reminderDao().insertReminder(
                new ReminderEntry(title, body, time, 0, 1, priority, null, null, "", 0));
    }

    /**
     * Moves today by days, rolling over month ends, then builds that day at hour:minute with zero
     * seconds.
     */
    private static long daysFromToday(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return at(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    /**
     * clear() drops seconds and milliseconds, so times are exact.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void warningCardHidesForGoodExactAlarmDialogAsksAndChannelIsMade() {
        // Set before the screen opens, so it starts with exact alarms refused: the card shows and
        // the permission dialog asks.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ReminderMainActivity activity = openMainScreen();
        View card = activity.findViewById(R.id.reminder_fix_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.extra_alarm_permission_message), shadowOf(dialog).getMessage().toString());
        // The channel id is read from the "notification_channel_id" setting; that channel must
        // exist.
        String channel = PreferenceManager.getDefaultSharedPreferences(app).getString("notification_channel_id", "No_ID");
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));

        activity.findViewById(R.id.button_hide).performClick();
        assertEquals(View.GONE, card.getVisibility());
        // A newly opened screen keeps the card hidden, so the choice is stored.
        assertEquals(View.GONE, openMainScreen().findViewById(R.id.reminder_fix_layout).getVisibility());
    }

    private ReminderMainActivity openMainScreen() {
        ReminderMainActivity activity = Robolectric.buildActivity(ReminderMainActivity.class,
                new Intent(app, ReminderMainActivity.class)).setup().visible().get();
        idle();
        return activity;
    }

    /** The list of a tab's page, once the reminders have reached it. */
    private static RecyclerView page(ReminderMainActivity activity, int position) throws Exception {
        // Looks up the page's fragment by the "android:switcher:<pager id>:<position>" tag, then
        // waits until the adapter has data and every item is laid out as a child.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
        waitUntil(() -> ((ReminderAdapter) list.getAdapter()).getReminders() != null
                && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** A finger on the row for the given time, then lifted. */
    private static void touch(RecyclerView list, View row, long millis) {
        // Presses the row's centre, advances the main looper by millis so a long press can fire,
        // then lifts with the later time.
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Menu toolbarMenu(ReminderMainActivity activity) {
        // Idles first so the menu is built and up to date.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static MenuItem item(ReminderMainActivity activity, String title) {
        Menu menu = toolbarMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // getTitle returns a CharSequence, so contentEquals compares the text; a missing title
            // throws an AssertionError.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}

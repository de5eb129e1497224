/*
 * Tests the home-screen widget of today's reminders. insert stores reminders at noon a number of
 * days away. factory builds the widget's RemoteViewsService and asks it for a filled list factory.
 * One test checks that the factory keeps only today's row. The other creates the widget through
 * Robolectric's AppWidgetManager shadow, clicks its title, and drives its ListView with an adapter
 * over the factory so a row click can be checked.
 */
package metu.mobi.aareminder.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.R;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.ReminderDetailActivity;
import metu.mobi.aareminder.main.ReminderMainActivity;

/**
 * Job 18: the home-screen widget lists today's reminders; its title opens the main screen, a row
 * the reminder's detail.
 */
public class WidgetTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's framework clock (read by DateUtils.isToday) starts near 1970; the app's
     * Calendar reads the wall clock. On a device they agree, so they are made to agree here.
     */
    @Before
    public void alignFrameworkClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void factoryListsOnlyTodaysReminders() {
        // Noon keeps each reminder well inside its intended day, away from midnight.
        insert("Yesterday", -1);
        insert("Today", 0);
        insert("Tomorrow", 1);

        RemoteViewsService.RemoteViewsFactory factory = factory();

        // Only the reminder dated today passes the factory's filter.
        assertEquals(1, factory.getCount());
        // apply inflates the RemoteViews into a real view under a FrameLayout parent, so its text
        // views can be read.
        View row = factory.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Today", ((TextView) row.findViewById(R.id.txt_reminder_title)).getText().toString());
        assertEquals("Today body", ((TextView) row.findViewById(R.id.txt_reminder_body)).getText().toString());
    }

    @Test
    public void titleOpensMainScreenAndRowOpensDetail() {
        int today = insert("Today", 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider, which builds the views getViewFor returns.
        int widgetId = widgets.createWidget(ReminderWidgetProvider.class, R.layout.reminder_collection_widget);
        View widget = widgets.getViewFor(widgetId);

        widget.findViewById(R.id.widgetTitleLabel).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderMainActivity.class.getName(), started.getComponent().getClassName());

        // The launcher's host fills the list from the factory, as RemoteViewsAdapter does.
        RemoteViewsService.RemoteViewsFactory factory = factory();
        ListView list = widget.findViewById(R.id.widgetListView);
        // The ListView gets an adapter that asks the factory for each row, in place of a launcher
        // host.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return factory.getCount();
            }

            @Override
            public Object getItem(int position) {
                // Nothing in this test asks for an item, so no object is returned.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marks the row as a collection child, as a host does for list rows, so the row's
                // click works through the list's intent template.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(app, parent);
            }
        });
        // Measuring and laying the list out at 480×800 makes it create its child rows; without
        // this getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Clicking the first row starts the detail screen from the widget's click intents.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the id insert returned for today's reminder; -1 would mean the
        // extra is missing.
        assertEquals(today, detail.getIntExtra("extraReminderId", -1));
    }

    /**
     * The factory is created and then told its data changed, in that order, so it has loaded
     * reminders before getCount or getViewAt is called.
     */
    private RemoteViewsService.RemoteViewsFactory factory() {
        RemoteViewsService service = Robolectric.buildService(ReminderWidgetRemoteViewsService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, ReminderWidgetRemoteViewsService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** A reminder at noon, days from today. */
    private int insert(String title, int days) {
        // Seconds and milliseconds stay as they are; only the hour and minute are set.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.add(Calendar.DAY_OF_YEAR, days);
        ReminderEntry entry = new ReminderEntry(title, title + " body", noon.getTimeInMillis(), 0, 1, 0, null, null, "", 0);
        // The DAO returns the new row's id, narrowed to int to match the intent extra checked
        // above.
        return (int) AppDatabase.getInstance(app).reminderDao().insertReminder(entry);
    }
}

package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import metu.mobi.aareminder.alarm.OnAlarmReceiver;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderDao;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.fragment.AddEditReminderFragment;
import metu.mobi.aareminder.fragment.ReminderDetailFragment;
import metu.mobi.aareminder.main.AddReminderActivity;
import metu.mobi.aareminder.main.ReminderDetailActivity;

/**
 * Jobs 6 and 7: the add/edit screen saves its form (colour from the colour dialog, date from the
 * default picker) as a row, arms the row's alarm and refreshes the widget.
 */
public class ReminderEditingTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addingSavesTheRowArmsItsAlarmAndRefreshesTheWidget() throws Exception {
        AddReminderActivity activity = Robolectric.buildActivity(AddReminderActivity.class,
                new Intent(app, AddReminderActivity.class)).setup().get();
        View form = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.title)).setText("Dentist");
        ((EditText) form.findViewById(R.id.body)).setText("Bring the card");

        // The date through the default picker (date_theme "1"): a day tapped, then OK.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        form.findViewById(R.id.reminder_date).performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        datePicker.onDayOfMonthSelected(year, Calendar.JUNE, 15);
        datePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("06-15-" + year, ((TextView) form.findViewById(R.id.reminder_date)).getText().toString());

        ((Spinner) form.findViewById(R.id.add_reminder_spinner1)).setSelection(11); // "Every 3 hours"
        form.findViewById(R.id.radButton2).performClick();

        form.findViewById(R.id.viewphoto_Button).performClick();
        idle();
        GridView swatches = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        swatches.performItemClick(swatches.getChildAt(5), 5, 5);
        int colour = Color.parseColor(app.getResources().getStringArray(R.array.colors_hex_values)[5]);

        form.findViewById(R.id.confirm).performClick();
        finishBackgroundWork();

        List<ReminderEntry> rows = AppDatabase.getInstance(app).reminderDao().loadReminders();
        assertEquals(1, rows.size());
        ReminderEntry row = rows.get(0);
        assertEquals("Dentist", row.getTitle());
        assertEquals("Bring the card", row.getBody());
        assertEquals(colour, row.getReminder_icon_id());
        assertEquals(16, row.getRepeat_interval());
        assertEquals(2, row.getAlarm_status());
        assertEquals(2, row.getPriority());
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(row.getReminder_date_time());
        assertEquals(year, saved.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, saved.get(Calendar.MONTH));
        assertEquals(15, saved.get(Calendar.DAY_OF_MONTH));
        assertAlarmOnlyAt(row.get_id(), row.getReminder_date_time());
        assertWidgetRefreshed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingFromTheDetailScreenRewritesTheRowAndMovesItsAlarm() throws Exception {
        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        int id = (int) dao.insertReminder(new ReminderEntry("Call Ann", "About the trip",
                when.getTimeInMillis(), 0, 1, 3, null, null, "", 0));
        new ReminderManager().setReminder(id, when, "Call Ann", "About the trip", 0, 1);

        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class,
                new Intent(app, ReminderDetailActivity.class).putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, id))
                .setup().get();
        detail.findViewById(R.id.edit_button).performClick();
        AddReminderActivity activity = Robolectric.buildActivity(AddReminderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View form = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        EditText title = form.findViewById(R.id.title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Call Ann", title.getText().toString());
        assertEquals("About the trip", ((EditText) form.findViewById(R.id.body)).getText().toString());
        assertEquals(String.format("%1$tm-%1$td-%1$tY", when),
                ((TextView) form.findViewById(R.id.reminder_date)).getText().toString());
        assertEquals("09:30", ((TextView) form.findViewById(R.id.reminder_time)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.radButton3)).isChecked());

        title.setText("Call Ann and Bob");
        form.findViewById(R.id.reminder_time).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        View pickerView = timePicker.getDialog().findViewById(android.R.id.content);
        ((RadialPickerLayout) pickerView.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(17, 45));
        pickerView.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        form.findViewById(R.id.confirm).performClick();
        finishBackgroundWork();

        when.set(Calendar.HOUR_OF_DAY, 17);
        when.set(Calendar.MINUTE, 45);
        List<ReminderEntry> rows = dao.loadReminders();
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).get_id());
        assertEquals("Call Ann and Bob", rows.get(0).getTitle());
        assertEquals(when.getTimeInMillis(), rows.get(0).getReminder_date_time());
        assertEquals(3, rows.get(0).getPriority());
        assertAlarmOnlyAt(id, when.getTimeInMillis());
        assertWidgetRefreshed();
    }

    /** The spinner position saved as a repeat code reads back as the same position (0 to 26). */
    @Test
    public void savedRepeatCodesReadBackAsTheirSpinnerPositions() {
        int positions = app.getResources().getStringArray(R.array.repeat_intervals).length;
        assertEquals(27, positions);
        for (int position = 0; position < positions; position++) {
            int code = AddEditReminderFragment.convertToNewPositionForSave(position);
            assertTrue("code " + code + " of " + position, code >= 0 && code < positions);
            assertEquals(position, ReminderDetailFragment.convertSavedPositionToView(code));
        }
    }

    private void assertAlarmOnlyAt(long id, long time) {
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(time, alarms.get(0).getTriggerAtMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(OnAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, fired.getLongExtra("id", -1));
    }
}

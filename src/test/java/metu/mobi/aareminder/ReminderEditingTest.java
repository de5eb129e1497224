/*
 * Fills in AddReminderActivity's form through real taps and through the material date and time
 * picker dialogs. It then checks the ReminderEntry that the confirm button writes and the one
 * alarm it arms. Add tests start from an empty intent. Edit tests insert a row first and open the
 * screen with its id, either through the "extraReminderId" extra or through the detail screen's
 * edit button, and they wait for the loaded title before touching the form. The voice-note tests
 * swap ShadowMediaPlayer's media info so that the seek bar's max reveals which recording the
 * player opened. assertAlarmOnlyAt requires exactly one alarm, at an exact time, aimed at
 * OnAlarmReceiver with the row id.
 */
package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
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
 * default picker) as a row, arms the row's alarm and refreshes the widget; it records and plays
 * a voice note.
 */
public class ReminderEditingTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addingSavesTheRowArmsItsAlarmAndRefreshesTheWidget() throws Exception {
        // An intent with no reminder id opens the screen in add mode. The form is the view of the
        // fragment in R.id.container.
        AddReminderActivity activity = Robolectric.buildActivity(AddReminderActivity.class,
                new Intent(app, AddReminderActivity.class)).setup().get();
        View form = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.title)).setText("Dentist");
        ((EditText) form.findViewById(R.id.body)).setText("Bring the card");

        // The date through the default picker (date_theme "1"): a day tapped, then OK.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Picking a day in next year keeps the test's dates independent of today's date.
        form.findViewById(R.id.reminder_date).performClick();
        idle();
        // The picker is found as a fragment under the tag "Datepickerdialog". A day selected on it
        // is applied only when its OK button is tapped.
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        datePicker.onDayOfMonthSelected(year, Calendar.JUNE, 15);
        datePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // The date field shows month-day-year, for example 06-15- followed by the year chosen
        // above.
        assertEquals("06-15-" + year, ((TextView) form.findViewById(R.id.reminder_date)).getText().toString());

        ((Spinner) form.findViewById(R.id.add_reminder_spinner1)).setSelection(11); // "Every 3 hours"
        // The second radio button is priority 2, which is asserted on the saved row.
        form.findViewById(R.id.radButton2).performClick();

        // This button opens the colour dialog; its grid of swatches follows the order of the
        // colors_hex_values array.
        form.findViewById(R.id.viewphoto_Button).performClick();
        idle();
        GridView swatches = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        swatches.performItemClick(swatches.getChildAt(5), 5, 5);
        // The expected colour is the array entry at the tapped position 5, parsed to an int. The
        // row stores it in reminder_icon_id.
        int colour = Color.parseColor(app.getResources().getStringArray(R.array.colors_hex_values)[5]);

        form.findViewById(R.id.confirm).performClick();
        finishBackgroundWork();

        List<ReminderEntry> rows = AppDatabase.getInstance(app).reminderDao().loadReminders();
        assertEquals(1, rows.size());
        ReminderEntry row = rows.get(0);
        assertEquals("Dentist", row.getTitle());
        assertEquals("Bring the card", row.getBody());
        assertEquals(colour, row.getReminder_icon_id());
        // Spinner position 11 is saved as repeat code 16. The round trip of these codes is checked
        // in the last test.
        assertEquals(16, row.getRepeat_interval());
        // A newly added reminder is stored with alarm status 2 and priority 2 from the radio
        // button.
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
        // Seconds and milliseconds are zeroed, so that changing only hour and minute later gives
        // the exact time the row should hold.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        int id = (int) dao.insertReminder(new ReminderEntry("Call Ann", "About the trip",
                when.getTimeInMillis(), 0, 1, 3, null, null, "", 0));
        // Arms the old 9:30 alarm, so that after the edit the single remaining alarm proves it was
        // moved, not added.
        new ReminderManager().setReminder(id, when, "Call Ann", "About the trip", 0, 1);

        ReminderDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.edit_button).performClick();
        // The intent the edit button started is used to build the edit screen, so the id it
        // carries is the one under test.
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
        // The inserted priority 3 shows as the third radio button.
        assertTrue(((RadioButton) form.findViewById(R.id.radButton3)).isChecked());

        title.setText("Call Ann and Bob");
        form.findViewById(R.id.reminder_time).performClick();
        idle();
        // The time picker is found under the tag "Timepickerdialog". setTime on its radial layout
        // sets the time, and OK applies it to the form.
        TimePickerDialog timePicker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        View pickerView = timePicker.getDialog().findViewById(android.R.id.content);
        ((RadialPickerLayout) pickerView.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(17, 45));
        pickerView.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        form.findViewById(R.id.confirm).performClick();
        finishBackgroundWork();

        // Expected time: the same day at 17:45, with seconds and milliseconds still zero from
        // above.
        when.set(Calendar.HOUR_OF_DAY, 17);
        when.set(Calendar.MINUTE, 45);
        List<ReminderEntry> rows = dao.loadReminders();
        assertEquals(1, rows.size());
        // The same id and a single row mean the edit updated the existing row instead of inserting
        // a new one.
        assertEquals(id, rows.get(0).get_id());
        assertEquals("Call Ann and Bob", rows.get(0).getTitle());
        assertEquals(when.getTimeInMillis(), rows.get(0).getReminder_date_time());
        assertEquals(3, rows.get(0).getPriority());
        assertAlarmOnlyAt(id, when.getTimeInMillis());
        assertWidgetRefreshed();
    }

    @Test
    public void rotatingTheEditScreenKeepsThePhotoVoiceNoteAndColourThatSaveWrites() throws Exception {
        ReminderDao dao = AppDatabase.getInstance(app).reminderDao();
        // The row carries a photo path, a voice-note path and Color.RED as its colour, the three
        // values the rotation must keep.
        int id = (int) dao.insertReminder(new ReminderEntry("Water the plant", "", System.currentTimeMillis() + 3_600_000,
                0, 1, 1, "/photos/plant.jpg", "/audios/plant.mp3", "", Color.RED));
        ActivityController<AddReminderActivity> controller = Robolectric.buildActivity(AddReminderActivity.class,
                new Intent(app, AddReminderActivity.class).putExtra("extraReminderId", id)).setup();
        EditText title = controller.get().findViewById(R.id.title);
        waitUntil(() -> title.getText().length() > 0);

        // recreate replaces the activity, so confirm on the new one must still write the values
        // loaded before the rotation.
        controller.recreate();
        controller.get().findViewById(R.id.confirm).performClick();
        finishBackgroundWork();

        ReminderEntry row = dao.loadSingleReminder(id);
        assertEquals("/photos/plant.jpg", row.getPhoto_path());
        assertEquals("/audios/plant.mp3", row.getRecorded_sound_path());
        assertEquals(Color.RED, row.getReminder_icon_id());
    }

    @Test
    public void voiceNotePlaysTheLatestRecordingAndLeavingTheScreenStopsAndKeepsOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each recording the player opens lasts a second longer than the one before it.
        List<DataSource> clips = new ArrayList<>();
        // Each DataSource that has not been seen before gets the next index, so the clips last
        // 1,000, 2,000 and 3,000 ms in the order the player first opens them. Opening the same
        // clip again returns its earlier duration.
        ShadowMediaPlayer.setMediaInfoProvider(clip -> {
            if (!clips.contains(clip)) {
                clips.add(clip);
            }
            return new ShadowMediaPlayer.MediaInfo(1000 * (clips.indexOf(clip) + 1), 0);
        });
        ActivityController<AddReminderActivity> controller = Robolectric.buildActivity(AddReminderActivity.class,
                new Intent(app, AddReminderActivity.class)).setup();
        View form = controller.get().getFragmentManager().findFragmentById(R.id.container).getView();
        SeekBar progress = form.findViewById(R.id.seekBar);
        for (int clip = 1; clip <= 2; clip++) {
            Thread.sleep(5); // a recording's file is named after the millisecond it starts
            form.findViewById(R.id.recordButton).performClick();
            form.findViewById(R.id.stopButton).performClick();
            form.findViewById(R.id.imageViewPlay).performClick();
            // A max of clip × 1,000 shows that play opened the newest recording, not an earlier
            // one.
            assertEquals(1000 * clip, progress.getMax());
            // Tapped a second time before the next recording starts.
            form.findViewById(R.id.imageViewPlay).performClick();
        }

        Thread.sleep(5);
        // A third recording is started and left running while the screen is paused and stopped.
        form.findViewById(R.id.recordButton).performClick();
        controller.pause().stop();
        // Leaving the screen ended the recording, so the record button is back and stop is hidden.
        assertEquals(View.VISIBLE, form.findViewById(R.id.recordButton).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.stopButton).getVisibility());
        controller.start().resume();
        form.findViewById(R.id.imageViewPlay).performClick();
        // A max of 3,000 shows that the interrupted third recording was kept and is the one that
        // plays.
        assertEquals(3000, progress.getMax());
    }

    @Test
    public void playingAVoiceNoteWhoseFileIsGoneSaysSo() throws Exception {
        // Opening this path makes the shadow player throw an IOException, which the screen must
        // report with its error toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/audios/gone.mp3"), new IOException("No such file"));
        int id = (int) AppDatabase.getInstance(app).reminderDao().insertReminder(new ReminderEntry("Memo", "",
                System.currentTimeMillis() + 3_600_000, 0, 1, 1, null, "/audios/gone.mp3", "", 0));
        AddReminderActivity activity = Robolectric.buildActivity(AddReminderActivity.class,
                new Intent(app, AddReminderActivity.class).putExtra("extraReminderId", id)).setup().get();
        View play = activity.findViewById(R.id.imageViewPlay);
        // The play button becomes visible once the loaded row's voice-note path is in place.
        waitUntil(() -> play.isShown());

        play.performClick();
        assertEquals(app.getString(R.string.error_sth_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /** The spinner position saved as a repeat code reads back as the same position (0 to 26). */
    @Test
    public void savedRepeatCodesReadBackAsTheirSpinnerPositions() {
        int positions = app.getResources().getStringArray(R.array.repeat_intervals).length;
        assertEquals(27, positions);
        for (int position = 0; position < positions; position++) {
            // Each position's saved code must be a valid position index, and converting it back
            // for display must return the original position. For example, 11 saves as 16, which
            // must read back as 11.
            int code = AddEditReminderFragment.convertToNewPositionForSave(position);
            assertTrue("code " + code + " of " + position, code >= 0 && code < positions);
            assertEquals(position, ReminderDetailFragment.convertSavedPositionToView(code));
        }
    }

    /**
     * Requires exactly one scheduled alarm, at exactly this time, whose PendingIntent targets
     * OnAlarmReceiver with the row id as a long extra.
     */
    private void assertAlarmOnlyAt(long id, long time) {
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(time, alarms.get(0).getTriggerAtMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(OnAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, fired.getLongExtra("id", -1));
    }
}

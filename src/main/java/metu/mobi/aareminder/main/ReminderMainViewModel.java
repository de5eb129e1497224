package metu.mobi.aareminder.main;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import java.util.List;
import java.util.Objects;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

/**
 * ReminderMainViewModel.java
 * Class that creates View model class for Reminders screen
 * The purpose of this view model class is to load all reminders in the selected sort order
 *
 */
public class ReminderMainViewModel extends AndroidViewModel {

    //A list variable to store loaded reminder views
    private final LiveData<List<ReminderEntry>> reminders;

    /**
     * Constructor for the ReminderMainViewModel.
     * Loads all reminders according to the selected reminder sort order
     * @param application Reference to the application, which is needed for the parent class
     */
    public ReminderMainViewModel(Application application) {
        //Trigger base class with application
        super(application);
        //Get the selected sort order from the reminder settings.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        // The sort setting is read only once, when the ViewModel is built. A later change takes
        // effect only for a new ViewModel.
        String sortOrder = prefs.getString("sort_order_new", "0");

        //Initialize reminder database for loading reminder view objects
        AppDatabase database = AppDatabase.getInstance(this.getApplication());
        //Cases for different sort order and load them depending on the selected sort order, which loads all reminder views regardless of their type.
        switch (Objects.requireNonNull(sortOrder)) {
            case "1":
                reminders = database.reminderDao().loadAllReminders_date_DESC();
                break;
            case "2":
                reminders = database.reminderDao().loadAllReminders_priority_ASC();
                break;
            case "3":
                reminders = database.reminderDao().loadAllReminders_priority_DESC();
                break;
            default:
                // Covers "0", which is the default when the setting is unset, and any unknown
                // value.
                reminders = database.reminderDao().loadAllReminders_date_ASC();
                break;
        }

    }

    /**
     * @return returns the list of all reminders according to its sort order
     */
    public LiveData<List<ReminderEntry>> getReminders() {
        // This always returns the LiveData chosen in the constructor, so observers keep the order
        // picked at construction.
        return reminders;
    }

}

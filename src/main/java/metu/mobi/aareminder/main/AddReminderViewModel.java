package metu.mobi.aareminder.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;

/**
 * ViewModel for AddReminderActivity
 */
public class AddReminderViewModel extends ViewModel {

    private final LiveData<ReminderEntry> reminder;

    // Note: The constructor should receive the database and the reminderId
    public AddReminderViewModel(AppDatabase database, int reminderId) {
        // The query runs once, in the constructor. Every observer of this ViewModel, including
        // those after configuration changes, shares this LiveData for the same fixed id.
        reminder = database.reminderDao().loadReminderById(reminderId);
    }

    // Return the LiveData object from RoomDB for the specific reminder
    public LiveData<ReminderEntry> getReminder() {
        return reminder;
    }

}

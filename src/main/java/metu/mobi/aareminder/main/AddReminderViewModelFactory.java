/*
 * Builds AddReminderViewModel for a ViewModelProvider, passing along the database and reminder id
 * given to its constructor, which the no-argument default factory cannot supply.
 */
package metu.mobi.aareminder.main;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import metu.mobi.aareminder.database.AppDatabase;

/**
 * ViewModelFactory for AddReminder activity
 */
public class AddReminderViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final AppDatabase mDb;
    private final int mReminderId;

    public AddReminderViewModelFactory(AppDatabase database, int reminderId) {
        mDb = database;
        mReminderId = reminderId;
    }

    /**
     * The requested class is ignored, so the cast holds only when AddReminderViewModel is what is
     * asked for.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new AddReminderViewModel(mDb, mReminderId);
    }
}

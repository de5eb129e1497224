package metu.mobi.aareminder.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.SettingsActivity;
import metu.mobi.aareminder.alarm.ReminderManager;
import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.database.ReminderEntry;
import metu.mobi.aareminder.main.AppExecutors;
import metu.mobi.aareminder.main.ReminderAdapter;
import metu.mobi.aareminder.main.ReminderDetailActivity;
import metu.mobi.aareminder.main.ReminderMainViewModel;
import metu.mobi.aareminder.main.RemoteBackupActivity;
import metu.mobi.aareminder.widget.ReminderWidgetProvider;

/**
 * ReminderListFragment.java
 * List of reminders for one tab of the main screen: 0 all, 1 today, 2 tomorrow, 3 next days.
 * Controls search, selection by long press, deleting the selection and the main menu items.
 */
public class ReminderListFragment extends Fragment {

    //An argument key for the tab position
    private static final String ARG_POSITION = "position";
    //Menu item ids
    private static final int MENU_SEARCH = Menu.FIRST;
    private static final int MENU_DELETE = Menu.FIRST + 1;
    private static final int MENU_SETTINGS = Menu.FIRST + 2;
    private static final int MENU_BACKUP = Menu.FIRST + 3;

    //Tab position of this list
    private int mPosition;
    //Adapter of the reminder list
    private ReminderAdapter mAdapter;

    public ReminderListFragment() {
    }

    //newInstance constructor for creating fragment with the tab position as argument
    public static ReminderListFragment newInstance(int position) {
        ReminderListFragment fragment = new ReminderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = requireArguments().getInt(ARG_POSITION);
        //The fragment adds search, delete, settings and backup items to the action bar
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new ReminderAdapter(requireContext());
        recyclerView.setAdapter(mAdapter);

        //A tap opens the detail screen, a long press selects or deselects the row
        final GestureDetector gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ReminderEntry entry = entryUnder(recyclerView, e);
                if (entry != null) {
                    Intent intent = new Intent(requireContext(), ReminderDetailActivity.class);
                    intent.putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, entry.get_id());
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                ReminderEntry entry = entryUnder(recyclerView, e);
                if (entry != null) {
                    if (!mAdapter.mSelectedReminderEntries.remove(entry)) {
                        mAdapter.mSelectedReminderEntries.add(entry);
                    }
                    //Redraw the selected rows and show or hide the delete item
                    mAdapter.notifyDataSetChanged();
                    requireActivity().invalidateOptionsMenu();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                //Only watch the touches, so scrolling keeps working
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //The view model is shared by all tabs of the activity; every tab keeps its own part of the list
        ReminderMainViewModel viewModel = ViewModelProviders.of(requireActivity()).get(ReminderMainViewModel.class);
        viewModel.getReminders().observe(getViewLifecycleOwner(), reminders -> mAdapter.setReminders(filterByTab(reminders)));
    }

    /**
     * Keeps the reminders of this tab: all, due today, due tomorrow or due after tomorrow
     *
     * @param reminders all reminders in the selected sort order
     * @return the reminders to show in this tab
     */
    private List<ReminderEntry> filterByTab(List<ReminderEntry> reminders) {
        //Start of today, tomorrow and the day after tomorrow
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long afterTomorrow = calendar.getTimeInMillis();

        List<ReminderEntry> result = new ArrayList<>();
        for (ReminderEntry entry : reminders) {
            long time = entry.getReminder_date_time();
            if (mPosition == 0
                    || (mPosition == 1 && time >= today && time < tomorrow)
                    || (mPosition == 2 && time >= tomorrow && time < afterTomorrow)
                    || (mPosition == 3 && time >= afterTomorrow)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * @return the reminder of the row under the touch, or null when no row is there
     */
    private ReminderEntry entryUnder(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        //Adapter positions index into the filtered list
        return mAdapter.getReminders().get(position);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        //Search item with a search view whose text filters the list
        MenuItem searchItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, "Search");
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(requireContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        searchItem.setActionView(searchView);

        //Delete item, shown only while reminders are selected
        MenuItem deleteItem = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete_btn);
        deleteItem.setIcon(android.R.drawable.ic_menu_delete);
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
        menu.add(Menu.NONE, MENU_BACKUP, Menu.NONE, R.string.backup_data);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem deleteItem = menu.findItem(MENU_DELETE);
        if (deleteItem != null) {
            deleteItem.setVisible(!mAdapter.mSelectedReminderEntries.isEmpty());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                deleteSelectedReminders();
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(requireContext(), SettingsActivity.class));
                return true;
            case MENU_BACKUP:
                startActivity(new Intent(requireContext(), RemoteBackupActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cancels the alarms of the selected reminders, deletes their rows, refreshes the widget and
     * clears the selection. The list itself is updated by the observed LiveData.
     */
    private void deleteSelectedReminders() {
        final List<ReminderEntry> selected = new ArrayList<>(mAdapter.mSelectedReminderEntries);
        final Context context = requireContext().getApplicationContext();
        ReminderManager reminderManager = new ReminderManager();
        for (ReminderEntry entry : selected) {
            reminderManager.cancelTimeAlarm(entry.get_id());
        }
        AppExecutors.getInstance().diskIO().execute(() -> {
            for (ReminderEntry entry : selected) {
                AppDatabase.getInstance(context).reminderDao().deleteReminder(entry);
            }
            ReminderWidgetProvider.sendRefreshBroadcast(context);
        });
        mAdapter.mSelectedReminderEntries.clear();
        mAdapter.notifyDataSetChanged();
        requireActivity().invalidateOptionsMenu();
    }
}

package metu.mobi.aareminder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.main.AppExecutors;
import metu.mobi.aareminder.main.ReminderDetailActivity;
import metu.mobi.aareminder.widget.ReminderWidgetProvider;

/**
 * Base of the app's tests: each test gets a fresh application from Robolectric, with the
 * content provider that the system would start from the manifest (Picasso's); the app's
 * singletons that hold a database, file or application of the previous one are dropped after
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "metu.mobi.aareminder.com.squareup.picasso");
    }

    @After
    public void dropSingletons() throws Exception {
        AppDatabase database = (AppDatabase) clear(AppDatabase.class, "sInstance");
        if (database != null) {
            database.close();
        }
        clear(FirebaseDatabase.class, "sInstance");
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        // AppCompat would switch the night mode of the previous tests' activities too.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Waits until the database writes queued on the disk executor are done, then runs the main looper. */
    protected static void finishBackgroundWork() throws Exception {
        Executor diskIO = AppExecutors.getInstance().diskIO();
        FutureTask<Void> done = new FutureTask<>(() -> null);
        diskIO.execute(done);
        done.get(10, TimeUnit.SECONDS);
        idle();
    }

    /** Opens the detail screen of the reminder with this id and waits until its row has loaded. */
    protected static ReminderDetailActivity openDetail(int id) throws Exception {
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderDetailActivity.class)
                        .putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, id))
                .setup().get();
        finishBackgroundWork();
        return detail;
    }

    /** Runs the main looper until nothing is due. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room and the search filter answer from their own threads: runs the main looper until they have. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of one view of each shown row of a list, top to bottom. */
    protected static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The app asked its widget to refresh. */
    protected static void assertWidgetRefreshed() {
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                        && ReminderWidgetProvider.class.getName().equals(intent.getComponent().getClassName())));
    }

    private static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }
}

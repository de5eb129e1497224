package metu.mobi.aareminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.database.FirebaseDatabase;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import metu.mobi.aareminder.database.AppDatabase;
import metu.mobi.aareminder.main.AppExecutors;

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
    }

    /** Waits until the database writes queued on the disk executor are done, then runs the main looper. */
    protected static void finishBackgroundWork() throws Exception {
        Executor diskIO = AppExecutors.getInstance().diskIO();
        FutureTask<Void> done = new FutureTask<>(() -> null);
        diskIO.execute(done);
        done.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }
}

package metu.mobi.aareminder.main;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pool. Database writes run on diskIO, one after another, off the main thread.
 */
public class AppExecutors {

    private static final Object LOCK = new Object();
    private static AppExecutors sInstance;
    private final Executor diskIO;

    private AppExecutors(Executor diskIO) {
        this.diskIO = diskIO;
    }

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppExecutors(Executors.newSingleThreadExecutor());
                }
            }
        }
        return sInstance;
    }

    /**
     * A single thread, so writes run in the order they were submitted.
     */
    public Executor diskIO() {
        return diskIO;
    }
}

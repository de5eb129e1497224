package metu.mobi.aareminder.common;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class (named in the manifest). It keeps the application context so that
 * classes without a context of their own can reach it through getContext().
 */
public class ApplicationContextProvider extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Returns the application context, set when the application is created.
     */
    public static Context getContext() {
        return sContext;
    }
}

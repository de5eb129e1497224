package metu.mobi.aareminder.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionDetector {

    private final Context context;

    /**
     * Constructor for Class
     */
    public InternetConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * Checks for Internet Connection
     *
     * @return <code>true</code> if Internet is connected and <code>false</code> of not connected
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        } else {
            activeNetwork = null;
        }

        // A network that is still connecting counts as connected. The result is false when there
        // is no connectivity service or no active network.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}

package in.app.symphony.symphonychat;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. Sets up the Facebook SDK before any screen, and holds the one analytics
 * tracker that the activities share.
 */
public class SymphonyChat extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Screens call FacebookSdk.getApplicationContext() and inflate LoginButton, which both need
        // the SDK initialised first.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Returns the app's tracker, creating it on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("symphony");
        }
        return mTracker;
    }
}

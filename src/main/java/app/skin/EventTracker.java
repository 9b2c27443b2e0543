/*
 * Logs one fixed analytics event, install_watch_face, tagged with the activity that called it.
 */
package app.skin;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records in analytics that a watch face was installed.
 */
public class EventTracker {
    private static EventTracker instance;

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void trackEvent(Activity activity) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The item name is the activity's simple class name, for example MainActivity, so each
        // event shows which screen started the install.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("install_watch_face", bundle);
    }
}

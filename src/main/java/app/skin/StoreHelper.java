/*
 * Builds view intents for store pages and plain links. rateApp passes the app's own package to
 * openAppPage, which turns it into a store address for openUrl; openUrl is the one place that
 * starts an activity.
 */
package app.skin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages and links in whatever app handles them.
 */
public class StoreHelper {
    private static StoreHelper instance;

    private StoreHelper() {
    }

    public static synchronized StoreHelper getInstance() {
        if (instance == null) {
            instance = new StoreHelper();
        }
        return instance;
    }

    /** This app's store page, to rate it or to update it. */
    public void rateApp(Activity activity) {
        if (activity != null) {
            openAppPage(activity, activity.getPackageName());
        }
    }

    public void openAppPage(Activity activity, String packageName) {
        // A null activity still reaches openUrl, which returns early.
        openUrl(activity, StringHelper.getInstance().buildStoreUrl(packageName));
    }

    public void openUrl(Activity activity, String url) {
        if (activity == null || !StringHelper.getInstance().isNotEmpty(url)) {
            return;
        }
        try {
            // Any app registered for the URI may answer; when none is, the exception is logged and
            // nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLogger.getInstance().error("No app opens " + url);
        }
    }
}

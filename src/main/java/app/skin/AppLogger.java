/*
 * Sends messages to logcat at debug, info and error level through one lazily created instance;
 * String.valueOf turns a null message into the text null instead of throwing.
 */
package app.skin;

import android.util.Log;

/**
 * The app's one logger, written to logcat under the tag "miband5".
 */
public class AppLogger {
    private static final String TAG = "miband5";
    private static AppLogger instance;

    private AppLogger() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}

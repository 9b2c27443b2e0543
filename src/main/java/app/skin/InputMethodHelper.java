/*
 * Both public methods act on the activity's currently focused view; with no activity or no focused
 * view they do nothing.
 */
package app.skin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for the focused view of an activity.
 */
public class InputMethodHelper {
    private static InputMethodHelper instance;

    private InputMethodHelper() {
    }

    public static synchronized InputMethodHelper getInstance() {
        if (instance == null) {
            instance = new InputMethodHelper();
        }
        return instance;
    }

    public void hideKeyboard(Activity activity) {
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            // The focused view's window token tells the input method which window's keyboard to
            // close; flag 0 asks for no special hide behaviour.
            manager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(Activity activity) {
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
            // decline it.
            manager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager manager(Activity activity) {
        // Callers must pass a non-null activity; both public methods check for null first.
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

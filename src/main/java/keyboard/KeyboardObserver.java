/*
 * Watches global layout passes of the activity's decor view and compares the root's height with
 * the visible window frame to decide whether a keyboard is covering the screen.
 */
package keyboard;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Tells a listener when the soft keyboard opens or closes, from the height the window leaves
 * visible.
 */
public final class KeyboardObserver {

    public interface Listener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private KeyboardObserver() {
    }

    public static void observe(FragmentActivity activity, Listener listener) {
        if (activity == null || listener == null) {
            // A missing activity or listener makes this a no-op rather than an error.
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A one-element array lets the lambda change the last reported state. It starts false, so
        // nothing is reported until the keyboard first opens.
        boolean[] shown = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            // E.g. a 1600 px root gives a 200 px threshold: a visible frame of 1000 px hides 600
            // px, so the keyboard counts as open; a frame of 1500 px hides 100 px, so it counts as
            // closed.
            root.getWindowVisibleDisplayFrame(visible);
            // A keyboard covers well over an eighth of the screen; bars alone do not.
            boolean visibleNow = root.getHeight() - visible.height() > root.getHeight() / 8;
            // Global layout fires on every pass, so only changes reach the listener.
            if (visibleNow != shown[0]) {
                shown[0] = visibleNow;
                listener.onKeyboardVisibilityChanged(visibleNow);
            }
        });
    }
}

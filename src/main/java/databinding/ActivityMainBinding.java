/*
 * Inflates activity_main with no parent and keeps the container frame it looks up once, so
 * fragments can be placed there.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrenia.miband5.R;

/**
 * View binding for activity_main.
 */
public final class ActivityMainBinding {
    private final View root;
    public final FrameLayout container;

    private ActivityMainBinding(View root) {
        this.root = root;
        this.container = root.findViewById(R.id.container);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes get no parent layout params until the
        // root is attached.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}

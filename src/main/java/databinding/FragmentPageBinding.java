/*
 * Holds the views of the fragment_page layout, looked up once by id when the binding is built, so
 * a page reaches its loading spinner, empty message and list as plain fields. Instances come only
 * from inflate, which inflates the layout and can add it to the parent itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;

/**
 * View binding for fragment_page.
 */
public final class FragmentPageBinding {
    private final View root;
    public final ProgressBar loadingView;
    public final TextView emptyTextView;
    public final RecyclerView recyclerView;

    private FragmentPageBinding(View root) {
        this.root = root;
        this.loadingView = root.findViewById(R.id.loadingView);
        this.emptyTextView = root.findViewById(R.id.emptyTextView);
        this.recyclerView = root.findViewById(R.id.recyclerView);
    }

    public static FragmentPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so the returned view is the layout's own root, not the
        // parent. Attaching by hand afterwards keeps that true, and then parent must not be null.
        View root = inflater.inflate(R.layout.fragment_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentPageBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

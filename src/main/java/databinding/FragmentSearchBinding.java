/*
 * Holds the views of the fragment_search layout, found by id once in the private constructor, so
 * the search screen reaches its container, back button, query field, progress bar and result list
 * as fields. Callers obtain it only through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;

/**
 * View binding for fragment_search.
 */
public final class FragmentSearchBinding {
    private final View root;
    public final View container;
    public final TextView backButton;
    public final EditText searchInput;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    private FragmentSearchBinding(View root) {
        this.root = root;
        this.container = root.findViewById(R.id.container);
        this.backButton = root.findViewById(R.id.backButton);
        this.searchInput = root.findViewById(R.id.searchInput);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.recyclerView = root.findViewById(R.id.recyclerView);
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated root as the returned view in every case. When
        // attachToParent is true the view is added with addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSearchBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

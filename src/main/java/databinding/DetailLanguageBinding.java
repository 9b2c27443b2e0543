/*
 * Inflates detail_language and resolves its views once, in the constructor, so callers reach the
 * back button, title, progress bar and album list through final fields.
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
 * View binding for detail_language.
 */
public final class DetailLanguageBinding {
    private final View root;
    public final View layoutContainer;
    public final TextView btnBack;
    public final TextView tvTitle;
    public final ProgressBar progressBar;
    public final RecyclerView rvAlbums;

    /**
     * findViewById leaves a field null when the layout lacks that id, and a view of a different
     * type fails the assignment with ClassCastException.
     */
    private DetailLanguageBinding(View root) {
        this.root = root;
        this.layoutContainer = root.findViewById(R.id.layoutContainer);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.tvTitle = root.findViewById(R.id.tvTitle);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.rvAlbums = root.findViewById(R.id.rvAlbums);
    }

    public static DetailLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false gives the root layout params that suit that
        // parent without adding it; addView below adds it only on request, and then parent must
        // not be null.
        View root = inflater.inflate(R.layout.detail_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DetailLanguageBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

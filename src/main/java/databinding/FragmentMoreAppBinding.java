/*
 * Inflates fragment_more_app and keeps its container, back button, title, progress bar and app
 * list in final fields resolved once.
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
 * View binding for fragment_more_app.
 */
public final class FragmentMoreAppBinding {
    private final View root;
    public final View layoutContainer;
    public final TextView btnBack;
    public final TextView tvTitle;
    public final ProgressBar progressBar;
    public final RecyclerView rvApps;

    /**
     * Each lookup must find a view of the declared type, or the constructor throws; an absent id
     * leaves that field null.
     */
    private FragmentMoreAppBinding(View root) {
        this.root = root;
        this.layoutContainer = root.findViewById(R.id.layoutContainer);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.tvTitle = root.findViewById(R.id.tvTitle);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.rvApps = root.findViewById(R.id.rvApps);
    }

    public static FragmentMoreAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params without attaching; addView below attaches only when
        // asked, so a null parent is allowed only with attachToParent false.
        View root = inflater.inflate(R.layout.fragment_more_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentMoreAppBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

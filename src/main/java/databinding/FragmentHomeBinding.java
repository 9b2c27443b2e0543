/*
 * Inflates fragment_home and resolves its menu, search, feedback and rate controls, header image,
 * tab list and pager once, so the home screen works only through these final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ralrenia.miband5.R;

/**
 * View binding for fragment_home.
 */
public final class FragmentHomeBinding {
    private final View root;
    public final TextView btnMenu;
    public final TextView tvSearch;
    /**
     * ivSearch is declared as a TextView, so the layout's view with that id must be a TextView or
     * a subclass of it.
     */
    public final TextView ivSearch;
    public final TextView btnFeedback;
    public final TextView btnRate;
    public final ImageView ivHeader;
    public final RecyclerView rvTabs;
    /**
     * rvTabs and viewPager are unrelated widgets here, so keeping the selected tab in step with
     * the pager's position is left to the caller.
     */
    public final ViewPager2 viewPager;

    /**
     * Every lookup runs once here; a view of the wrong type fails at construction, and a missing
     * id leaves a null field.
     */
    private FragmentHomeBinding(View root) {
        this.root = root;
        this.btnMenu = root.findViewById(R.id.btnMenu);
        this.tvSearch = root.findViewById(R.id.tvSearch);
        this.ivSearch = root.findViewById(R.id.ivSearch);
        this.btnFeedback = root.findViewById(R.id.btnFeedback);
        this.btnRate = root.findViewById(R.id.btnRate);
        this.ivHeader = root.findViewById(R.id.ivHeader);
        this.rvTabs = root.findViewById(R.id.rvTabs);
        this.viewPager = root.findViewById(R.id.viewPager);
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent for its layout params and added only when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHomeBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Inflates fragment_menu and holds its container, back, feedback, rate and history buttons, and
 * recommendation and version texts, resolved once when the binding is made.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrenia.miband5.R;

/**
 * View binding for fragment_menu.
 */
public final class FragmentMenuBinding {
    private final View root;
    public final View layoutContainer;
    public final TextView btnBack;
    public final TextView btnFeedback;
    public final TextView btnRate;
    public final TextView btnHistory;
    public final TextView tvRecommend;
    /**
     * tvVersion is a TextView slot only; any version text it shows is set by the caller.
     */
    public final TextView tvVersion;

    /**
     * A field stays null when its id is missing from the layout, and a type mismatch throws
     * ClassCastException during construction.
     */
    private FragmentMenuBinding(View root) {
        this.root = root;
        this.layoutContainer = root.findViewById(R.id.layoutContainer);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.btnFeedback = root.findViewById(R.id.btnFeedback);
        this.btnRate = root.findViewById(R.id.btnRate);
        this.btnHistory = root.findViewById(R.id.btnHistory);
        this.tvRecommend = root.findViewById(R.id.tvRecommend);
        this.tvVersion = root.findViewById(R.id.tvVersion);
    }

    public static FragmentMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach false with a parent gives the root proper layout params; the optional addView
        // then attaches it, and needs parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentMenuBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

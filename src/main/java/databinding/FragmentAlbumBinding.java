/*
 * Inflates fragment_album and keeps its header, back button, title, loading indicator and two
 * lists in final fields looked up once.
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
 * View binding for fragment_album.
 */
public final class FragmentAlbumBinding {
    private final View root;
    public final View layoutHeader;
    public final TextView btnBack;
    public final TextView tvTitle;
    public final ProgressBar progressLoading;
    public final RecyclerView rcvPhoto;
    /**
     * rcvPhoto and rcvPage are separate RecyclerViews, each needing its own adapter and layout
     * manager before it shows anything.
     */
    public final RecyclerView rcvPage;

    /**
     * A missing id leaves its field null, and a view of another type throws ClassCastException
     * here rather than at first use.
     */
    private FragmentAlbumBinding(View root) {
        this.root = root;
        this.layoutHeader = root.findViewById(R.id.layoutHeader);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.tvTitle = root.findViewById(R.id.tvTitle);
        this.progressLoading = root.findViewById(R.id.progressLoading);
        this.rcvPhoto = root.findViewById(R.id.rcvPhoto);
        this.rcvPage = root.findViewById(R.id.rcvPage);
    }

    public static FragmentAlbumBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params even when not attached; with attachToParent true,
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.fragment_album, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentAlbumBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

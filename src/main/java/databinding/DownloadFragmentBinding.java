/*
 * Inflates download_fragment and exposes its views (spacer, loading overlay, texts, list, preview
 * and buttons) as final fields resolved in one pass. The download screen never has to search the
 * view tree again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;

/**
 * View binding for download_fragment.
 */
public final class DownloadFragmentBinding {
    private final View root;
    /**
     * statusBarSpacer and loadingOverlay are typed as plain View, so only View methods, such as
     * changing visibility, work on them without a cast.
     */
    public final View statusBarSpacer;
    public final View loadingOverlay;
    public final TextView descriptionText;
    public final RecyclerView itemsList;
    /**
     * favoriteButton and previewImage are ImageViews, while the back, install and tutorial
     * controls are TextViews, so the layout must use matching view types.
     */
    public final ImageView favoriteButton;
    public final TextView authorText;
    public final ImageView previewImage;
    public final TextView backButton;
    public final TextView installButton;
    public final TextView tutorialButton;

    /**
     * All ten lookups happen here, once; an id absent from the layout leaves its field null for
     * the binding's lifetime.
     */
    private DownloadFragmentBinding(View root) {
        this.root = root;
        this.statusBarSpacer = root.findViewById(R.id.statusBarSpacer);
        this.loadingOverlay = root.findViewById(R.id.loadingOverlay);
        this.descriptionText = root.findViewById(R.id.descriptionText);
        this.itemsList = root.findViewById(R.id.itemsList);
        this.favoriteButton = root.findViewById(R.id.favoriteButton);
        this.authorText = root.findViewById(R.id.authorText);
        this.previewImage = root.findViewById(R.id.previewImage);
        this.backButton = root.findViewById(R.id.backButton);
        this.installButton = root.findViewById(R.id.installButton);
        this.tutorialButton = root.findViewById(R.id.tutorialButton);
    }

    public static DownloadFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then calling addView on request lets the caller
        // decide whether to attach; a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.download_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DownloadFragmentBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

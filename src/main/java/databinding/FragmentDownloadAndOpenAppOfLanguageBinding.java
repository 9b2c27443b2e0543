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
public final class FragmentDownloadAndOpenAppOfLanguageBinding {
    private final View root;
    public final TextView b;
    public final TextView c;
    public final View d;
    public final TextView e;
    public final ImageView g;
    public final ImageView h;
    public final View i;
    public final RecyclerView j;
    public final TextView k;
    public final TextView l;

    private FragmentDownloadAndOpenAppOfLanguageBinding(View root) {
        this.root = root;
        this.b = root.findViewById(R.id.installButton);
        this.c = root.findViewById(R.id.tutorialButton);
        this.d = root.findViewById(R.id.statusBarSpacer);
        this.e = root.findViewById(R.id.backButton);
        this.g = root.findViewById(R.id.favoriteButton);
        this.h = root.findViewById(R.id.previewImage);
        this.i = root.findViewById(R.id.loadingOverlay);
        this.j = root.findViewById(R.id.itemsList);
        this.k = root.findViewById(R.id.authorText);
        this.l = root.findViewById(R.id.descriptionText);
    }

    public static FragmentDownloadAndOpenAppOfLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.download_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentDownloadAndOpenAppOfLanguageBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Inflates dialog_permit and holds its image and three text buttons, each looked up once when the
 * binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrenia.miband5.R;

/**
 * View binding for dialog_permit.
 */
public final class DialogPermitBinding {
    private final View root;
    public final ImageView imgPermit;
    public final TextView btnPositive;
    public final TextView btnNegative;
    public final TextView btnExtra;

    /**
     * imgPermit must be an ImageView and the three buttons TextViews in the layout, or
     * construction throws; a missing id leaves its field null.
     */
    private DialogPermitBinding(View root) {
        this.root = root;
        this.imgPermit = root.findViewById(R.id.imgPermit);
        this.btnPositive = root.findViewById(R.id.btnPositive);
        this.btnNegative = root.findViewById(R.id.btnNegative);
        this.btnExtra = root.findViewById(R.id.btnExtra);
    }

    public static DialogPermitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated against the parent only for its layout params; it joins the parent
        // solely through the addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_permit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogPermitBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

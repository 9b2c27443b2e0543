/*
 * Inflates dialog_exit and keeps its note, rate-us text and two buttons in final fields, each set
 * once when the binding is made.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrenia.miband5.R;

/**
 * View binding for dialog_exit.
 */
public final class DialogExitBinding {
    private final View root;
    public final TextView tvNoteExit;
    public final TextView tvRateUs;
    public final TextView btnPositive;
    public final TextView btnNegative;

    /**
     * Each of these ids must exist in the layout as a TextView; otherwise the field stays null or
     * the cast fails.
     */
    private DialogExitBinding(View root) {
        this.root = root;
        this.tvNoteExit = root.findViewById(R.id.tvNoteExit);
        this.tvRateUs = root.findViewById(R.id.tvRateUs);
        this.btnPositive = root.findViewById(R.id.btnPositive);
        this.btnNegative = root.findViewById(R.id.btnNegative);
    }

    public static DialogExitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the addView below, while passing the parent still gives the root
        // matching layout params; attachToParent true with a null parent throws.
        View root = inflater.inflate(R.layout.dialog_exit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogExitBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Holds the views of the history layout, looked up by id once when the binding is built, so the
 * history screen reaches its back and delete buttons, title, empty message and list without
 * repeated lookups. Instances come only from inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;

/**
 * View binding for history.
 */
public final class HistoryBinding {
    private final View root;
    public final View layoutContainer;
    public final TextView btnBack;
    public final TextView btnDelete;
    public final TextView tvTitle;
    public final TextView tvEmpty;
    public final RecyclerView rvHistory;

    private HistoryBinding(View root) {
        this.root = root;
        this.layoutContainer = root.findViewById(R.id.layoutContainer);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.btnDelete = root.findViewById(R.id.btnDelete);
        this.tvTitle = root.findViewById(R.id.tvTitle);
        this.tvEmpty = root.findViewById(R.id.tvEmpty);
        this.rvHistory = root.findViewById(R.id.rvHistory);
    }

    public static HistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's root rather than the parent, and
        // getRoot relies on that. Attaching happens by hand only when asked, with a non-null
        // parent.
        View root = inflater.inflate(R.layout.history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new HistoryBinding(root);
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Shows a list of LanguageItem rows, each inflated from item_page_language and showing the item's
 * name. onCreateViewHolder builds a LanguageHolder that takes the adapter's current listener,
 * onBindViewHolder hands the item at a position to that holder, and a tap on the row's parent
 * layout passes the bound item to the listener. The adapter remembers only the last holder it
 * created, so release() clears that one holder and drops the adapter's listener, while earlier
 * holders keep theirs.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;

import app.skin.ClickListener;
import model.LanguageItem;

/**
 * adapter for language rows; tapping anywhere on a row reports its item to the listener
 */
public class PageLanguageAdapter extends DiffListAdapter<LanguageItem, RecyclerView.ViewHolder> {

    /**
     * Read only in onCreateViewHolder; each holder keeps its own reference, so clearing this field
     * does not silence existing rows.
     */
    private LanguageListener listener;

    // most recently created holder, cleared in release()
    private LanguageHolder holder;

    public PageLanguageAdapter() {}

    /**
     * Clears only the most recently created holder; earlier holders keep their item and listener,
     * so their rows still report taps after this call.
     */
    public void release() {
        if (holder != null) {
            holder.clear();
            holder = null;
        }
        listener = null;
    }

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LanguageItem item = getItem(position);

        // A null item or a holder of another type is skipped, and that row keeps showing its
        // previous content.
        if (item != null && holder instanceof LanguageHolder) {
            ((LanguageHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holders copy the listener when they are created, so call setListener before rows are
        // created; a later call does not reach existing holders
        holder = new LanguageHolder(
                listener,
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_page_language, parent, false)
        );

        return holder;
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {

        private LanguageItem item;

        private final TextView titleView;

        private LanguageListener listener;

        private final ConstraintLayout parentLayout;

        LanguageHolder(LanguageListener listener, View view) {
            super(view);

            this.parentLayout = view.findViewById(R.id.clAdapterParent);
            this.titleView = view.findViewById(R.id.tvTitleAdapterItem);
            View bgView = view.findViewById(R.id.vBgAdapterItem);
            this.listener = listener;

            // the transparent rounded background is set once per holder, not on every bind
            if (bgView != null) {
                bgView.setBackground(
                        ContextCompat.getDrawable(bgView.getContext(), R.drawable.shape_corners_3dp_color_transparent)
                );
            }

            // parentLayout is used without a null check, so the row layout must contain
            // clAdapterParent
            this.parentLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    onItemClick();
                }
            });
        }

        /**
         * Drops the item and listener so later taps do nothing.
         */
        void clear() {
            item = null;
            listener = null;
            if (parentLayout != null) {
                // Detaches every child view of parentLayout, which empties the row on screen.
                this.parentLayout.removeAllViews();
            }
        }

        void bind(LanguageItem item) {
            // A null item is ignored, so the holder keeps its previous item and title, and a tap
            // then reports that earlier item.
            if (item != null) {
                this.item = item;

                // titleView comes from findViewById and is null if the layout lacks
                // tvTitleAdapterItem; the item is stored anyway, so taps still work.
                if (titleView != null) {
                    titleView.setText(item.getName());
                }
            }
        }

        /**
         * item is null before the first bind and after clear(), so a listener set at that point
         * receives null; after clear() the listener is also null and nothing is sent
         */
        void onItemClick() {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public interface LanguageListener {
        void onItemSelected(LanguageItem item);
    }
}

/*
 * Renders a row of page numbers, marking the selected page with a line view and reporting taps
 * through NumberPageListener. Holders capture the adapter's listener when they are created. bind
 * writes the number through StringHelper and sets the line from the page's selected flag. A tap
 * sets the bound NumberPage selected and then notifies the listener. Nothing in this adapter ever
 * sets a page's flag back to false.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;

import app.skin.ClickListener;
import app.skin.StringHelper;
import model.NumberPage;

public class NumberPageAdapter extends DiffListAdapter<NumberPage, RecyclerView.ViewHolder> {

    /**
     * Read only in onCreateViewHolder, so a listener set later does not reach holders that already
     * exist.
     */
    private NumberPageListener listener;

    // most recently created holder, cleared in release()
    private NumberPageHolder holder;

    public NumberPageAdapter() {}

    public void release() {
        if (holder != null) {
            holder.clear();
            holder = null;
        }
        listener = null;
    }

    public void setListener(NumberPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NumberPage item = getItem(position);

        // A missing item or a foreign holder type leaves the card's old number and line untouched.
        if (item != null && holder instanceof NumberPageHolder) {
            ((NumberPageHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new NumberPageHolder(
                listener,
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_number_page, parent, false)
        );

        return holder;
    }

    static class NumberPageHolder extends RecyclerView.ViewHolder {

        private NumberPage item;

        private final View lineView;
        private final TextView titleView;

        private NumberPageListener listener;

        private final ConstraintLayout parentLayout;

        NumberPageHolder(NumberPageListener listener, View view) {
            super(view);

            this.titleView = view.findViewById(R.id.tvNumberPageAdapterItem);
            this.parentLayout = view.findViewById(R.id.clAdapterParent);
            this.lineView = view.findViewById(R.id.vLineAdapterItem);
            this.listener = listener;

            this.parentLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    onItemClick();
                }
            });

            // A new card stays unmarked until bind reads its page's flag.
            setLineVisible(false);
        }

        void clear() {
            listener = null;
            // With item gone, onItemClick returns at once after release.
            item = null;
            if (parentLayout != null) {
                this.parentLayout.removeAllViews();
            }
        }

        void bind(NumberPage item) {
            if (item != null) {
                this.item = item;

                if (titleView != null) {
                    titleView.setText(StringHelper.getInstance().toLocalNumber(item.getPageNumber()));
                }

                // Visibility is set on every bind, so a recycled card that showed a selected page
                // is reset when it shows an unselected one.
                setLineVisible(item.isSelected());

            }
        }

        void onItemClick() {
            if (item != null) {
                // The line is read back from the item after the listener runs, so it shows any
                // change the listener makes to the selection.
                item.setSelected(true);

                if (listener != null) {
                    listener.onItemSelected(item);
                }

                setLineVisible(item.isSelected());
            }
        }

        void setLineVisible(boolean visible) {
            if (lineView != null) {
                // INVISIBLE rather than GONE keeps the line's space in the layout, so the number
                // does not move when the selection changes.
                lineView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public interface NumberPageListener {
        void onItemSelected(NumberPage item);
    }
}

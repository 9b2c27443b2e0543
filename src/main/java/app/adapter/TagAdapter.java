/*
 * Shows TabItem titles as tag rows in item_tag_home, with the items taken from DiffListAdapter. A
 * bound row draws a bottom-line background when its item is selected and no background otherwise.
 * A tap marks the tapped row as selected and reports the item with true to the listener that was
 * handed to the holder when it was created. Other rows are not changed by a tap; they change only
 * when they are rebound, for example after a new list is submitted.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.skin.ClickListener;
import app.skin.StringHelper;

import com.ralrenia.miband5.R;

import model.TabItem;

/**
 * Tag item adapter
 */
public class TagAdapter extends DiffListAdapter<TabItem, RecyclerView.ViewHolder>
{

    private TagAdapter.OnTagClickListener clickListener;
    /**
     * Reassigned by each onCreateViewHolder call; release acts on this holder alone.
     */
    private TagViewHolder lastHolder;

    /**
     * Default constructor
     */
    public TagAdapter()
    {
    }

    public void release()
    {
        if (null != lastHolder) {
            lastHolder.release();
            lastHolder = null;
        }
        clickListener = null;
    }

    public void setClickListener(OnTagClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // getItem checks only the upper bound; a negative position would throw inside List.get, so
        // it is rejected first.
        if (position < 0) {
            return;
        }

        TabItem item = getItem(position);
        if (item == null)
            return;

        if (holder instanceof TagViewHolder) {
            ((TagViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The listener is fixed per holder at creation, so set it before the RecyclerView creates
        // rows.
        lastHolder = new TagViewHolder(clickListener,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tag_home, parent, false));
        return lastHolder;
    }

    public interface OnTagClickListener
    {
        void onTagClick(TabItem item, boolean selected);
    }

    static class TagViewHolder extends RecyclerView.ViewHolder
    {

        private final ConstraintLayout parentLayout;
        private final TextView titleView;
        private TabItem item;
        private OnTagClickListener clickListener;

        TagViewHolder(OnTagClickListener listener, View itemView)
        {
            super(itemView);
            // Init each item view inside this holder
            parentLayout = itemView.findViewById(R.id.clAdapterParent);
            titleView = itemView.findViewById(R.id.tvTagHomeAdapterItem);

            clickListener = listener;
            // The whole row layout receives taps, not just the title text.
            parentLayout.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View v)
                {
                    notifyClick();
                }
            });
        }

        /**
         * Make this item active or not
         *
         * @param selected Active state of item
         */
        private void applySelected(boolean selected)
        {
            // Left null when not selected, so setBackground removes any underline left from an
            // earlier bind of this recycled row.
            Drawable lineBg = null;
            if (null != titleView) {
                // The text colour is the same in both states; only the background line marks the
                // selection.
                final int textColor = androidx.core.content.ContextCompat.getColor(titleView.getContext(), R.color.color_white_lol);
                if (selected) {
                    lineBg = androidx.core.content.ContextCompat.getDrawable(titleView.getContext(), R.drawable.shape_line_bottom);
                }
                titleView.setTextColor(textColor);
                titleView.setBackground(lineBg);
            }
        }

        void release()
        {
            // item stays set, but notifyClick reports nothing once the listener is gone.
            clickListener = null;
            if (null != parentLayout) {
                parentLayout.removeAllViews();
            }
        }

        void bind(TabItem tabItem)
        {
            if (tabItem == null)
                return;

            item = tabItem;
            if (null != titleView) {
                titleView.setText(StringHelper.getInstance().getDisplayText(tabItem.getTitle()));
            }
            // Update state of this view
            applySelected(tabItem.isSelected());
        }

        void notifyClick()
        {
            // Make this item selected
            applySelected(true);

            if (null != clickListener) {
                // The TabItem's own selected flag is not changed here. The caller must update it
                // and submit a new list for the other rows to lose their underline.
                clickListener.onTagClick(item, true);
            }
        }
    }
}

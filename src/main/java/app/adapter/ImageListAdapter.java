/*
 * Binds HistoryEntry items into item_img_original rows, using the DiffListAdapter queue for the
 * current items and their count. Each holder receives the listener that is set when the holder is
 * created, so setClickListener has to run before the RecyclerView creates rows. Binding loads the
 * entry's thumbnail URL with Glide. release clears the most recently created holder, including its
 * bound entry, and drops the adapter's listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import album.HistoryEntry;
import app.skin.ClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrenia.miband5.R;

/**
 * Shows HistoryEntry items as images. A tap on the thumbnail reports the item last bound to that row.
 */
public class ImageListAdapter extends DiffListAdapter<HistoryEntry, RecyclerView.ViewHolder>
{

    private OnImageClickListener clickListener;
    /**
     * Replaced by each onCreateViewHolder call, so it always refers to the newest holder.
     */
    private WallpaperViewHolder lastHolder;

    public void release()
    {
        if (null != lastHolder) {
            lastHolder.release();
            lastHolder = null;
        }
        clickListener = null;
    }

    public void setClickListener(OnImageClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // A position past the end of the current list yields null here, and binding is skipped.
        HistoryEntry item = getItem(position);
        if (item == null)
            return;

        if (holder instanceof WallpaperViewHolder) {
            ((WallpaperViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The listener is captured at creation; rows that already exist are not affected by a
        // later setClickListener call.
        lastHolder = new WallpaperViewHolder(clickListener,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_img_original, parent, false));
        return lastHolder;
    }

    public interface OnImageClickListener
    {
        void onImageClick(HistoryEntry item);
    }

    static class WallpaperViewHolder extends RecyclerView.ViewHolder
    {

        private final ConstraintLayout parentLayout;
        private final ImageView thumbView;
        private HistoryEntry item;
        private OnImageClickListener clickListener;

        WallpaperViewHolder(OnImageClickListener listener, View itemView)
        {
            super(itemView);
            // Init each item view inside this holder
            parentLayout = itemView.findViewById(R.id.clAdapterParent);
            thumbView = itemView.findViewById(R.id.ivThumbImgAdapterItem);
            // The shared background image is loaded once per holder, not on every bind.
            ImageView mBg = itemView.findViewById(R.id.ivBgThumbImgAdapterItem);
            // Set common background image
            Glide.with(mBg.getContext())
                    .load(R.drawable.bg_mi_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mBg);

            clickListener = listener;
            thumbView.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View v)
                {
                    notifyClick();
                }
            });
        }

        /**
         * Clears the bound entry as well as the listener, so notifyClick reports nothing after
         * release even if the view receives a tap.
         */
        void release()
        {
            item = null;
            clickListener = null;
            if (null != parentLayout) {
                parentLayout.removeAllViews();
            }
        }

        void bind(HistoryEntry data)
        {
            if (data == null)
                return;

            // item is set before the image request so that a tap while the thumbnail is still
            // loading reports this entry.
            item = data;
            final String presentUrl = data.getThumbnailLink();
            if (null != thumbView) {
                Glide.with(thumbView.getContext())
                        .load(presentUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thumbView);
            }
        }

        /**
         * Before the first bind, or after release, item is null. Before the first bind the
         * listener can therefore receive null.
         */
        void notifyClick()
        {
            if (null != clickListener) {
                clickListener.onImageClick(item);
            }
        }
    }
}

/*
 * Shows Photo items as thumbnail rows, taking the current items from DiffListAdapter through
 * getItem and getItemCount. onCreateViewHolder inflates item_img_original and gives each new
 * ImageViewHolder the click listener held at that moment, so setClickListener must be called
 * before rows are created for their taps to be reported. Each bind loads the photo's thumbnail
 * with Glide, and a tap on the thumbnail passes the Photo last bound to that row to the listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import album.Photo;
import app.skin.ClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrenia.miband5.R;

public class ImageAdapter extends DiffListAdapter<Photo, RecyclerView.ViewHolder>
{

    private OnItemClickListener clickListener;
    /**
     * Replaced on every onCreateViewHolder call, so release reaches the holder created most
     * recently.
     */
    private ImageViewHolder lastHolder;

    public ImageAdapter()
    {
    }

    public void release()
    {
        if (null != lastHolder) {
            lastHolder.clear();
            lastHolder = null;
        }
        clickListener = null;
    }

    public void setClickListener(OnItemClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // getItem returns null for a position at or past the end of the current list; the row then
        // keeps whatever it showed before.
        Photo photo = getItem(position);
        if (photo == null)
            return;

        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(photo);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The listener is copied into the holder here, so a later setClickListener call does not
        // change rows that already exist.
        lastHolder = new ImageViewHolder(clickListener,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_img_original, parent, false));
        return lastHolder;
    }

    public interface OnItemClickListener
    {
        void onItemClick(Photo photo);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder
    {

        private final ConstraintLayout parentLayout;
        private final ImageView thumbView;
        private Photo item;
        private OnItemClickListener clickListener;

        ImageViewHolder(OnItemClickListener listener, View itemView)
        {
            super(itemView);
            // Init each item view inside this holder
            parentLayout = itemView.findViewById(R.id.clAdapterParent);
            thumbView = itemView.findViewById(R.id.ivThumbImgAdapterItem);
            // Every row uses the same background drawable, so it is loaded once per holder here
            // instead of on each bind.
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
         * Drops the listener and empties the root layout; item stays set, but notifyClick can no
         * longer report it.
         */
        void clear()
        {
            clickListener = null;
            if (null != parentLayout) {
                parentLayout.removeAllViews();
            }
        }

        void bind(Photo photo)
        {
            if (photo == null)
                return;

            item = photo;
            if (null != thumbView) {
                Glide.with(thumbView.getContext())
                        .load(photo.getThumbnailLink())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thumbView);
            }
        }

        /**
         * Passes the Photo from the last bind, which is null if the row was never bound.
         */
        void notifyClick()
        {
            if (null != clickListener) {
                clickListener.onItemClick(item);
            }
        }
    }
}

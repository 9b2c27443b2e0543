/*
 * Lists Picture thumbnails over a shared background drawable and passes the tapped Picture to
 * OriginalImageListener. Each holder takes the adapter's listener when onCreateViewHolder builds
 * it, and onBindViewHolder gives it the Picture for its position, whose thumbnail link Glide loads
 * into the card. The listener has to be set before holders exist. release clears the last created
 * holder and drops the adapter's listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrenia.miband5.R;

import album.Picture;
import app.skin.ClickListener;

public class OriginalImageAdapter extends DiffListAdapter<Picture, RecyclerView.ViewHolder> {

    /**
     * Captured per holder at creation; later setListener calls leave existing holders with their
     * old listener.
     */
    private OriginalImageListener listener;

    // most recently created holder, cleared in release()
    private OriginalImageHolder holder;

    public OriginalImageAdapter() {}

    /**
     * Holders built after this get a null listener and ignore taps.
     */
    public void release() {
        if (holder != null) {
            holder.clear();
            holder = null;
        }
        listener = null;
    }

    public void setListener(OriginalImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Picture item = getItem(position);

        // A null item or a holder of another type skips the bind, and the card keeps whatever it
        // showed before.
        if (item != null && holder instanceof OriginalImageHolder) {
            ((OriginalImageHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new OriginalImageHolder(
                listener,
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_img_original, parent, false)
        );

        return holder;
    }

    static class OriginalImageHolder extends RecyclerView.ViewHolder {

        private Picture item;

        private final ImageView imageView;

        private OriginalImageListener listener;

        private final ConstraintLayout parentLayout;

        /**
         * The background drawable is identical for all cards, so it is loaded here once per holder
         * instead of in bind.
         */
        OriginalImageHolder(OriginalImageListener listener, View view) {
            super(view);

            this.parentLayout = view.findViewById(R.id.clAdapterParent);
            this.imageView = view.findViewById(R.id.ivThumbImgAdapterItem);
            ImageView bgImageView = view.findViewById(R.id.ivBgThumbImgAdapterItem);

            Glide.with(bgImageView.getContext())
                    .load(R.drawable.bg_mi_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bgImageView);

            this.listener = listener;

            imageView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    onItemClick();
                }
            });
        }

        /**
         * Drops the item and listener so taps after release do nothing, and empties the card's
         * root layout.
         */
        void clear() {
            item = null;
            listener = null;
            if (parentLayout != null) {
                this.parentLayout.removeAllViews();
            }
        }

        /**
         * Stores the Picture for the tap callback; Glide's ALL disk strategy caches source and
         * decoded image, so rebinding a link reuses them.
         */
        void bind(Picture item) {
            if (item != null) {
                this.item = item;

                String url = item.getThumbnailLink();

                if (imageView != null) {
                    Glide.with(imageView.getContext())
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
            }
        }

        /**
         * The item is null when the card is tapped before any bind.
         */
        void onItemClick() {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public interface OriginalImageListener {
        void onItemSelected(Picture item);
    }
}

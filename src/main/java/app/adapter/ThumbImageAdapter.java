/*
 * Shows Bookmark thumbnails as cards over a common background drawable and returns the tapped
 * Bookmark through ThumbImageListener. onCreateViewHolder gives each new holder the adapter's
 * current listener, and onBindViewHolder passes the Bookmark for its position to the holder, which
 * loads its thumbnail link with Glide. The listener must be set before holders are created.
 * release empties the latest holder and drops the listener.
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

import album.Bookmark;
import app.skin.ClickListener;

public class ThumbImageAdapter extends DiffListAdapter<Bookmark, RecyclerView.ViewHolder> {

    /**
     * Taken by each holder at creation; setting it later does not update holders that already
     * exist.
     */
    private ThumbImageListener listener;

    // most recently created holder, cleared in release()
    private ThumbImageHolder holder;

    public ThumbImageAdapter() {}

    /**
     * Any holder created afterward receives a null listener, so its taps do nothing.
     */
    public void release() {
        if (holder != null) {
            holder.clear();
            holder = null;
        }
        listener = null;
    }

    public void setListener(ThumbImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Bookmark item = getItem(position);

        // No Bookmark at this position, or another holder type, means no bind, and the card keeps
        // its previous image.
        if (item != null && holder instanceof ThumbImageHolder) {
            ((ThumbImageHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new ThumbImageHolder(
                listener,
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_img_original, parent, false)
        );

        return holder;
    }

    static class ThumbImageHolder extends RecyclerView.ViewHolder {

        private Bookmark item;

        private final ImageView imageView;

        private ThumbImageListener listener;

        private final ConstraintLayout parentLayout;

        /**
         * Every card uses the same background drawable, so it is loaded once here and bind only
         * changes the thumbnail.
         */
        ThumbImageHolder(ThumbImageListener listener, View view) {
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
         * Removes the listener so taps are ignored, and detaches the children of the card's root
         * layout.
         */
        void clear() {
            listener = null;
            if (parentLayout != null) {
                this.parentLayout.removeAllViews();
            }
        }

        /**
         * The Bookmark is kept for the tap callback; Glide's ALL disk strategy stores source and
         * decoded image, so rebinding a link skips a fresh fetch.
         */
        void bind(Bookmark item) {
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
         * Before the first bind the listener receives null.
         */
        void onItemClick() {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public interface ThumbImageListener {
        void onItemSelected(Bookmark item);
    }
}

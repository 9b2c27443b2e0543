/*
 * Lists albums as cards with a thumbnail, title and image count, tinting each card with colors
 * taken from its own thumbnail, and passes taps to PageStoreListener. bind fills the views and
 * calls resolveColors. That method either paints colors already held in ColorCache or paints
 * defaults and starts a bitmap load. The bitmap goes to extractPalette, and Palette builds
 * swatches asynchronously for applyPaletteColors. That method stores the colors in ColorCache
 * under the thumbnail link and repaints the card only while it still shows that link. Each link's
 * colors are therefore worked out once and reused by every later bind of the same thumbnail.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralrenia.miband5.R;

import java.util.Locale;

import album.Album;
import app.skin.ClickListener;
import app.skin.ColorCache;
import app.skin.StringHelper;

public class PageStoreAdapter extends DiffListAdapter<Album, RecyclerView.ViewHolder> {

    /**
     * Handed to holders only when they are created, so it must be set before the list lays out its
     * first cards.
     */
    private PageStoreListener listener;

    // most recently created holder, cleared in release()
    private PageStoreHolder holder;

    public PageStoreAdapter() {}

    /**
     * Holders created after this get a null listener and ignore taps.
     */
    public void release() {
        if (holder != null) {
            holder.clear();
            holder = null;
        }
        listener = null;
    }

    public void setListener(PageStoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Album item = getItem(position);

        // With no album at this position, or a holder of another type, the card keeps its previous
        // text, image and colors.
        if (item != null && holder instanceof PageStoreHolder) {
            ((PageStoreHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new PageStoreHolder(
                listener,
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_page_store, parent, false)
        );

        return holder;
    }

    static class PageStoreHolder extends RecyclerView.ViewHolder {

        private Album item;

        private final View backgroundView;
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView totalView;

        private PageStoreListener listener;

        private final ConstraintLayout parentLayout;

        PageStoreHolder(PageStoreListener listener, View view) {
            super(view);

            this.parentLayout = view.findViewById(R.id.clAdapterParent);
            this.imageView = view.findViewById(R.id.ivThumbImgAdapterItem);
            this.titleView = view.findViewById(R.id.tvTitleAdapterItem);
            this.totalView = view.findViewById(R.id.tvTotalAdapterItem);
            this.backgroundView = view.findViewById(R.id.vBgAdapterItem);
            this.listener = listener;

            this.imageView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    onItemClick();
                }
            });
        }

        /**
         * A null bitmap or an empty link stops here, so nothing is ever cached under an empty key.
         * Palette.generate builds the swatches asynchronously and then calls applyPaletteColors.
         */
        private void extractPalette(final String link, Bitmap bitmap) {
            if (bitmap == null || !StringHelper.getInstance().isNotEmpty(link)) {
                return;
            }

            Palette
                    .from(bitmap)
                    .generate(palette -> applyPaletteColors(link, palette));
        }

        /**
         * on a cache hit colors are applied at once; on a miss they arrive only after the bitmap
         * loads and the palette is built, and the card shows the default colors meanwhile
         */
        private void resolveColors(final String link) {
            // colors for this link are already cached
            if (ColorCache.getInstance().getBackgroundColor(link) != -1) {
                applyBackgroundColor(link);
                applyTotalColor(link);
                applyTitleColor(link);

                // Returning skips the bitmap load. Both branches paint the card the same way
                // because each apply method reads ColorCache itself; the branch only decides
                // whether colors still need extracting.
                return;
            }

            // nothing is cached for this link, so the apply methods set the default colors
            applyBackgroundColor(link);
            applyTotalColor(link);
            applyTitleColor(link);

            // load the thumbnail as a bitmap to extract its colors
            if (backgroundView != null) {
                // The thumbnail is requested a second time as a Bitmap for color extraction only;
                // with the ALL disk strategy this request can reuse data cached by bind's image
                // load. Without a background view no load starts and the card keeps the defaults.
                Glide.with(backgroundView.getContext())
                        .asBitmap()
                        .load(link)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>() {
                            // No view holds this bitmap, so there is nothing to release when Glide
                            // clears the request.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Only a successful load reaches here; after a failed load the
                                // link stays uncached and the next bind tries again.
                                extractPalette(link, resource);
                            }
                        });
            }
        }

        /**
         * palette.getVibrantSwatch() is preferred and palette.getDominantSwatch() is used when it is null; with neither, the
         * cache stays empty and the next bind tries again
         */
        private void applyPaletteColors(String link, Palette palette) {
            if (palette == null) {
                return;
            }

            Palette.Swatch swatch = palette.getVibrantSwatch() != null
                    ? palette.getVibrantSwatch()
                    : palette.getDominantSwatch();

            if (swatch == null) {
                return;
            }

            // save the colors to cache
            ColorCache.getInstance().putBackgroundColor(link, swatch.getRgb());
            // The title text color is the swatch's readable text color for its RGB, and both the
            // title and the count use it.
            ColorCache.getInstance().putTextColor(link, swatch.getTitleTextColor());

            // a card rebound to another album while this palette was built keeps that album's colors
            if (item == null || !link.equals(item.getThumbnailLink())) {
                return;
            }

            // The colors were cached before the staleness check, so a discarded result still
            // serves the next card that binds this link.
            applyBackgroundColor(link);
            applyTitleColor(link);
            applyTotalColor(link);
        }

        private void applyBackgroundColor(String link) {
            // ColorCache gives -1 when the link has no stored color, and that case falls back to
            // colorPrimaryDark.
            int imageBgColor = ColorCache.getInstance().getBackgroundColor(link);

            if (backgroundView != null) {
                backgroundView.setBackgroundColor(imageBgColor == -1
                        ? ContextCompat.getColor(backgroundView.getContext(), R.color.colorPrimaryDark)
                        : imageBgColor);
            }
        }

        private void applyTitleColor(String link) {
            // Title and count share one cached text color and the same color_white_lol fallback.
            int tagAndTitleColor = ColorCache.getInstance().getTextColor(link);

            if (titleView != null) {
                titleView.setTextColor(tagAndTitleColor == -1
                        ? ContextCompat.getColor(titleView.getContext(), R.color.color_white_lol)
                        : tagAndTitleColor);
            }
        }

        private void applyTotalColor(String link) {
            int tagAndTotalColor = ColorCache.getInstance().getTextColor(link);

            if (totalView != null) {
                totalView.setTextColor(tagAndTotalColor == -1
                        ? ContextCompat.getColor(totalView.getContext(), R.color.color_white_lol)
                        : tagAndTotalColor);
            }
        }

        /**
         * A palette still being built after this finds item null, caches its colors and leaves
         * this card alone.
         */
        void clear() {
            item = null;
            listener = null;
            if (parentLayout != null) {
                this.parentLayout.removeAllViews();
            }
        }

        void bind(Album item) {
            if (item != null) {
                // Set before resolveColors so a finished palette can compare its link with the
                // album now shown.
                this.item = item;

                String url = item.getThumbnailLink();

                if (imageView != null) {
                    Glide.with(imageView.getContext())
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }

                if (titleView != null) {
                    // '%s' turns a null title into the text null.
                    titleView.setText(String.format(Locale.getDefault(), "%s", item.getTitle()));
                }

                if (totalView != null) {
                    // An album with 12 images shows "12 img"; the default locale decides which
                    // digits are printed.
                    totalView.setText(String.format(Locale.getDefault(), "%d img", item.getTotalImages()));
                }

                resolveColors(item.getThumbnailLink());
            }
        }

        /**
         * Sends the last bound album, which is null if the card is tapped before any bind.
         */
        void onItemClick() {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public interface PageStoreListener {
        void onItemSelected(Album item);
    }
}

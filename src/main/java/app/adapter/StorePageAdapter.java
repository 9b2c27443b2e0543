/*
 * Shows Album entries as store cards in item_page_store, with each card's background and text
 * colours taken from the album's thumbnail. bind sets the image, title and "N img" count, then
 * calls loadPalette with the thumbnail URL. If ColorCache already holds a background colour for
 * that URL, the cached colours are applied at once. Otherwise default colours are applied, Glide
 * decodes the thumbnail to a bitmap and Palette builds a swatch from it. storePaletteColors then
 * caches that swatch's colours and applies them only if the row is still bound to the same URL.
 * Cached colours are shared across holders through ColorCache, keyed by URL.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import album.Album;
import app.skin.ClickListener;
import app.skin.ColorCache;
import app.skin.StringHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralrenia.miband5.R;

import java.util.Locale;

public class StorePageAdapter extends DiffListAdapter<Album, RecyclerView.ViewHolder>
{

    private StorePageAdapter.OnStorePageClickListener clickListener;
    /**
     * Updated on each onCreateViewHolder call; release acts on this holder alone.
     */
    private StoreViewHolder lastHolder;

    public StorePageAdapter()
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

    public void setClickListener(OnStorePageClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Album item = getItem(position);
        if (item == null)
            return;

        if (holder instanceof StorePageAdapter.StoreViewHolder) {
            ((StorePageAdapter.StoreViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The listener is copied into the holder here, so setClickListener must be called before
        // rows are created.
        lastHolder = new StorePageAdapter.StoreViewHolder(clickListener,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_page_store, parent, false));
        return lastHolder;
    }

    public interface OnStorePageClickListener
    {
        void onPageClick(Album item);
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder
    {

        private final ConstraintLayout parentLayout;
        private final ImageView thumbView;
        private final TextView titleView;
        private final TextView countView;
        private final View bgView;
        private Album item;
        private OnStorePageClickListener clickListener;

        StoreViewHolder(OnStorePageClickListener listener, View itemView)
        {
            super(itemView);
            // Init each item view inside this holder
            parentLayout = itemView.findViewById(R.id.clAdapterParent);
            thumbView = itemView.findViewById(R.id.ivThumbImgAdapterItem);
            titleView = itemView.findViewById(R.id.tvTitleAdapterItem);
            countView = itemView.findViewById(R.id.tvTotalAdapterItem);
            bgView = itemView.findViewById(R.id.vBgAdapterItem);

            clickListener = listener;
            // Only the thumbnail reports taps, not the title, count or background.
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
         * Called from the Glide target once the bitmap is ready. A null bitmap, or a URL that
         * StringHelper does not report as non-empty, stops the process before any palette work.
         */
        private void extractPalette(final String url, final Bitmap res)
        {
            if (null == res) {
                return;
            }

            if (!StringHelper.getInstance().isNotEmpty(url)) {
                return;
            }

            // Palette generation with a listener runs asynchronously, so the row may be rebound
            // before storePaletteColors runs; that method checks for this.
            Palette.from(res)
                    .generate(palette -> storePaletteColors(url, palette));
        }

        private void loadPalette(final String url)
        {
            // Get cached bg color
            int cachedBgColor = ColorCache.getInstance().getBackgroundColor(url);
            // -1 is the value treated as "no cached colour" throughout this holder.
            if (cachedBgColor != -1) {
                applyBackgroundColor(url);
                applyCountColor(url);
                applyTitleColor(url);
            } else if (null != bgView) {
                // Nothing is cached for this URL, so the apply methods set the default colours
                // until the palette arrives.
                applyBackgroundColor(url);
                applyCountColor(url);
                applyTitleColor(url);
                // The bitmap is decoded only for colour extraction; it is never shown. The
                // thumbnail itself is loaded separately in bind.
                Glide.with(bgView.getContext())
                        .asBitmap()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap res, @Nullable Transition<? super Bitmap> transition)
                            {
                                extractPalette(url, res);
                            }
                        });
            }
        }

        /**
         * Caches colours by URL before the rebind check, so other rows showing the same thumbnail
         * can take them from the cache even if this row has moved on.
         */
        private void storePaletteColors(String url, Palette palette)
        {
            if (null == palette) {
                return;
            }

            // The vibrant swatch is preferred; the dominant swatch is used only when no vibrant
            // one is found. If neither exists, nothing is cached, and the next bind for this URL
            // loads the bitmap again.
            Palette.Swatch bgColor = palette.getVibrantSwatch();
            if (bgColor != null) {
                // Vibrant color found and should be used as bg
            } else {
                bgColor = palette.getDominantSwatch();
            }

            if (null != bgColor) {
                // Store bg color info
                ColorCache.getInstance().putBackgroundColor(url, bgColor.getRgb());
                // Store text color
                ColorCache.getInstance().putTextColor(url, bgColor.getTitleTextColor());
                // A row rebound to another album while this palette was built keeps that album's
                // colours.
                if (item == null || !url.equals(item.getThumbnailLink())) {
                    return;
                }
                // Make it as bg
                applyBackgroundColor(url);
                applyTitleColor(url);
                applyCountColor(url);
            }
        }

        /**
         * Falls back to colorPrimaryDark when the cache gives -1 for this URL.
         */
        private void applyBackgroundColor(String url)
        {
            int cachedBgColor = ColorCache.getInstance().getBackgroundColor(url);
            if (null != bgView) {
                bgView.setBackgroundColor(cachedBgColor == -1
                        ? androidx.core.content.ContextCompat.getColor(bgView.getContext(), R.color.colorPrimaryDark)
                        : cachedBgColor);
            }
        }

        /**
         * Falls back to color_white_lol when no text colour is cached.
         */
        private void applyTitleColor(String url)
        {
            int cachedFrColor = ColorCache.getInstance().getTextColor(url);
            if (null != titleView) {
                titleView.setTextColor(cachedFrColor == -1
                        ? androidx.core.content.ContextCompat.getColor(titleView.getContext(), R.color.color_white_lol)
                        : cachedFrColor);
            }
        }

        /**
         * The count uses the same cached text colour as the title, so both stay readable on the
         * swatch background.
         */
        private void applyCountColor(String url)
        {
            int countTextColor = ColorCache.getInstance().getTextColor(url);
            if (null != countView) {
                countView.setTextColor(countTextColor == -1
                        ? androidx.core.content.ContextCompat.getColor(countView.getContext(), R.color.color_white_lol)
                        : countTextColor);
            }
        }

        void release()
        {
            // Clearing item also makes any palette result still pending for this row skip the
            // apply step.
            item = null;
            clickListener = null;
            if (null != parentLayout) {
                parentLayout.removeAllViews();
            }
        }

        void bind(Album photo)
        {
            if (photo == null)
                return;

            // item is set before loadPalette so the URL check in storePaletteColors compares
            // against this album.
            item = photo;
            final String thumbUrl = photo.getThumbnailLink();
            if (null != thumbView) {
                Glide.with(thumbView.getContext())
                        .load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thumbView);
            }
            if (null != titleView) {
                titleView.setText(String.format(Locale.getDefault(), "%s", photo.getTitle()));
            }
            if (null != countView) {
                // For example, an album with 12 images shows "12 img"; the digits follow the
                // default locale.
                countView.setText(String.format(Locale.getDefault(), "%d img", photo.getTotalImages()));
            }

            // Start load palette color
            loadPalette(item.getThumbnailLink());
        }

        void notifyClick()
        {
            // item is null before the first bind and after release.
            if (null != clickListener) {
                clickListener.onPageClick(item);
            }
        }
    }
}

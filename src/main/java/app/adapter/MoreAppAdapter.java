/*
 * Lists AppInfo entries as item_more_app_v1 rows, each showing an image with rounded corners and a
 * title, with the items supplied by DiffListAdapter. Each new holder gets the listener set at
 * creation time. A tap anywhere on the row's root layout reports the AppInfo last bound to it.
 * release hides the progress bar of the holder created most recently, empties its layout and drops
 * the listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import album.AppInfo;
import app.skin.ClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.ralrenia.miband5.R;


/**
 * Displays a list of more apps
 */
public class MoreAppAdapter extends DiffListAdapter<AppInfo, RecyclerView.ViewHolder>
{

    private OnMoreAppClickListener clickListener;
    private MoreAppViewHolder lastHolder;

    /**
     * Default constructor
     */
    public MoreAppAdapter()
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

    public void setClickListener(OnMoreAppClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // getItem only checks the upper bound, so a negative position would reach List.get and
        // throw; this guard returns before that happens.
        if (position < 0) {
            return;
        }

        AppInfo item = getItem(position);
        if (item == null)
            return;

        if (holder instanceof MoreAppViewHolder) {
            ((MoreAppViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The holder keeps the listener passed here; a later setClickListener call does not update
        // existing rows.
        lastHolder = new MoreAppViewHolder(clickListener,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_more_app_v1, parent, false));
        return lastHolder;
    }

    public interface OnMoreAppClickListener
    {
        void onMoreAppClick(AppInfo item);
    }

    static class MoreAppViewHolder extends RecyclerView.ViewHolder
    {

        private final ConstraintLayout parentLayout;
        private final ImageView thumbView;
        private final TextView titleView;
        private final ProgressBar progressBar;
        private AppInfo item;
        private OnMoreAppClickListener clickListener;

        MoreAppViewHolder(OnMoreAppClickListener listener, View itemView)
        {
            super(itemView);
            // Init each item view inside this holder
            parentLayout = itemView.findViewById(R.id.clAdapterParent);
            thumbView = itemView.findViewById(R.id.ivThumbImgAdapterItem);
            titleView = itemView.findViewById(R.id.tvTitleAdapterItem);
            progressBar = itemView.findViewById(R.id.pbLoadingAdapterItem);
            // The progress bar is shown when the holder is created; in this file only release
            // hides it.
            progressBar.setVisibility(View.VISIBLE);

            clickListener = listener;
            // The whole root layout is the click target, unlike the image adapters, where only the
            // thumbnail view is clickable.
            parentLayout.setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View v)
                {
                    notifyClick();
                }
            });
        }

        void release()
        {
            // item is left set, but with no listener notifyClick does nothing.
            clickListener = null;
            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }
            if (null != parentLayout) {
                parentLayout.removeAllViews();
            }
        }

        void bind(AppInfo appInfo)
        {
            if (appInfo == null)
                return;

            item = appInfo;
            if (null != thumbView) {
                // One transformation is built from the dimen_10dp corner radius. It is applied to
                // still images through transform and to animated GIF frames through
                // optionalTransform, so both kinds of image get the same corners.
                final RoundedCorners transform = new RoundedCorners(thumbView.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp));
                Glide.with(thumbView.getContext())
                        .load(appInfo.getImageLink())
                        .optionalTransform(GifDrawable.class, new GifDrawableTransformation(transform))
                        .transform(transform)
                        .into(thumbView);
            }
            if (null != titleView) {
                titleView.setText(appInfo.getAppTitle());
            }
        }

        void notifyClick()
        {
            if (null != clickListener) {
                // item is null if the row was never bound.
                clickListener.onMoreAppClick(item);
            }
        }
    }
}

/*
 * Lists Album entries as radio-button rows in item_language, with the current items taken from
 * DiffListAdapter. Binding sets the label from WatchfaceApiConfig and the checked state from the
 * album's isSelected flag. Each tap flips a per-row flag and reports the album together with its
 * new state to the listener that was handed to the holder when it was created. The Album objects
 * themselves are not modified here. Any change the caller makes must come back through a new
 * submitList, which rebinds the rows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import album.Album;
import app.skin.ClickListener;
import app.skin.WatchfaceApiConfig;

import com.ralrenia.miband5.R;

/**
 * Language item adapter for displaying available language
 */
public class LanguageAdapter extends DiffListAdapter<Album, RecyclerView.ViewHolder>
{

    private LanguageAdapter.OnLanguageSelectedListener clickListener;
    /**
     * Holds only the holder from the latest onCreateViewHolder call.
     */
    private LanguageViewHolder lastHolder;

    /**
     * Default constructor
     */
    public LanguageAdapter()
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

    public void setClickListener(OnLanguageSelectedListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Out-of-range positions give null from getItem and leave the row unbound.
        Album item = getItem(position);
        if (item == null)
            return;

        if (holder instanceof LanguageViewHolder) {
            ((LanguageViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The current listener is passed in here, so setClickListener has to come before rows are
        // created.
        lastHolder = new LanguageViewHolder(clickListener,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_language, parent, false));
        return lastHolder;
    }

    public interface OnLanguageSelectedListener
    {
        void onLanguageSelected(Album language, boolean selected);
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder
    {

        private final ConstraintLayout parentLayout;
        private final RadioButton radioButton;
        private Album item;
        /**
         * This flag is local to the row and starts from the album's isSelected value on each bind.
         * Taps then flip this flag, not the Album.
         */
        private boolean selected;
        private LanguageAdapter.OnLanguageSelectedListener clickListener;

        LanguageViewHolder(OnLanguageSelectedListener listener, View itemView)
        {
            super(itemView);
            // Init each item view inside this holder
            parentLayout = itemView.findViewById(R.id.clAdapterParent);
            radioButton = itemView.findViewById(R.id.radioBCheckAdapterItem);

            clickListener = listener;
            radioButton.setOnClickListener(new ClickListener()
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
            item = null;
            clickListener = null;
            if (null != parentLayout) {
                parentLayout.removeAllViews();
            }
        }

        void bind(Album item)
        {
            if (item == null)
                return;

            this.item = item;
            if (null != radioButton) {
                final String res = radioButton
                        .getResources()
                        .getString(R.string.str_default);
                // The label is whatever WatchfaceApiConfig resolves from the default-label string
                // resource and the album's description.
                final String lan = WatchfaceApiConfig.getInstance().resolveLanguage(res, item.getDescription());
                radioButton.setText(lan);
            }
            selected = item.isSelected();
            // Rebinding a recycled row resets it to the new album's state, discarding any toggle
            // made on the previous album.
            setChecked(selected);
        }

        void notifyClick()
        {
            // Toggle the selected state of this item
            selected = !selected;
            // A RadioButton click only ever checks the button itself, so setting the state
            // explicitly here lets a second tap uncheck it. Example: bound with isSelected true,
            // one tap gives selected false, an unchecked button, and onLanguageSelected(item,
            // false).
            setChecked(selected);

            if (null != clickListener) {
                clickListener.onLanguageSelected(item, selected);
            }
        }

        public void setChecked(boolean check)
        {
            if (null != radioButton) {
                radioButton.setChecked(check);
            }
        }
    }
}

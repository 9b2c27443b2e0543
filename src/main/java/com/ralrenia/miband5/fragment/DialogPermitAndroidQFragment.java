/*
 * Permission-explanation dialog that shows an illustration and three buttons (negative, positive
 * and extra), whose taps are forwarded to a PermitListener set by the caller. Like the exit
 * dialog, it uses a title-less transparent style and disables dismissal by an outside touch. The
 * image is loaded through Glide while the view is created, and every dismissal is reported through
 * onDismissed.
 */
package com.ralrenia.miband5.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.ralrenia.miband5.R;

import databinding.DialogPermitBinding;

import app.skin.ClickListener;

public class DialogPermitAndroidQFragment extends DialogFragment {

    /**
     * The buttons only report a choice and none dismisses the dialog, so the handler decides
     * whether to close it.
     */
    public interface PermitListener {

        /**
         * Called when dialog is dismissed.
         */
        void onDismissed();

        /**
         * Called when a yes/no style option is selected.
         *
         * @param yes true when user chose the positive action, false when chose negative
         */
        void onOptionSelected(boolean yes);

        /**
         * Called when the extra button is clicked.
         */
        void onExtraAction();
    }

    private PermitListener listener;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    DialogPermitBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.transparent_alertDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        binding = DialogPermitBinding.inflate(layoutInflater, viewGroup, false);
        if (getDialog() != null) {
            // Only outside touches are blocked; the back key can still cancel the dialog.
            getDialog().setCanceledOnTouchOutside(false);
        }

        loadImage();
        setupClickListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Reached for every dismissal, including cancel by the back key.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    void onNegativeClick() {
        if (listener != null) {
            listener.onOptionSelected(false);
        }
    }

    void onPositiveClick() {
        if (listener != null) {
            listener.onOptionSelected(true);
        }
    }

    void onExtraClick() {
        if (listener != null) {
            listener.onExtraAction();
        }
    }

    /**
     * Package-private; with a null listener all three buttons do nothing.
     */
    void setListener(PermitListener listener) {
        this.listener = listener;
    }


    private void loadImage() {
        if (binding == null) {
            return;
        }

        // Glide ties the request to the image view's context. DiskCacheStrategy.ALL keeps both the
        // source data and the decoded resource on disk, so reopening the dialog can be served from
        // that cache.
        Glide.with(binding.imgPermit.getContext())
                .load(R.drawable.ic_permit_android_q_v2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.imgPermit);
    }

    /**
     * Skips wiring when the view is gone.
     */
    private void setupClickListeners() {
        if (binding == null) {
            return;
        }

        binding.btnNegative.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onNegativeClick();
            }
        });

        binding.btnPositive.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onPositiveClick();
            }
        });

        binding.btnExtra.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onExtraClick();
            }
        });
    }
}

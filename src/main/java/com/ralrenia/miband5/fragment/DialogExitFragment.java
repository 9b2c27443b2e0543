/*
 * Exit-confirmation dialog with a clickable "rate us" phrase and negative and positive buttons,
 * all reported through an ExitListener set by the caller. onCreate applies a title-less
 * transparent style. onCreateView binds the layout, blocks dismissal by an outside touch, fills
 * the two texts and wires the buttons. Each user action and the final dismissal reach the listener
 * only when one has been set, so without a listener the dialog runs silently.
 */
package com.ralrenia.miband5.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralrenia.miband5.R;

import databinding.DialogExitBinding;

import app.skin.ClickListener;
import app.skin.StringHelper;

import java.util.Locale;

public class DialogExitFragment extends DialogFragment {

    /**
     * The buttons only report the choice and do not dismiss the dialog; closing it is left to
     * whoever handles onOptionSelected.
     */
    public interface ExitListener {

        /**
         * Called when dialog is dismissed.
         */
        void onDismissed();

        /**
         * Called when user click rate us button.
         */
        void onRateUs();

        /**
         * Called when a yes/no style option is selected.
         *
         * @param yes true when user chose the positive action, false when chose negative
         */
        void onOptionSelected(boolean yes);
    }

    private ExitListener listener;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    DialogExitBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title-less style with the transparent theme lets the inflated layout supply the whole
        // visible frame.
        setStyle(STYLE_NO_TITLE, R.style.transparent_alertDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        binding = DialogExitBinding.inflate(layoutInflater, viewGroup, false);
        if (getDialog() != null) {
            // Only outside touches are blocked; cancelable is left unchanged, so the back key can
            // still close the dialog.
            getDialog().setCanceledOnTouchOutside(false);
        }
        setupContent();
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
        // Runs for every dismissal, whether it comes from cancel, the back key or dismiss(), so
        // the listener hears about each one.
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

    /**
     * Package-private; a null listener silences every callback.
     */
    void setListener(ExitListener listener) {
        this.listener = listener;
    }

    private void setupContent() {
        setupRateUsText();
        setupExitText();
    }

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
    }

    private void setupRateUsText() {
        String txtRateUs = getString(R.string.str_rate_us);
        // The rate-us label is inserted into the note through the format string, so it normally
        // appears inside the resulting text.
        String txtNoteRate = String.format(getString(R.string.str_please_leave_us_format_vv),
                txtRateUs);

        SpannableString spannableString = new SpannableString(txtNoteRate);
        // A tap on the span forwards to onRateUs; updateDrawState keeps the link underlined.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onRateUs();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // The span covers only the first occurrence of the label. For example, a 4-character label
        // starting at index 10 gives a clickable range of 10 to 14, end exclusive. The contains
        // check keeps indexOf from returning -1, which setSpan would reject as a negative bound.
        if (StringHelper.getInstance().isNotEmpty(txtRateUs)
                && StringHelper.getInstance().isNotEmpty(txtNoteRate)
            && txtNoteRate.contains(txtRateUs)) {
            spannableString.setSpan(
                    clickableSpan,
                    txtNoteRate.indexOf(txtRateUs),
                    txtNoteRate.indexOf(txtRateUs) + txtRateUs.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // The text is built before this check, so only the view update is skipped when there is no
        // binding.
        if (binding == null) {
            return;
        }

        binding.tvRateUs.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight hides
        // the flash on press.
        binding.tvRateUs.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvRateUs.setHighlightColor(Color.TRANSPARENT);
    }

    private void setupExitText() {
        if (binding == null) {
            return;
        }

        String txtYes = getString(R.string.str_yes);
        // Formatting with the default locale inserts the yes label into the exit note.
        String txtNoteExitFormat = String.format(
                Locale.getDefault(),
                getString(R.string.str_note_exit_format),
                txtYes
        );
        SpannableString spannableString = new SpannableString(txtNoteExitFormat);

        binding.tvNoteExit.setText(spannableString);
        binding.tvNoteExit.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvNoteExit.setHighlightColor(Color.TRANSPARENT);
    }
}

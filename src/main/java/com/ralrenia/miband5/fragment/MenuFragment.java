package com.ralrenia.miband5.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;

import app.skin.ClickListener;
import app.skin.EmailHelper;
import app.skin.StoreHelper;
import app.skin.StringHelper;

import callback.OutcomeCallback;

import enums.DialogResult;

import databinding.FragmentMenuBinding;

import viewmodel.LanguageViewModel;

import java.util.Locale;

/**
 * Slide-in menu with feedback, rating, history, a link to more apps and the app version; the top
 * padding keeps content below the status bar.
 */
public class MenuFragment extends BaseFragment<LanguageViewModel> {

    FragmentMenuBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMenuBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call; helpers here check binding before use.
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {
        // do nothing
    }

    @Override
    protected void releaseResources() {
        // do nothing
    }

    @Override
    protected Class<LanguageViewModel> getViewModelClass() {
        return LanguageViewModel.class;
    }

    @Override
    protected void observeData() {
        // do nothing
    }

    private void setClickListeners() {

        if (binding == null) {
            return;
        }
        // feedback
        binding.btnFeedback.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Action: send feedback
                sendFeedbackEmail();
            }
        });

        // rate this app
        binding.btnRate.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Action: rate the app
                showRateDialog();
            }
        });

        // history
        binding.btnHistory.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Open history fragment
                openHistory();
            }
        });

        // back button
        binding.btnBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // go back
                goBack();
            }
        });
        // container also goes back
        binding.layoutContainer.setOnClickListener(new ClickListener() {
            // Tapping the container itself, outside the buttons, closes the menu the same way as
            // the back button.
            @Override
            public void onViewClick(View v) {
                // go back
                goBack();
            }
        });

    }

    // method to show the rate dialog
    private void showRateDialog() {
        // check if the context is available
        if (getActivity() == null) {
            return;
        }

        // ask the user to rate the app
        ((MainActivity) getActivity()).showRateDialog(new OutcomeCallback<DialogResult>() {
            @Override
            public void onError(final String status) {
                // do nothing
            }

            @Override
            public void onResult(DialogResult result) {
                // check if the result is null
                if (result == null) {
                    // exit
                    return;
                }

                // check if the user clicked the negative button
                if (result == DialogResult.KEY_NEGATIVE_BUTTON) {
                    // check if the context is available
                    if (getActivity() != null) {
                        // rate the app in the store
                        StoreHelper.getInstance().rateApp(getActivity());
                    }
                }
            }
        });
    }

    // method to send the feedback email
    private void sendFeedbackEmail() {
        // check if the context is available
        if (getActivity() == null) {
            return;
        }

        // ask before sending the feedback email
        ((MainActivity) getActivity()).showFeedbackDialog(new OutcomeCallback<DialogResult>() {
            @Override
            public void onError(final String status) {
                // do nothing
            }

            // Only the negative-button result sends the email. Null or any other result does
            // nothing. The recipient comes from the remote config key "email".
            @Override
            public void onResult(DialogResult result) {
                // check if the result is null
                if (result == null) {
                    // exit
                    return;
                }

                // check if the user clicked the negative button
                if (result == DialogResult.KEY_NEGATIVE_BUTTON) {
                    // check if the context is available
                    if (getActivity() != null) {
                        // send the feedback email
                        EmailHelper.getInstance().sendEmail(getActivity(), "", FirebaseRemoteConfig.getInstance().getString("email"), String.format(getString(R.string.str_email_subject_format), getString(R.string.app_name), getString(R.string.str_feedback)),
                                StringHelper.getInstance().buildEmailContent(getContext(), ""));
                    }
                }
            }
        });
    }

    /**
     * Builds the recommendation sentence with the apps-link text inside it made tappable and
     * underlined.
     */
    private void setupAppsLink() {
        if (binding == null) {
            return;
        }
        String appsLink = getString(R.string.str_apps_link);
        // The link text is inserted into the sentence with the default locale, and the span below
        // is located by searching for that same text.
        String sentence = String.format(Locale.getDefault(), getString(R.string.str_we_recommend_vvv_format), appsLink);
        SpannableString spannableString = new SpannableString(sentence);

        // Create a ClickableSpan for the clickable text
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openMoreApps();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // Apply the ClickableSpan to the apps link text
        if (StringHelper.getInstance().isNotEmpty(appsLink)
                && StringHelper.getInstance().isNotEmpty(sentence) && sentence.contains(appsLink)) {
            // Spans the first occurrence only. For the sentence "Try Our Apps" and link "Our
            // Apps", the span covers 4 to 12. If the link text is empty or absent, the sentence
            // shows as plain text. The LinkMovementMethod set below is what lets the ClickableSpan
            // receive taps.
            spannableString.setSpan(
                    clickableSpan,
                    sentence.indexOf(appsLink),
                    sentence.indexOf(appsLink) + appsLink.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // Set the SpannableString to the TextView
        binding.tvRecommend.setText(spannableString);

        // Make the TextView clickable and set the link movement method
        binding.tvRecommend.setMovementMethod(LinkMovementMethod.getInstance());

        // no highlight on click
        binding.tvRecommend.setHighlightColor(Color.TRANSPARENT);
    }

    private void setupViews() {
        // binding was assigned just before this in onCreateView, so only the host is checked.
        if (getActivity() == null) {
            return;
        }

        // Set app version
        String versionFormat = String.format(Locale.getDefault(), "v%s", StringHelper.getInstance().getVersionName());
        binding.tvVersion.setText(versionFormat);
        // Must run before listeners so the container is laid out below the status bar from the
        // first frame.
        applyTopPadding();
        setClickListeners();
        setupAppsLink();
    }

    // Method to open the history fragment
    void openHistory() {
        try {
            // Navigation failures become a toast, with no log line here.
            NavHostFragment.findNavController(this).navigate(R.id.action_menuFragment_to_historyFragment);
        } catch (IllegalArgumentException | IllegalStateException e) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            }
        }
    }

    // method to open the more apps fragment
    private void openMoreApps() {
        try {
            NavHostFragment.findNavController(this).navigate(R.id.action_menuFragment_to_moreAppFragment);
        } catch (IllegalArgumentException | IllegalStateException e) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            }
        }
    }

    void goBack() {
        // go back
        if (getActivity() != null) {
            // Delegates to the host's back handling rather than popping the NavController
            // directly.
            getActivity().onBackPressed();
        }
    }

    private void applyTopPadding() {

        if (getActivity() == null) {
            return;
        }

        if (binding == null) {
            return;
        }

        int top = ((MainActivity) getActivity()).getStatusBarHeight();
        // Top padding equals the status bar height; the other sides are reset to 0.
        binding.layoutContainer.setPadding(0, top, 0, 0);
    }
}

package com.ralrenia.miband5.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.PageFragmentAdapter;
import app.adapter.TagAdapter;

import app.skin.AppLogger;
import app.skin.ClickListener;
import app.skin.DownloadItemMapper;
import app.skin.EmailHelper;
import app.skin.StoreHelper;
import app.skin.StringHelper;

import callback.OutcomeCallback;

import enums.DialogResult;
import page.PageType;

import databinding.FragmentHomeBinding;

import model.TabItem;

import viewmodel.LanguageViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home screen with a row of page tabs over a ViewPager2, a search entry, menu, feedback and rate
 * buttons, and a two-step back-to-exit flow.
 */
public class HomeFragment extends BaseFragment<LanguageViewModel> {

    /**
     * Both indices start at -1, meaning no tab has been recorded yet; onTabSelected skips any
     * index below 0.
     */
    int previousTabIndex = -1;
    int selectedTabIndex = -1;
    private TagAdapter tabAdapter;
    private PageFragmentAdapter pagerAdapter;
    FragmentHomeBinding binding;
    /**
     * Exit counter. Each back press and each exit-dialog confirm or dismiss adds one, and the
     * activity finishes once it passes 1. Starting from 0, a back press makes 1 and opens the
     * dialog; confirming makes 2 and finishes.
     */
    private int backPressCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call. Every helper that touches binding checks it for null
        // first, so callbacks that arrive later return instead of touching a dead view.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enabled from the start, so every back press here goes through the exit count and dialog
        // rather than the default back handling.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // count the back press
                handleExitPress();
                // show dialog
                showExitDialog();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    // Shows a dialog to confirm app exit.
    private void showExitDialog() {
        // tag of the exit dialog
        String tag = DialogExitFragment.class.getSimpleName();
        // set up the transaction
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Any dialog already added under the same tag is handed to the same transaction before the
        // new one is shown, so repeated back presses do not stack dialogs.
        Fragment prev = getChildFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // create the dialog fragment and set the listener to check the exit result
        DialogExitFragment dialog = new DialogExitFragment();
        dialog.setListener(new DialogExitFragment.ExitListener() {
            // The answer can come after the host is finishing or destroyed, so it is ignored then.
            // On a negative answer the counter is set to -1 rather than 0: one further increment
            // gives 0, and a following back press reaches only 1, below the exit threshold.
            @Override
            public void onOptionSelected(boolean positive) {
                // check if the activity is available
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                // check if the user selected the positive option
                if (positive) {
                    // handle exit press
                    handleExitPress();

                } else {
                    // reset the back press count
                    backPressCount = -1;
                    // dismiss the dialog
                    if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            // Dismissing also counts as an exit press, so with the count already at 1 a dismiss
            // finishes the activity.
            @Override
            public void onDismissed() {
                // handle exit press
                handleExitPress();
            }

            @Override
            public void onRateUs() {
                // No dialog result gates this path; rating opens directly when the host is
                // present.
                if (getActivity() != null) {
                    StoreHelper.getInstance().rateApp(getActivity());
                }
            }
        });

        // show the dialog
        dialog.show(ft, tag);
    }

    @Override
    protected void setupView() {
        // do nothing
    }

    @Override
    protected void releaseResources() {
        // Reset so a recreated view starts the exit flow from zero again.
        backPressCount = 0;
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        // The tab adapter is dropped here, and only here; setupViews rebuilds it and reloads tabs
        // when it finds it null.
        if (tabAdapter != null) {
            tabAdapter.release();
            tabAdapter = null;
        }
    }

    @Override
    protected Class<LanguageViewModel> getViewModelClass() {
        return LanguageViewModel.class;
    }

    @Override
    protected void observeData() {
        // do nothing
    }

    private void updateTopMargin() {

        if (getActivity() == null) {
            return;
        }

        if (binding == null) {
            return;
        }

        // Status bar height plus 10dp, in pixels. For example, a 63px status bar and 10dp at
        // density 2.625 (26.25, truncated to 26) give a 89px top margin for the menu button.
        int top = ((MainActivity) getActivity()).getStatusBarHeight();

        // check if the layout params are null
        if (binding.btnMenu.getLayoutParams() != null) {
            // get the layout params
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.btnMenu.getLayoutParams();
            // set the top margin
            layoutParams.topMargin = top + (int) binding.btnMenu.getResources().getDimension(R.dimen.dimen_10dp);
            // set the layout params
            binding.btnMenu.setLayoutParams(layoutParams);
        }
    }

    private void setClickListeners() {

        if (binding == null) {
            return;
        }
        // set the on click listener for the menu button
        binding.btnMenu.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                openMenu();
            }
        });

        // set the on click listener for the search text
        binding.tvSearch.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // open the search fragment
                openSearch();
            }
        });

        // set the on click listener for the icon
        binding.ivSearch.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // open the search fragment
                openSearch();
            }
        });

        // set the on click listener for the feedback
        binding.btnFeedback.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendFeedbackEmail();
            }
        });

        // set the on click listener for the rating
        binding.btnRate.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showRateDialog();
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
            public void onError(String status) {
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
                        // send the feedback email
                        EmailHelper.getInstance().sendEmail(getActivity(), "", FirebaseRemoteConfig.getInstance().getString("email"), String.format(getString(R.string.str_email_subject_format), getString(R.string.app_name), getString(R.string.str_feedback)), StringHelper.getInstance().buildEmailContent(getContext(), ""));
                    }
                }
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

    private void setTabChangeListener() {
        if (tabAdapter != null) {
            // Must run after setupViews has created tabAdapter; with a null adapter no tab click
            // is ever wired.
            tabAdapter.setClickListener((item, selected) -> onTabClicked(item, selected));
        }
    }

    private void onTabClicked(TabItem item, boolean selected) {
        if (item != null && item.getPageType() != null) {
            // A page type missing from getPageTypes maps to index 0, so a click never passes a
            // negative index.
            setCurrentPage(indexOfTab(item.getPageType()));
        }
    }

    // Load tabs from data
    private void loadTabs() {
        // check if the context is available
        if (getActivity() == null) {
            return;
        }
        // create a list to hold the tabs
        List<TabItem> results = new ArrayList<>();

        // iterate through the data
        for (PageType tabName : DownloadItemMapper.getInstance().getPageTypes()) {
            // create a new tab
            TabItem tabItem = new TabItem(tabName);
            // check the tab name
            int keyName;
            // Only these five page types become tabs, in the order getPageTypes returns them; any
            // other type is skipped. KEY_NEW is the only tab created already selected.
            if (tabName == PageType.KEY_NEW) {
                keyName = R.string.str_new_tab_home;
                // the new tab starts selected
                tabItem.setSelected(true);
            } else if (tabName == PageType.KEY_LANGUAGE) {
                keyName = R.string.str_language_tab_home;
            } else if (tabName == PageType.KEY_STORE) {
                keyName = R.string.str_store_tab_home;
            } else if (tabName == PageType.KEY_YOURS) {
                keyName = R.string.str_yours_tab_home;
            } else if (tabName == PageType.KEY_TREND) {
                keyName = R.string.str_trend_tab_home;
            } else {
                // skip this tab
                continue;
            }
            // set the tab name
            tabItem.setTitle(getString(keyName));
            // add the tab to the list
            results.add(tabItem);
        }

        // set the tabs to the tab adapter
        if (tabAdapter != null) {
            tabAdapter.submitList(results);
        }
    }

    // method to handle the exit press
    private void handleExitPress() {
        // increment the back press count
        backPressCount++;

        // check if the back press count is more than 1
        if (backPressCount > 1) {
            // check if the activity is available
            if (getActivity() != null) {
                // close the app
                getActivity().finish();
            }
        }
    }

    /**
     * Position of the page type in getPageTypes, compared by identity; falls back to 0, the first
     * page, when absent.
     */
    private int indexOfTab(PageType tabName) {
        // get the data
        List<PageType> items = DownloadItemMapper.getInstance().getPageTypes();

        // get the size of the data
        int size = items.size();

        // iterate through the data
        for (int i = 0; i < size; i++) {
            // check if the tab name is equal to the tab name
            if (items.get(i) == tabName) {
                // return the index
                return i;
            }
        }

        // return the default index
        return 0;
    }

    /**
     * Negative indices are ignored, as is any call after the view is gone.
     */
    void setCurrentPage(int index) {
        // check if the binding is null
        if (binding == null) {
            return;
        }

        // check if the index is equal to or greater than 0
        if (index < 0) {
            return;
        }

        // get the view pager
        binding.viewPager.setCurrentItem(index);
    }

    /**
     * Page changes drive tab highlighting. Tab clicks drive the pager through setCurrentPage, so
     * both stay in step.
     */
    private void setupViewPager() {
        if (binding == null || getActivity() == null) {
            return;
        }
        // Setup the view pager
        pagerAdapter = new PageFragmentAdapter(this);
        binding.viewPager.setAdapter(pagerAdapter);
        // setup the view pager so that it updates the tab
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // check if the position is equal to or greater than 0
                if (position < 0) {
                    //do nothing
                    return;
                }
                HomeFragment.this.onPageSelected(position);
            }
        });
    }

    private void onPageSelected(int position) {
        // check if the position is equal to or greater than 0
        if (position < 0) {
            //do nothing
            return;
        }

        // get the tab adapter
        if (tabAdapter == null
                || tabAdapter.getCurrentList() == null
                || tabAdapter.getCurrentList().isEmpty()) {
            return;
        }

        // get the data
        List<TabItem> items = tabAdapter.getCurrentList();

        // A page with no matching tab position leaves the highlight unchanged.
        if (items.size() <= position) {
            observeData();
            return;
        }

        TabItem currentTab = items.get(position);

        if (currentTab == null) {
            // do nothing
            return;
        }
        // call the on tab selected
        onTabSelected(currentTab);
    }

    private void onTabSelected(TabItem item) {
        if (item == null || tabAdapter == null
                || tabAdapter.getCurrentList() == null
                || tabAdapter.getCurrentList().isEmpty()) {
            return;
        }

        markSelectedTab(item);
        // Both the previously and the newly selected index are passed to notifyItemChanged, so the old highlight
        // and the new one are updated together.
        if (previousTabIndex >= 0) {
            tabAdapter.notifyItemChanged(previousTabIndex);
        }

        if (selectedTabIndex >= 0) {
            tabAdapter.notifyItemChanged(selectedTabIndex);
        }
    }

    private void markSelectedTab(TabItem item) {
        if (item == null || item.getPageType() == null) {
            // do nothing
            return;
        }
        if (tabAdapter == null
                || tabAdapter.getCurrentList() == null
                || tabAdapter.getCurrentList().isEmpty()) {
            // do nothing
            return;
        }

        // Get items
        List<TabItem> items = tabAdapter.getCurrentList();
        // Matching is by page type, not object identity. previousTabIndex changes only when
        // another tab was still selected; otherwise it keeps its last value.
        for (int i = 0; i < items.size(); i++) {
            // get the tab
            TabItem tab = items.get(i);
            // we will handle
            // 1. current selected tab -> selected
            // 2. previous tab -> normal
            // other tab -> no operation
            if (tab == null) {
                continue;
            }

            // check if the tab is the selected tab
            if (item.getPageType().equals(tab.getPageType())) {
                tab.setSelected(true);
                selectedTabIndex = i;
            } else if (tab.isSelected()) {
                // unselect the previous tab
                tab.setSelected(false);
                previousTabIndex = i;
            }
        }
    }

    private void setupViews() {
        if (binding == null) {
            return;
        }
        updateTopMargin();
        // Uses the default locale for the search hint, with the store tab title inserted into the
        // format.
        String textFormatted = String.format(Locale.getDefault(), getString(R.string.str_search_in_the_stores_format), getString(R.string.str_store_tab_home));
        binding.tvSearch.setText(textFormatted);

        Glide.with(binding.ivHeader.getContext()).load(R.drawable.bg_header).diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.ivHeader);

        // The adapter and its tabs survive view recreation. loadTabs runs only when the adapter
        // was null, i.e. on first creation or after releaseResources.
        if (tabAdapter == null) {
            tabAdapter = new TagAdapter();
            loadTabs();
        }
        GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.rvTabs.getContext(), 1, 0, false);
        binding.rvTabs.setLayoutManager(layoutManager);
        binding.rvTabs.setAdapter(tabAdapter);

        // Order matters: the pager must exist before tab clicks can move it, and
        // setTabChangeListener needs the adapter created above.
        setupViewPager();
        setClickListeners();
        setTabChangeListener();
    }

    void openMenu() {
        try {
            // findNavController throws IllegalStateException when no NavController is found.
            // Either caught exception becomes a toast and a log line instead of a crash.
            NavHostFragment.findNavController(this).navigate(R.id.action_homeFragment_to_menuFragment);
        } catch (IllegalArgumentException | IllegalStateException e) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            }
            AppLogger.getInstance().log("dm error:" + e);
        }
    }

    void openSearch() {
        try {
            // Same failure handling as openMenu.
            NavHostFragment.findNavController(this).navigate(R.id.action_homeFragment_to_searchFragment);
        } catch (IllegalArgumentException | IllegalStateException e) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            }
            AppLogger.getInstance().log("dm error:" + e);
        }
    }
}

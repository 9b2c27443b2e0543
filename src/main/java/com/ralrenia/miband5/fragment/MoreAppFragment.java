package com.ralrenia.miband5.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.AppDataLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.MoreAppAdapter;

import app.skin.ClickListener;
import app.skin.ListHasher;
import app.skin.StoreHelper;
import app.skin.StringHelper;
import app.skin.WatchfaceApiConfig;

import album.AppInfo;

import listener.ResultCallback;
import callback.OutcomeCallback;

import enums.DialogResult;

import databinding.FragmentMoreAppBinding;

import viewmodel.MoreAppViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a shuffled list of other apps, filtered by remote-config avoid lists. Each app opens its
 * store page after a confirm dialog.
 */
public class MoreAppFragment extends BaseFragment<MoreAppViewModel> {
    String[] excludedPackages = null;
    FragmentMoreAppBinding binding;
    private MoreAppAdapter appsAdapter;
    /**
     * Hash of the latest filtered load and hash of the list last delivered by the ViewModel. They
     * start at different values so an unloaded screen is never treated as already showing the
     * list.
     */
    private int latestListHash = -2;
    private int shownListHash = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMoreAppBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {
        // check remote config
        fetchRemoteConfig();
    }

    @Override
    protected void releaseResources() {
        // Restores the initial unequal pair so the next load is pushed to the ViewModel.
        shownListHash = -1;
        latestListHash = -2;
        if (appsAdapter != null) {
            appsAdapter.release();
            appsAdapter = null;
        }
    }

    @Override
    protected Class<MoreAppViewModel> getViewModelClass() {
        return MoreAppViewModel.class;
    }

    @Override
    protected void observeData() {
        if (viewModel != null) {
            // The ViewModel list drives the UI. loadApps only writes to it, and onAppsLoaded
            // renders it.
            viewModel.getApps().observe(this, this::onAppsLoaded);
        }
    }

    /**
     * Apps load only after the config fetch completes; a failed fetch shows the result instead.
     */
    private void fetchRemoteConfig() {
        // Fetch remote config data
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch the remote config data
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this::onConfigFetched)
                .addOnFailureListener(this::showException);
    }

    private void bindListeners() {
        // if the adapter is not null then set the click listener
        if (appsAdapter != null) {
            // set the click listener
            appsAdapter.setClickListener((item) -> onAppClicked(item));
        }

        if (binding == null) {
            return;
        }

        binding.btnBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // check if the context is available
                if (getActivity() != null) {
                    // go back
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void openAppInStore(String packageName) {

        // check if the context is available
        if (getActivity() == null) {
            return;
        }

        // ask to open in store
        ((MainActivity) getActivity()).showOpenAppDialog(new OutcomeCallback<DialogResult>() {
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
                        // open in store
                        StoreHelper.getInstance().openAppPage(getActivity(), packageName);
                    }
                }
            }
        });
    }

    /**
     * A null list means loading is still in progress. Otherwise the list is shuffled in place, so
     * the caller's list order changes too.
     */
    private void showApps(List<AppInfo> apps) {
        // check if the apps is not null then show the apps
        if (apps == null) {
            // show loading indicator
            setLoading(true);
        } else {
            // random the list to show different apps
            Collections.shuffle(apps);
            // set the list
            if (appsAdapter != null) {
                appsAdapter.submitList(apps);
            }
            // hide loading indicator
            setLoading(false);
        }
    }

    private void removeAvoidedPackages(List<AppInfo> apps) {
        if (apps == null || apps.isEmpty() || getActivity() == null) {
            return;
        }
        // A non-empty value here acts as a switch; the actual package list is read in
        // removeIfListed.
        String packageAvoidString = FirebaseRemoteConfig.getInstance().getString("package_avoid_l1");
        // remove the apps that have the avoid list
        Iterator<AppInfo> iterator = apps.listIterator();
        // make loop to remove the avoided packages from apps
        while (iterator.hasNext()) {
            // get the app
            AppInfo app = iterator.next();
            String packageName = app.getAndroidPackage();
            if (StringHelper.getInstance().isNotEmpty(packageAvoidString)) {
                removeIfListed(iterator, packageName);
            }
            // remove our own app
            if ("com.ralrenia.miband5".equals(packageName)) {
                // Removing our own package is safe after removeIfListed, which never removes it,
                // so remove is never called twice on one element.
                iterator.remove();
            }
        }
    }

    private void setupViews() {
        if (binding == null) {
            return;
        }
        applyTopPadding();
        binding.tvTitle.setText(getString(R.string.str_apps_link));
        // The adapter is reused across view recreation; only releaseResources drops it.
        appsAdapter = (appsAdapter == null) ? new MoreAppAdapter() : appsAdapter;
        GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.rvApps.getContext(), 1);
        binding.rvApps.setLayoutManager(layoutManager);
        binding.rvApps.setAdapter(appsAdapter);
        bindListeners();
    }

    // load apps
    private void loadApps() {
        // show loading indicator
        setLoading(true);
        AppDataLoader.load(new ResultCallback<List<AppInfo>, Exception>() {
            @Override
            public void onSuccess(List<AppInfo> result) {
                // hide loading indicator
                setLoading(false);

                // check if the result is null
                if (result == null || result.isEmpty()) {
                    // exit
                    return;
                }
                // we will remove
                // 1. Ourself package
                // 2. Avoid package Listed in Remote Config
                removeAvoidedPackages(result);
                // The hash is taken after filtering, so a change in the avoid lists alone also
                // counts as a new list.
                latestListHash = ListHasher.getInstance()
                        .hashAppInfoList(result);
                // compare if the old and new list are same so we don't need to update the list
                if (latestListHash != shownListHash) {
                    // add to the list
                    if (viewModel != null) {
                        // clear the list
                        viewModel.clearApps();
                        // add the new list
                        viewModel.setApps(result);
                    }
                }
            }

            // Loading is hidden on failure too, so the indicator never stays on.
            @Override
            public void onError(Exception exception) {
                // hide loading indicator
                setLoading(false);
                // show the error
                showThrowable(exception);
            }
        });
    }

    /**
     * refreshConfig runs before loadApps.
     */
    private void onConfigFetched(Task result) {
        boolean fetchSuccess = result.isSuccessful();
        // if the fetch is successful then load the apps
        if (fetchSuccess) {
            // refresh the config
            WatchfaceApiConfig.getInstance()
                    .refreshConfig();
            // load the apps
            loadApps();
        } else {
            // show error
            showResult(result);
        }
    }

    // method to handle on app clicked
    private void onAppClicked(AppInfo item) {
        // item not null
        if (item == null) {
            return;
        }
        // open the app's store page
        String packageName = item.getAndroidPackage();
        openAppInStore(packageName);
    }

    // method to handle on apps loaded
    private void onAppsLoaded(List<AppInfo> apps) {
        // Runs before shownListHash is updated, so updateList compares against the previously
        // shown hash.
        updateList(apps);
        // get the apps hash list
        shownListHash = ListHasher.getInstance()
                .hashAppInfoList(apps);
    }

    /**
     * Removes the current element when its package name contains any listed entry as a substring.
     */
    private void removeIfListed(Iterator<AppInfo> iterator, final String packageName) {
        // check if the iterator is null or packageName is blank
        if (iterator == null || !StringHelper.getInstance().isNotEmpty(packageName)) {
            return;
        }

        String packageAvoidString = FirebaseRemoteConfig.getInstance().getString("list_app_of_package_avoid_ar_l1");

        if (StringHelper.getInstance().isNotEmpty(packageAvoidString)) {
            // Entries are separated by "::". For example, "a.b::c.d" gives {"a.b", "c.d"}.
            excludedPackages = null;
            if (packageAvoidString.contains("::")) {
                excludedPackages = packageAvoidString.split("::");
            }

            // Without a separator, the whole string is used as a single entry.
            if (excludedPackages == null || excludedPackages.length < 1) {
                excludedPackages = new String[1];
                excludedPackages[0] = packageAvoidString;
            }

            // get packageAvoidStrings
            for (String avoidedPackage : excludedPackages) {
                // Stop after one removal; calling remove again for the same element would throw
                // IllegalStateException.
                if (packageName.contains(avoidedPackage) && !"com.ralrenia.miband5".equals(packageName)) {
                    // remove the item once
                    iterator.remove();
                    break;
                }
            }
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
        binding.layoutContainer.setPadding(0, top, 0, 0);
    }

    // method to set the loading state
    private void setLoading(boolean show) {
        if (binding == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when
        // loading toggles.
        binding.progressBar.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A null adapter or a null current list leaves the display untouched.
     */
    private void updateList(List<AppInfo> apps) {
        // compare the old and new list
        // if the old and new list are same then exit
        // if the old and new list are different then update the list
        if (appsAdapter != null && appsAdapter.getCurrentList() != null) {
            // get the old list
            List<AppInfo> oldList = new ArrayList<>(appsAdapter.getCurrentList());
            // An empty adapter always takes the new list, whatever the hashes say.
            if (oldList.isEmpty()) {
                // set the list
                showApps(apps);
                return;
            }
            if (shownListHash == latestListHash) {
                // With matching hashes, an empty list or one of the same size is treated as
                // unchanged. Only the loading indicator is cleared.
                if (apps == null || apps.isEmpty() || apps.size() == oldList.size()) {
                    // hide loading indicator
                    setLoading(false);
                    return;
                }
            }
            // set the list
            showApps(apps);
        }
    }
}

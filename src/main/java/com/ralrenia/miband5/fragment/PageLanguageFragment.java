/*
 * Shows a two-column grid of languages read from a Firebase Remote Config value, and opens a
 * detail screen for the language the user taps. setupView starts a fetch-and-activate. On success,
 * WatchfaceApiConfig is refreshed and loadLanguages turns the comma-separated config string into
 * LanguageItem entries named through resolveLanguage, then submits them to the adapter built in
 * setupRecyclerView. A failed fetch goes to showResult and showException instead of loading. The
 * adapter is the state shared by view setup, loading and releaseResources, which drops it.
 */
package com.ralrenia.miband5.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import viewmodel.LanguageViewModel;

import app.adapter.PageLanguageAdapter;

import java.util.ArrayList;
import java.util.List;

import app.skin.AppLogger;
import app.skin.WatchfaceApiConfig;

import model.LanguageItem;

import databinding.FragmentPageBinding;

public class PageLanguageFragment extends BaseFragment<LanguageViewModel> {


    /**
     * Set in onCreateView and cleared in onDestroyView. setupRecyclerView and setLoading check it
     * for null, so a config callback that lands after the view is gone changes no views.
     */
    FragmentPageBinding binding;

    private PageLanguageAdapter adapter;

    /* =========================
     * Lifecycle
     * ========================= */

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentPageBinding.inflate(inflater, container, false);
        setupRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared before calling super, so the fragment no longer holds the destroyed view
        // hierarchy through the binding.
        binding = null;
        super.onDestroyView();
    }

    /* =========================
     * Setup
     * ========================= */

    @Override
    protected void setupView() {

        observeRemoteConfig();
    }

    @Override

    protected void observeData() {
        // Không dùng ViewModel cho page language
    }

    @Override
    protected void releaseResources() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<LanguageViewModel> getViewModelClass() {
        return LanguageViewModel.class;
    }

    /* =========================
     * Remote Config
     * ========================= */

    private void observeRemoteConfig() {

        // addOnCompleteListener also fires when the task fails, so a failed fetch reaches
        // showResult (through onRemoteConfigFetched) and also showException.
        FirebaseRemoteConfig.getInstance()
                .fetchAndActivate()
                .addOnCompleteListener(this::onRemoteConfigFetched)
                .addOnFailureListener(this::showException);
    }

    /* =========================
     * Data Loading
     * ========================= */

    private void onRemoteConfigFetched(Task result) {
        // The refresh runs before loadLanguages, so resolveLanguage reads the refreshed config.
        if (result.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadLanguages();
        } else {
            showResult(result);
        }
    }

    private void loadLanguages() {
        // Returns when the fragment is detached, because getString below needs a context. The
        // loading view is then left as it was.
        if (getContext() == null || getActivity() == null) return;
        setLoading(true);

        String raw = FirebaseRemoteConfig.getInstance()
                .getString("key_type_language_com_ralrenia_miband5");

        // Each comma-separated piece becomes one item, in config order and with duplicates kept.
        // Pieces are not trimmed, so "a, b" yields the codes "a" and " b".
        String[] codes = raw.split(",");

        final List<LanguageItem> items = new ArrayList<>();
        // The same localized default title is passed with every code to resolveLanguage, and its
        // result becomes the item's display name.
        String title = getString(R.string.str_default);
        for (String code : codes) {


            String nameLang = WatchfaceApiConfig.getInstance().resolveLanguage(title, code);
            LanguageItem item = new LanguageItem();
            item.setCode(code);
            item.setName(nameLang);
            items.add(item);
        }

        // Without an adapter, the built list is dropped and only the loading view is hidden.
        if (adapter != null) {
            adapter.submitList(items);
        }

        setLoading(false);
    }


    private void setupRecyclerView() {
        if (binding == null) return;

        // An existing adapter is reused, so a recreated view shows the same adapter instance until
        // releaseResources sets it to null.
        if (adapter == null) {
            adapter = new PageLanguageAdapter();
        }

        // dùng grid 2 cột
        GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.recyclerView.getContext(), 2);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        attachItemClickListener();
    }

    private void attachItemClickListener() {
        if (adapter != null)
            adapter.setListener(this::onLanguageClicked);
    }

    private void onLanguageClicked(LanguageItem item) {
        if (item == null) return;
        openLanguageDetail(item);
    }

    private void openLanguageDetail(LanguageItem item) {
        if (item == null) return;
        try {
            Bundle bundle = new Bundle();


            // The code and the resolved name are passed as navigation arguments under these two
            // keys.
            bundle.putString("keyTypeLanguage", item.getCode());
            bundle.putString("keyTitle", item.getName());

            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_homeFragment_to_detailLanguageFragment, bundle);

        } catch (IllegalArgumentException | IllegalStateException e) {
            // findNavController throws IllegalStateException when no NavController is found, and
            // navigate throws IllegalArgumentException when the action is not valid from the
            // current destination. In either case the user is told to reopen the app and the error
            // is logged, instead of the app crashing.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            AppLogger.getInstance().log("dm error:" + e);
        }
    }

    private void setLoading(boolean loading) {
        if (binding == null) return;

        // Uses INVISIBLE rather than GONE, so hiding the loading view keeps its place in the
        // layout.
        int v = loading ? View.VISIBLE : View.INVISIBLE;
        binding.loadingView.setVisibility(v);
    }

}

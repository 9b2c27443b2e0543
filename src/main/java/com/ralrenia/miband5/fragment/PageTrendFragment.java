/*
 * Shows a four-column grid of trending Slide items from the watchface API, and opens a download
 * screen for the slide the user taps. After the Remote Config fetch succeeds and
 * WatchfaceApiConfig is refreshed, loadTrends calls TrendingLoader with the built URL and hashes
 * the result into loadedSignature. A non-empty list whose hash differs from shownSignature
 * replaces the TrendViewModel contents. The ViewModel's LiveData then reaches onItemsChanged,
 * where updateItems chooses whether to submit the list, and its hash becomes shownSignature.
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
import com.ralrenia.miband5.data.TrendingLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.BackgroundImageAdapter;

import java.util.ArrayList;
import java.util.List;

import model.DownloadItem;

import album.Slide;

import app.skin.ListHasher;
import app.skin.DownloadItemMapper;
import app.skin.WatchfaceApiConfig;

import listener.ResultCallback;

import databinding.FragmentPageBinding;

import viewmodel.TrendViewModel;

public class PageTrendFragment extends BaseFragment<TrendViewModel> {


    FragmentPageBinding binding;

    private BackgroundImageAdapter adapter;
    /**
     * -2 against shownSignature's -1 keeps the two unequal until a list has actually been loaded
     * and shown.
     */
    private int loadedSignature = -2;
    /**
     * Hash of the last list delivered to onItemsChanged. The first fetch passes the comparison in
     * loadTrends unless its hash is -1.
     */
    private int shownSignature = -1;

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
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {

        observeRemoteConfig();
    }

    @Override
    protected void observeData() {
        // With no ViewModel, no observer is attached and loadTrends stores nothing, so nothing
        // appears.
        if (viewModel == null) return;

        viewModel
                .getItems()
                .observe(this, this::onItemsChanged);
    }

    @Override
    protected void releaseResources() {
        shownSignature = -1;
        // Back to the declared start values, so the next fetch is treated as new.
        loadedSignature = -2;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<TrendViewModel> getViewModelClass() {
        return TrendViewModel.class;
    }

    /* =========================
     * Remote Config
     * ========================= */

    private void observeRemoteConfig() {
        FirebaseRemoteConfig.getInstance()
                .fetchAndActivate()
                .addOnCompleteListener(this::onRemoteConfigFetched)
                .addOnFailureListener(this::showException);
    }

    private void onRemoteConfigFetched(Task result) {
        if (result.isSuccessful()) {
            // Refreshed first so buildApiUrl reads the values that were just activated.
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadTrends();
        } else {
            showResult(result);
        }
    }

    /* =========================
     * Data Loading
     * ========================= */

    private void loadTrends() {
        // Cleared in either callback.
        setLoading(true);

        final String url = WatchfaceApiConfig.getInstance()
                .buildApiUrl();

        TrendingLoader.load(url, new ResultCallback<List<Slide>, Exception>() {
            @Override
            public void onError(Exception error) {
                showThrowable(error);
                setLoading(false);
            }

            @Override
            public void onSuccess(List<Slide> data) {
                // Hidden before the checks, so a null or empty result leaves the grid as it was.
                setLoading(false);

                // Taken before the emptiness check, so loadedSignature reflects every successful
                // fetch, including an empty one, even when the ViewModel is left unchanged.
                loadedSignature = ListHasher.getInstance().hashSlideList(data);

                // kiểm tra chỉ update item nếu có item
                if (data != null && !data.isEmpty()) {

                    loadedSignature = ListHasher.getInstance().hashSlideList(data);

                    // nếu khác dữ liệu thì update
                    if (loadedSignature != shownSignature) {

                        // chỉ update khi có dữ liệu mới khác dữ liệu cũ
                        if (viewModel != null) {
                            // Only runs when the hashes differ, for example shown H1 and fetched
                            // H2. An unchanged fetch skips the ViewModel entirely.
                            viewModel.clear();
                            viewModel.setItems(data);
                        }
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        if (binding == null) return;

        if (adapter == null) {
            adapter = new BackgroundImageAdapter();
        }

        // Four columns, built from the RecyclerView's context.
        final GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.recyclerView.getContext(), 4);

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(layoutManager);

        attachItemClickListener();
    }

    private void attachItemClickListener() {
        if (adapter != null) {
            adapter.setListener(this::onTrendClicked);
        }
    }

    private void onTrendClicked(Slide trend) {
        if (trend != null) {
            openDownload(trend);
        }
    }

    private void onItemsChanged(List<Slide> items) {
        // updateItems is called before the hash is stored, so it compares the previous list's hash
        // with loadedSignature.
        updateItems(items);
        shownSignature = ListHasher.getInstance().hashSlideList(items);
    }

    private void openDownload(Slide trend) {
        // Nothing happens unless the host is MainActivity. The item is selected before
        // navigating.
        if (trend != null && getActivity() instanceof MainActivity) {
            DownloadItem downloadItem = DownloadItemMapper.getInstance().fromSlide(trend);
            ((MainActivity) getActivity()).selectDownloadItem(downloadItem);
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_homeFragment_to_downloadAndOpenAppFragment);
        }
    }

    private void setLoading(boolean loading) {
        if (binding == null) return;

        int v = loading ? View.VISIBLE : View.INVISIBLE;
        binding.loadingView.setVisibility(v);
    }

    private void updateItems(List<Slide> items) {
        // No adapter means nothing is submitted, yet the hash is still recorded afterwards.
        if (adapter == null || adapter.getCurrentList() == null) {
            return;
        }

        final List<Slide> oldItems = new ArrayList<>(adapter.getCurrentList());

        if (oldItems.isEmpty()) {
            // 1. Lần đầu load
            showItems(items);
            return;
        }

        // Equal signatures mean no new fetch produced this list. Then a null, empty or same-size
        // list is skipped: 12 shown and 12 delivered is ignored, while 16 delivered is shown.
        if (shownSignature == loadedSignature) {
            // 2. Data giống nhau  bỏ qua
            // 3. Data mới item rỗng  bỏ qua
            if (items == null || items.isEmpty() || items.size() == oldItems.size()) {
                setLoading(false);
                return;
            }
        }

        // 4. Data mới  update
        showItems(items);
    }

    private void showItems(List<Slide> items) {

        // nếu không có dữ liệu thì hiển thị thanh loading
        final boolean isLoading = items == null;

        // Null keeps the loading view visible. Any non-null list, even an empty one, is submitted
        // and hides it.
        if (!isLoading) {
            if (adapter != null) {
                adapter.submitList(items);
            }
        }

        setLoading(isLoading);
    }


}

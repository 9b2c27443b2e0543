/*
 * Shows a four-column grid of Picture items fetched from the watchface API, and opens a download
 * screen for the picture the user taps. After Remote Config is fetched and WatchfaceApiConfig
 * refreshed, loadNewItems calls HomeLoader with the built URL. It stamps each picture with its
 * index and a fixed album key, hashes the list into loadedSignature, and pushes it into
 * NewItemsViewModel only when that hash differs from shownSignature. The ViewModel's LiveData for
 * the same key drives onItemsChanged. That method decides in updateItems whether to submit the
 * list to the adapter, then records the hash as shownSignature. The network callback and the
 * observer share only these two signature fields.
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
import com.ralrenia.miband5.data.HomeLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.OriginalImageAdapter;

import java.util.ArrayList;
import java.util.List;

import model.NewItemsResult;

import album.Picture;

import app.skin.ListHasher;
import app.skin.DownloadItemMapper;
import app.skin.WatchfaceApiConfig;

import listener.ResultCallback;

import databinding.FragmentPageBinding;

import viewmodel.NewItemsViewModel;

import model.DownloadItem;

public class PageNewFragment extends BaseFragment<NewItemsViewModel> {


    FragmentPageBinding binding;

    private OriginalImageAdapter adapter;
    /**
     * The different start values (-2 and -1) keep shownSignature == loadedSignature false in
     * updateItems until a fetched list has been hashed and shown.
     */
    private int loadedSignature = -2;
    /**
     * Hash of the list last delivered to onItemsChanged. Because it starts at -1, the first
     * fetched list reaches the ViewModel unless its hash happens to be -1.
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
        // Without a ViewModel, no observer is registered and loadNewItems also skips storing, so
        // nothing is ever shown.
        if (viewModel == null) return;

        // This key must match the one used by setAlbumId and clear in loadNewItems.
        viewModel
                .getItems("113com.ralrenia.miband5")
                .observe(this, this::onItemsChanged);
    }

    @Override
    protected void releaseResources() {
        // Restores the declared start values, so a later load is compared as if nothing had been
        // shown.
        shownSignature = -1;
        loadedSignature = -2;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<NewItemsViewModel> getViewModelClass() {
        return NewItemsViewModel.class;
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
            // The refresh runs first so that buildApiUrl reads the values that were just
            // activated.
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadNewItems();
        } else {
            showResult(result);
        }
    }

    /* =========================
     * Data Loading
     * ========================= */

    private void loadNewItems() {
        // Stays visible until onSuccess or onError hides it.
        setLoading(true);

        final String url = WatchfaceApiConfig.getInstance()
                .buildApiUrl();

        HomeLoader.load(url, new ResultCallback<NewItemsResult, Exception>() {
            @Override
            public void onError(Exception error) {
                showThrowable(error);
                setLoading(false);
            }

            @Override
            public void onSuccess(NewItemsResult result) {
                // Hidden before the checks, so a null or empty result leaves both the grid and the
                // ViewModel as they were.
                setLoading(false);
                // kiểm tra chỉ update item nếu có item
                if (result != null && result.getItems() != null && !result.getItems().isEmpty()) {
                    // Copies the list but not the Picture objects, so the stamping below changes
                    // the same objects the result holds.
                    final List<Picture> data = new ArrayList<>(result.getItems());

                    // gán vị trí và key cho từng item
                    for (int i = 0; i < data.size(); i++) {
                        final Picture item = data.get(i);
                        // The position is the index in fetched order: the third picture gets 2.
                        item.setPosition(i);

                        item.setAlbumId("113com.ralrenia.miband5");
                    }

                    // Hashed after stamping, so the hash covers the list exactly as it will be
                    // stored.
                    loadedSignature = ListHasher.getInstance().hashPictureList(data);

                    // nếu khác dữ liệu thì update
                    if (loadedSignature != shownSignature) {

                        // chỉ update khi có dữ liệu mới khác dữ liệu cũ
                        if (viewModel != null) {
                            // Reached only when the hashes differ, for example shownSignature H1
                            // and a fetch that hashes to H2. A refetch that hashes to H1 skips
                            // clear and setItems, so the observer gets nothing from this load.
                            viewModel.clear("113com.ralrenia.miband5");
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
            adapter = new OriginalImageAdapter();
        }

        // Four columns; the wrapper is built with the RecyclerView's own context.
        final GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.recyclerView.getContext(), 4);


        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        attachItemClickListener();
    }

    private void attachItemClickListener() {
        if (adapter != null) {
            adapter.setListener(this::onItemClicked);
        }
    }

    private void onItemClicked(Picture item) {
        if (item != null) {
            openDownload(item);
        }
    }

    private void onItemsChanged(List<Picture> items) {
        // updateItems runs before shownSignature is reassigned. Inside it, shownSignature still
        // holds the previous list's hash for comparison with loadedSignature.
        updateItems(items);
        shownSignature = ListHasher.getInstance().hashPictureList(items);
    }

    private void openDownload(Picture item) {

        // Nothing happens unless the host is MainActivity. The item is selected before
        // navigating.
        if (item != null && getActivity() instanceof MainActivity) {
            DownloadItem downloadItem = DownloadItemMapper.getInstance().fromPicture(item);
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

    private void updateItems(List<Picture> items) {
        // Without an adapter nothing is submitted and the loading view keeps its state.
        // onItemsChanged still records the new hash.
        if (adapter == null || adapter.getCurrentList() == null) {
            return;
        }

        // A snapshot of what the adapter shows now, used only for its emptiness and its size.
        final List<Picture> oldItems = new ArrayList<>(adapter.getCurrentList());

        if (oldItems.isEmpty()) {
            // 1. Lần đầu load
            showItems(items);
            return;
        }

        // Equal signatures mean the previously shown list already hashes the same as the last
        // fetch, so this delivery brings nothing new from the network. In that case a null, empty
        // or same-size list is skipped. With 20 items shown, a delivery of 20 is skipped, while a
        // delivery of 25 falls through to showItems.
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

    private void showItems(List<Picture> items) {

        // nếu không có dữ liệu thì hiển thị thanh loading
        final boolean isLoading = items == null;

        // A null list keeps the loading view visible. An empty list is still submitted and hides
        // the loading view.
        if (!isLoading) {
            if (adapter != null) {
                adapter.submitList(items);
            }
        }

        setLoading(isLoading);
    }
}

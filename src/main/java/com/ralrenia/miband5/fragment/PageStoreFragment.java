/*
 * Shows a two-column grid of albums from the watchface API, and opens an album detail screen for
 * the one the user taps. Once Remote Config is fetched and WatchfaceApiConfig refreshed,
 * loadAlbums calls AllAlbumsLoader with the built URL. It hashes the result into loadedSignature
 * and, for a non-empty list whose hash differs from shownSignature, replaces the AlbumsViewModel
 * contents. The ViewModel's LiveData drives onItemsChanged, which uses updateItems to decide
 * whether the adapter gets the new list, then stores its hash as shownSignature. The network
 * callback and the observer coordinate only through these two fields.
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
import com.ralrenia.miband5.data.AllAlbumsLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.PageStoreAdapter;

import java.util.ArrayList;
import java.util.List;

import app.skin.AppLogger;
import app.skin.ListHasher;
import app.skin.WatchfaceApiConfig;

import album.Album;

import listener.ResultCallback;

import databinding.FragmentPageBinding;

import viewmodel.AlbumsViewModel;

public class PageStoreFragment extends BaseFragment<AlbumsViewModel> {


    /* =========================
     * ViewBinding
     * ========================= */

    FragmentPageBinding binding;

    private PageStoreAdapter adapter;
    /**
     * Starts at -2, while shownSignature starts at -1. The equality test in updateItems therefore
     * stays false until a fetched list has been hashed and shown.
     */
    private int loadedSignature = -2;
    /**
     * Hash of the list last delivered to onItemsChanged. Starting at -1, it lets the first fetched
     * list through unless that list hashes to -1.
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

    /* =========================
     * Setup
     * ========================= */

    @Override
    protected void setupView() {

        observeRemoteConfig();
    }

    @Override
    protected void observeData() {
        // Without a ViewModel there is no observer, and loadAlbums skips storing, so the grid
        // stays empty.
        if (viewModel == null) return;

        viewModel
                .getItems()
                .observe(this, this::onItemsChanged);
    }

    @Override
    protected void releaseResources() {
        // Returns both signatures to their declared start values, so the next load counts as new.
        shownSignature = -1;
        loadedSignature = -2;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<AlbumsViewModel> getViewModelClass() {
        return AlbumsViewModel.class;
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


    /* =========================
     * Data Loading
     * ========================= */

    private void onRemoteConfigFetched(Task result) {
        if (result.isSuccessful()) {
            // The refresh runs before loadAlbums, so buildApiUrl uses the newly activated values.
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadAlbums();
        } else {
            showResult(result);
        }
    }

    private void loadAlbums() {
        // Hidden again by whichever callback, onSuccess or onError, runs.
        setLoading(true);

        final String url = WatchfaceApiConfig.getInstance()
                .buildApiUrl();

        AllAlbumsLoader.load(url, new ResultCallback<List<Album>, Exception>() {
            @Override
            public void onError(Exception error) {
                showThrowable(error);
                setLoading(false);
            }

            @Override
            public void onSuccess(List<Album> albums) {
                // Hidden first, so a null or empty result only clears the loading view and leaves
                // the grid as it was.
                setLoading(false);
                // Taken before the emptiness check, so loadedSignature follows every successful
                // fetch, including an empty one, while the ViewModel keeps its previous albums.
                loadedSignature = ListHasher.getInstance().hashAlbumList(albums);

                // kiểm tra chỉ update item nếu có item
                if (albums != null && !albums.isEmpty()) {

                    loadedSignature = ListHasher.getInstance().hashAlbumList(albums);

                    // nếu khác dữ liệu thì update
                    if (loadedSignature != shownSignature) {

                        // chỉ update khi có dữ liệu mới khác dữ liệu cũ
                        if (viewModel != null) {
                            // Reached only when the hashes differ, for example shownSignature H1
                            // and fetched H2. A refetch that hashes to H1 leaves the ViewModel
                            // untouched, so the observer is not triggered from here.
                            viewModel.clear();
                            viewModel.setItems(albums);
                        }
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        if (binding == null) return;

        if (adapter == null) {
            adapter = new PageStoreAdapter();
        }

        // Two columns for album cards.
        final GridLayoutManagerWrapper layoutManager =
                new GridLayoutManagerWrapper(binding.recyclerView.getContext(), 2);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        attachItemClickListener();
    }

    private void attachItemClickListener() {
        if (adapter != null) {
            adapter.setListener(this::onAlbumClicked);
        }
    }

    private void onAlbumClicked(Album album) {
        if (album != null) {
            openAlbumDetail(album);
        }
    }

    private void onItemsChanged(List<Album> items) {
        // Runs after updateItems, so that method still sees the previous hash in shownSignature.
        updateItems(items);
        shownSignature = ListHasher.getInstance().hashAlbumList(items);
    }

    private void openAlbumDetail(Album album) {
        if (album == null) return;
        try {
            Bundle bundle = new Bundle();
            // Passes the album id, title and image count as navigation arguments under these three
            // keys.
            bundle.putString("idAlbum", album.getAlbumId());
            bundle.putString("titleAlbum", album.getTitle());
            bundle.putInt("countAlbum", album.getTotalImages());

            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_homeFragment_to_detailAlbumFragment, bundle);

        } catch (IllegalArgumentException | IllegalStateException e) {
            // These exceptions come from findNavController finding no controller, or from navigate
            // rejecting the action at the current destination. The user is asked to reopen the app
            // and the error is logged instead of crashing.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            AppLogger.getInstance().log("dm error:" + e);
        }
    }

    private void setLoading(boolean loading) {
        if (binding == null) return;

        int v = loading ? View.VISIBLE : View.INVISIBLE;
        binding.loadingView.setVisibility(v);
    }

    private void updateItems(List<Album> items) {
        // Without an adapter nothing is submitted, though onItemsChanged still records the hash.
        if (adapter == null || adapter.getCurrentList() == null) {
            return;
        }

        // Copied only to test emptiness and size against the delivered list.
        final List<Album> oldItems = new ArrayList<>(adapter.getCurrentList());

        if (oldItems.isEmpty()) {
            // 1. Lần đầu load
            showItems(items);
            return;
        }

        // Equal signatures mean this delivery is not the result of a new fetch. A null, empty or
        // same-size list is then ignored: 8 shown and 8 delivered is skipped, while 10 delivered
        // is shown.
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

    private void showItems(List<Album> items) {

        // nếu không có dữ liệu thì hiển thị thanh loading
        final boolean isLoading = items == null;

        // A null list keeps the loading view visible. An empty list is submitted and the loading
        // view is hidden.
        if (!isLoading) {
            if (adapter != null) {
                adapter.submitList(items);
            }
        }

        setLoading(isLoading);
    }

}

/*
 * Shows the photos of one album reached through the language screens, laid out like the plain
 * album detail screen but loaded through TagAlbumLoader. onCreateView inflates the binding, reads
 * the arguments and wires a four-column photo grid and a horizontal page strip. The base class
 * then calls setupView, which requests the current page from the ViewModel and starts a
 * remote-config fetch; a successful fetch refreshes the API config and loads the page. Responses
 * are tagged and stored in the ViewModel, and LiveData observers show them. Tapping a photo hands
 * a DownloadItem to MainActivity and navigates to the language download screen, and tapping a page
 * empties the grid and reloads.
 */
package com.ralrenia.miband5.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.TagAlbumLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.ImageAdapter;
import app.adapter.NumberPageAdapter;
import album.Photo;
import model.AlbumResponse;
import listener.ResultCallback;
import databinding.FragmentAlbumBinding;
import model.AlbumRequest;
import model.DownloadItem;
import model.NumberPage;
import app.skin.ClickListener;
import app.skin.DownloadItemMapper;
import app.skin.WatchfaceApiConfig;
import viewmodel.AlbumViewModel;

public class DetailAlbumOfLanguageFragment extends BaseFragment<AlbumViewModel> {
    /**
     * Selected page, 0-based; sent with each request and compared against each button's index.
     */
    private int currentPage = 0;
    /**
     * Page button count, starting at 200 and replaced once the first page's response arrives.
     */
    private int pageCount = 200;
    /**
     * Item count from the "countAlbum" argument; setupView keeps it at 1 or more, and buildPages
     * divides it by the page size.
     */
    private int albumCount = 1;
    private String albumId;
    private String albumTitle;
    /**
     * Current page buttons, replaced by buildPages, changed in place by markSelectedPage and set
     * to null on release.
     */
    private List<NumberPage> pages = new ArrayList<>();
    private ImageAdapter albumAdapter;
    private NumberPageAdapter pageAdapter;
    /**
     * Only set while a view exists, from onCreateView to onDestroyView; the view helpers return
     * early when it is null.
     */
    FragmentAlbumBinding binding;

    private void observeNetwork() {
        // Each call starts a new fetch. On failure both onNetworkChanged (via the complete
        // listener) and showException are called.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(this::onNetworkChanged)
                .addOnFailureListener(this::showException);
    }

    private void openDownloadScreen(Photo data) {
        if (data == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        // The activity receives the mapped item first, and navigation happens afterwards.
        DownloadItem downloadItem = DownloadItemMapper.getInstance().toDownloadItem(data);
        ((MainActivity) getActivity()).selectDownloadItem(downloadItem);
        NavHostFragment.findNavController(this).navigate(R.id.action_detailAlbumOfLanguageFragment_to_downloadAndOpenAppOfLanguageFragment);
    }

    private void applyTopPadding() {
        if (getActivity() == null) {
            return;
        }
        if (binding == null) {
            return;
        }
        // Uses the status bar height as the header's top padding.
        int top = ((MainActivity) getActivity()).getStatusBarHeight();
        binding.layoutHeader.setPadding(0, top, 0, 0);
    }

    private void loadAlbums() {
        // The spinner is turned off again in both callbacks.
        setLoading(true);
        // The page asked for now; its answer is filed under it even if another page is picked
        // before it arrives.
        final int requestedPage = currentPage;
        // The request carries the API URL from WatchfaceApiConfig, the album id and the current
        // page.
        TagAlbumLoader.load(WatchfaceApiConfig.getInstance().buildApiUrl(), albumId, currentPage, new ResultCallback<AlbumResponse, Exception>() {
            @Override
            public void onError(Exception throwable) {
                setLoading(false);
                showThrowable(throwable);
            }

            @Override
            public void onSuccess(AlbumResponse data) {
                setLoading(false);
                if (data == null) {
                    return;
                }
                // Even without photos, the page strip is rebuilt from the response's page size.
                if (data.getPhotos() != null) {
                    bindAlbumData(data.getPhotos(), requestedPage);
                }
                buildPages(data.getPageSize());
            }
        });
    }

    private void setLoading(boolean loading) {
        if (binding == null) {
            return;
        }
        binding.progressLoading.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateAlbumList(List<Photo> catalogData) {
        // Nothing happens, and the spinner keeps its state, when there is no adapter or no current
        // list.
        if (albumAdapter != null && albumAdapter.getCurrentList() != null) {
            List<Photo> oldList = new ArrayList<>(this.albumAdapter.getCurrentList());
            if (oldList.isEmpty()) {
                showAlbums(catalogData);
                return;
            }
            // A list of the same Photo objects as the one shown counts as unchanged and is not
            // bound again.
            if (catalogData != null && !catalogData.isEmpty() && !catalogData.equals(oldList)) {
                showAlbums(catalogData);
                return;
            }
            // Reached when the incoming list matches the shown one or is empty; only the spinner
            // changes.
            setLoading(false);
        }
    }

    private void markSelectedPage(NumberPage data) {
        if (data == null) {
            return;
        }
        if (pages == null || pages.isEmpty()) {
            return;
        }
        // Afterwards at most one button, the one with the tapped index, is selected.
        for (NumberPage page : pages) {
            page.setSelected(false);
            if (data.getIndex() == page.getIndex()) {
                page.setSelected(true);
            }
        }

        if (albumAdapter != null) {
            // Emptying the grid makes the next photo list count as new in updateAlbumList.
            albumAdapter.submitList(new ArrayList<>());
        }
    }

    private void setupListeners() {
        if (albumAdapter != null) {
            albumAdapter.setClickListener(this::onAlbumClicked);
        }
        if (binding == null) {
            return;
        }
        binding.btnBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (getActivity() != null) {
                    // Back is delegated to the activity's own back handling.
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void setupPageListener() {
        if (pageAdapter != null) {
            pageAdapter.setListener(this::onPageClicked);
        }
    }

    private void showAlbums(List<Photo> data) {
        // If data is null the spinner stays on.
        boolean loading = true;
        if (data != null) {
            loading = false;
            if (albumAdapter != null) {
                albumAdapter.submitList(data);
            }
        }
        setLoading(loading);
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Bundle defaults apply to missing keys: null strings and 0 for the count, later
            // raised to 1.
            albumId = getArguments().getString("idAlbum");
            albumTitle = getArguments().getString("titleAlbum");
            albumCount = getArguments().getInt("countAlbum");
        } else {
            albumTitle = "";
            albumId = "";
        }
    }

    private void bindAlbumData(List<Photo> catalogData, int page) {
        if (catalogData == null || catalogData.isEmpty()) {
            return;
        }
        for (int i = 0; i < catalogData.size(); i++) {
            Photo photo = catalogData.get(i);
            // Position is the 0-based index within this response. Page is the page that was
            // asked for.
            photo.setPosition(i);
            photo.setPageIndex(page);
        }
        // One clearPage call covers the whole list, keyed by the first photo's album id.
        Photo photo = catalogData.get(0);
        if (viewModel != null) {
            if (photo != null) {
                // The page's kept photos are dropped before the new ones are saved.
                viewModel.clearPage(photo.getAlbumId(), page);
            }
            viewModel.setPhotos(catalogData);
        }
    }

    private void buildPages(int total) {
        // The page count is only derived from the response to the first page.
        if (currentPage == 0) {
            // For example, 101 items at 25 per page gives 4.04, which rounds up to 5. 10 items at
            // 25 per page gives 0.4, which is not above 1, so there is 1 page.
            final float pageRead = (float) albumCount / (float) total;
            if (pageRead > 1) {
                pageCount = (int) Math.ceil(pageRead);
            } else {
                pageCount = 1;
            }
        }

        List<NumberPage> newPages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            NumberPage page = new NumberPage();
            page.setIndex(i);
            page.setSelected(this.currentPage == i);
            // Index 2 is titled "page 3", and only the index equal to currentPage starts selected.
            page.setTitle(String.format(Locale.getDefault(), "page %s", i + 1));
            newPages.add(page);
        }
        // Keeping this list lets later taps mark the same objects the ViewModel holds.
        pages = newPages;
        if (viewModel != null) {
            viewModel.setPages(newPages);
        }
    }

    private void setupViews() {
        if (binding == null) {
            return;
        }
        readArguments();
        applyTopPadding();
        // The adapters outlive the view because they are fields released only in onDestroy.
        if (albumAdapter == null) {
            albumAdapter = new ImageAdapter();
        }
        GridLayoutManagerWrapper gridLayoutManager = new GridLayoutManagerWrapper(binding.rcvPhoto.getContext(), 4);
        binding.rcvPhoto.setLayoutManager(gridLayoutManager);
        binding.rcvPhoto.setAdapter(albumAdapter);
        if (pageAdapter == null) {
            pageAdapter = new NumberPageAdapter();
        }
        // The page buttons sit in one horizontal row.
        binding.rcvPage.setLayoutManager(new GridLayoutManagerWrapper(binding.rcvPage.getContext(), 1, RecyclerView.HORIZONTAL, false));
        binding.rcvPage.setAdapter(pageAdapter);
        setupListeners();
        setupPageListener();
    }

    private void onNetworkChanged(Task result) {
        // A successful fetch refreshes the API config and then loads the page; a failed one goes
        // to showResult.
        if (result.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadAlbums();
        } else {
            showResult(result);
        }
    }

    private void onAlbumClicked(Photo data) {
        if (data == null) {
            return;
        }
        openDownloadScreen(data);
    }

    private void onPageClicked(NumberPage data) {
        if (data == null) {
            return;
        }
        if (pages == null) {
            return;
        }
        // Updated first, so both the ViewModel request and the load after the fetch use the tapped
        // page.
        currentPage = data.getIndex();
        markSelectedPage(data);
        observeNetwork();
        if (viewModel != null) {
            // Re-publishes the list that was just changed in place, so the strip redraws with the
            // new selection.
            viewModel.setPages(pages);
            AlbumRequest request = new AlbumRequest();
            request.setAlbumId(albumId);
            request.setPage(currentPage);
            viewModel.loadAlbum(request);
        }
    }

    private void onTrackListChanged(List<NumberPage> data) {
        // Null or empty page lists are not sent to the adapter.
        if (data != null && !data.isEmpty()) {
            if (pageAdapter != null) {
                pageAdapter.submitList(data);
            }
        }
        if (binding == null) {
            return;
        }
        // Fewer than two pages hides the strip entirely.
        binding.rcvPage.setVisibility(data != null && data.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void onAlbumListChanged(List<Photo> data) {
        // Only non-empty photo lists reach the grid.
        if (data != null && !data.isEmpty()) {
            updateAlbumList(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews runs here, before the base onViewCreated, so setupView and the observers find
        // the adapters ready.
        binding = FragmentAlbumBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Late loader callbacks then find a null binding and skip their view updates.
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {
        if (binding == null) {
            return;
        }
        // A count of 0 or less becomes 1 before the first response reaches buildPages.
        albumCount = albumCount <= 0 ? 1 : albumCount;
        if (viewModel != null) {
            AlbumRequest request = new AlbumRequest();
            request.setAlbumId(albumId);
            request.setPage(currentPage);
            viewModel.loadAlbum(request);
        }
        // The title is set after both loads have been started.
        observeNetwork();
        binding.tvTitle.setText(albumTitle);
    }

    @Override
    protected void releaseResources() {
        if (albumAdapter != null) {
            albumAdapter.release();
            albumAdapter = null;
        }
        if (pageAdapter != null) {
            pageAdapter.release();
            pageAdapter = null;
        }
        // With pages null, later page taps stop early.
        if (pages != null) {
            pages.clear();
            pages = null;
        }
    }

    @Override
    protected Class<AlbumViewModel> getViewModelClass() {
        return AlbumViewModel.class;
    }

    private void observeAlbumList() {
        if (viewModel != null) {
            // Observers are tied to the view's lifecycle, so each new view replaces the old ones.
            viewModel.getPhotos().observe(getViewLifecycleOwner(), this::onAlbumListChanged);
        }
    }

    @Override
    protected void observeData() {
        if (viewModel != null) {
            observeAlbumList();
            // Both observers are bound to the view lifecycle owner, so they stop when the view is
            // destroyed.
            viewModel.getPages().observe(getViewLifecycleOwner(), this::onTrackListChanged);
        }
    }
}

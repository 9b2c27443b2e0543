/*
 * Shows the user's bookmarks in a four-column grid fed only by the BookmarksViewModel LiveData,
 * and opens a download screen for the bookmark the user taps. No network or Remote Config work
 * happens here, so setupView is empty and the loading view is hidden once at setup. Each delivery
 * to onItemsChanged hashes the list into loadedSignature. showItems submits the list only when
 * that hash differs from shownSignature, then records it. The empty-state text is shown only for a
 * null or empty list.
 */
package com.ralrenia.miband5.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.ThumbImageAdapter;

import java.util.List;

import app.skin.ListHasher;
import app.skin.DownloadItemMapper;

import album.Bookmark;

import model.DownloadItem;

import databinding.FragmentPageBinding;

import viewmodel.BookmarksViewModel;

public class PageYoursFragment extends BaseFragment<BookmarksViewModel> {


    /* =========================
     * ViewBinding
     * ========================= */

    FragmentPageBinding binding;

    /* =========================
     * UI
     * ========================= */

    private ThumbImageAdapter adapter;

    /* =========================
     * Internal state
     * ========================= */

    private int loadedSignature = -2;
    /**
     * Hash last handled by showItems. Starting at -1 against loadedSignature's -2, it lets the
     * first non-null delivery through unless that list hashes to -1.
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
    }

    @Override
    protected void observeData() {
        if (viewModel == null) {
            return;
        }

        viewModel.getItems()
                .observe(this, this::onItemsChanged);
    }

    @Override
    protected void releaseResources() {
        loadedSignature = -2;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<BookmarksViewModel> getViewModelClass() {
        return BookmarksViewModel.class;
    }

    /* =========================
     * RecyclerView
     * ========================= */

    private void setupRecyclerView() {
        if (binding == null) return;

        // The empty-state text is set once here; later updates only toggle its visibility.
        binding.emptyTextView.setText(getString(R.string.str_bookmark_the_images_vvv));
        if (adapter == null) {
            adapter = new ThumbImageAdapter();
        }

        final GridLayoutManager wrapper = new GridLayoutManagerWrapper(binding.recyclerView.getContext(), 4);
        // Every position spans one column, so each bookmark fills one of the four cells in a row.
        wrapper.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        binding.recyclerView.setLayoutManager(wrapper);
        binding.recyclerView.setAdapter(adapter);

        attachItemClickListener();
        // Hidden once here because this page never loads anything itself.
        binding.loadingView.setVisibility(View.INVISIBLE);
    }

    private void attachItemClickListener() {
        if (adapter != null)
            adapter.setListener(this::onBookmarkClicked);
    }

    /* =========================
     * Business Logic
     * ========================= */

    private void onBookmarkClicked(Bookmark bookmark) {
        if (bookmark != null)
            openDownload(bookmark);
    }

    private void onItemsChanged(List<Bookmark> items) {
        // Hashed before showItems so that method can compare it with shownSignature.
        loadedSignature = ListHasher.getInstance().hashBookmarkList(items);

        showItems(items);

        // Passing true hides the empty text. Three bookmarks pass true and hide it; a null or
        // empty list passes false and shows it.
        final boolean isEmpty = items == null || items.isEmpty();
        setEmptyVisible(!isEmpty);
    }

    /* =========================
     * UI Updates
     * ========================= */

    private void showItems(List<Bookmark> items) {
        // A null list changes neither the adapter nor shownSignature.
        if (items == null)
            return;

        // An unchanged hash skips submitList; shownSignature advances even with no adapter.
        if (shownSignature != loadedSignature) {
            if (adapter != null) {
                adapter.submitList(items);
            }
            shownSignature = loadedSignature;
        }
    }

    private void openDownload(Bookmark bookmark) {
        // Nothing happens unless the host is MainActivity. The item is selected before
        // navigating.
        if (bookmark != null && getActivity() instanceof MainActivity) {
            DownloadItem downloadItem = DownloadItemMapper.getInstance().fromBookmark(bookmark);
            ((MainActivity) getActivity()).selectDownloadItem(downloadItem);

            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_homeFragment_to_downloadAndOpenAppFragment);
        }

    }

    private void setEmptyVisible(boolean visible) {
        if (binding == null) return;

        // true maps to INVISIBLE and false to VISIBLE, keeping the text's layout space in both
        // cases.
        binding.emptyTextView.setVisibility(
                visible
                        ? View.INVISIBLE
                        : View.VISIBLE
        );
    }
}

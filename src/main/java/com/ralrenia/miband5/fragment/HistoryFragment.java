/*
 * Shows the viewing history as a four-column image grid, with an empty-state message and a
 * delete-all action. View creation binds the layout and wires the adapter, the back button and the
 * delete confirmation. observeData subscribes to the view model's history LiveData, and each
 * emission replaces the adapter list and switches between the delete button and the empty text.
 * Tapping an entry maps it to a DownloadItem, hands it to MainActivity and navigates to the
 * download screen. Because the observer is tied to the fragment rather than its view, UI updates
 * check the binding first.
 */
package com.ralrenia.miband5.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.ImageListAdapter;

import databinding.HistoryBinding;

import model.DownloadItem;

import album.HistoryEntry;

import app.skin.ClickListener;
import app.skin.DownloadItemMapper;

import viewmodel.HistoryViewModel;

import java.util.List;

public class HistoryFragment extends BaseFragment<HistoryViewModel> {

    /**
     * Non-null only while the view exists.
     */
    HistoryBinding binding;
    private ImageListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        binding = HistoryBinding.inflate(layoutInflater, viewGroup, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {
    }

    @Override
    protected void releaseResources() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<HistoryViewModel> getViewModelClass() {
        return HistoryViewModel.class;
    }

    @Override
    protected void observeData() {
        // viewModel comes from BaseFragment; without it, no history is observed and the grid stays
        // empty.
        if (viewModel == null) {
            return;
        }

        // The fragment itself is the lifecycle owner, not its view, so emissions can arrive while
        // binding is null; showHistory and updateEmptyState check for that.
        viewModel.getHistory().observe(this, this::showHistory);
    }

    private void setupListeners() {
        if (adapter != null) {
            adapter.setClickListener(this::onItemSelected);
        }

        if (binding == null) {
            return;
        }

        binding.btnBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void setupDeleteButton() {
        if (binding == null) {
            return;
        }

        binding.btnDelete.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Labels and slots are crossed: the positive slot is labelled "no" and calls
                // onNoClick, while the negative slot is labelled "yes" and clears the history.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.str_do_you_want_delete_all_history));
                builder.setPositiveButton(getString(R.string.str_no),
                        (dialog, which) -> onNoClick(dialog, which));
                builder.setNegativeButton(getString(R.string.str_yes),
                        (dialog, which) -> onYesClick(dialog, which));

                builder.show();
            }

            private void onYesClick(DialogInterface dialog, int which) {
                // The grid changes only through showHistory, so it updates only when the observed
                // history emits again after clearing.
                if (viewModel != null) {
                    viewModel.clearAll();
                }
            }

            private void onNoClick(DialogInterface dialog, int which) {
                // Dismissal is skipped once the activity is finishing or destroyed; AlertDialog
                // buttons also dismiss the dialog on their own after the click.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                // User cancelled the dialog
                dialog.dismiss();
            }
        });
    }

    private void initViews() {
        if (binding == null) {
            return;
        }

        applyTopPadding();

        binding.tvTitle.setText(getString(R.string.str_history));

        binding.tvEmpty.setText(getString(R.string.str_seen_the_images_vvv));

        // The delete button starts visible, and the first history emission hides it if the list is
        // empty.
        binding.btnDelete.setVisibility(View.VISIBLE);

        adapter = adapter == null ? new ImageListAdapter() : adapter;
        // Four columns, and the lookup gives every item one cell, so 10 entries fill rows of 4, 4
        // and 2.
        GridLayoutManager layoutManager = new GridLayoutManagerWrapper(
                binding.rvHistory.getContext(), 4
        );
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        binding.rvHistory.setLayoutManager(layoutManager);
        binding.rvHistory.setAdapter(adapter);

        setupListeners();

        setupDeleteButton();
    }

    /**
     * Null entries and detached states are ignored.
     */
    private void onItemSelected(HistoryEntry document) {
        if (document != null) {
            if (getActivity() != null) {
                openDownloadScreen(document);
            }
        }
    }

    private void showHistory(List<HistoryEntry> history) {
        if (adapter != null) {
            adapter.submitList(history);
        }

        // A null list counts as empty: the adapter still receives null, the delete button is
        // hidden and the empty text is shown.
        updateEmptyState(history == null || history.isEmpty());
    }

    private void openDownloadScreen(HistoryEntry document) {
        if (document == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            // The selected item goes to MainActivity rather than into a navigation bundle; the
            // navigation action carries no arguments, and non-MainActivity hosts do nothing.
            DownloadItem item = DownloadItemMapper.getInstance().map(document);
            ((MainActivity) getActivity()).selectDownloadItem(item);
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_historyFragment_to_downloadAndOpenAppFragment);
        }
    }

    private void applyTopPadding() {
        if (getActivity() == null) {
            return;
        }

        if (binding == null) {
            return;
        }

        // The cast assumes the host is MainActivity; the status-bar height becomes top padding.
        int heightStatusBar = ((MainActivity) getActivity()).getStatusBarHeight();
        binding.layoutContainer.setPadding(0, heightStatusBar, 0, 0);
    }

    private void updateEmptyState(boolean isEmpty) {
        if (binding == null) {
            return;
        }

        // The delete button and the empty text are always in opposite states, and INVISIBLE keeps
        // their layout space.
        binding.btnDelete.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        binding.tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
    }
}

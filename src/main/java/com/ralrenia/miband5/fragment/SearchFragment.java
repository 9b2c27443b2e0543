/*
 * Shows a two-column grid of albums with a search box. The grid is filled both from a network
 * fetch and from the view model's album stream. On setup the query is cleared and remote config is
 * fetched. A successful fetch refreshes the API config and loads albums, which are pushed into the
 * view model only when their hash differs from the last observed list. Observed lists reach the
 * grid adapter through refreshResults, and typing, focus and the search key feed the query into
 * the view model, while tapping an album navigates to its detail screen.
 */
package com.ralrenia.miband5.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.AllAlbumsLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.PageStoreGridAdapter;

import app.skin.ClickListener;
import app.skin.InputMethodHelper;
import app.skin.ListHasher;
import app.skin.StringHelper;
import app.skin.WatchfaceApiConfig;

import album.Album;

import java.util.ArrayList;
import java.util.List;

import keyboard.KeyboardObserver;

import listener.ResultCallback;

import databinding.FragmentSearchBinding;

import viewmodel.SearchViewModel;

public class SearchFragment extends BaseFragment<SearchViewModel> {

    /**
     * Set in onCreateView and nulled in onDestroyView, so the helpers that touch views check it
     * for null first.
     */
    FragmentSearchBinding binding;
    /**
     * Kept across view recreation unless releaseResources releases and nulls it; setupViews builds
     * a new one only when it is null.
     */
    private PageStoreGridAdapter adapter;
    /**
     * Updated by KeyboardObserver through setKeyboardVisible; decides whether hideKeyboard is
     * called.
     */
    private boolean keyboardVisible;
    /**
     * Latest text of the search box, written by the TextWatcher and reapplied as the query on
     * focus and on the search action.
     */
    private String searchText = "";
    /**
     * Hash of the last successfully fetched album list; releaseResources resets it to its start
     * value of -2.
     */
    private int remoteSignature = -2;
    /**
     * Hash of the last list delivered by the view model; loadAlbums skips pushing a fetched list
     * whose hash equals it.
     */
    private int localSignature = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared so helpers that run after the view is gone return early on their null checks.
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {
        // Resets both the stored text and the view model query so each setup starts with an empty
        // search, then starts the config fetch that leads to loadAlbums.
        searchText = "";
        if (viewModel != null) {
            viewModel.setSearchQuery("");
        }

        fetchRemoteConfig();
    }

    @Override
    protected void releaseResources() {
        // The keyboard is hidden only when the observer reports it open; the adapter is released
        // and nulled so setupViews builds a fresh one.
        remoteSignature = -2;
        searchText = "";
        if (keyboardVisible
                && getActivity() != null) {
            InputMethodHelper.getInstance()
                    .hideKeyboard(getActivity());
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<SearchViewModel> getViewModelClass() {
        return SearchViewModel.class;
    }

    @Override
    protected void observeData() {
        if (viewModel != null) {
            // Each emitted list goes to onAlbumsLoaded, with this fragment as lifecycle owner.
            viewModel.getAlbums().observe(this, this::onAlbumsLoaded);
        }
    }

    /**
     * Focus gain reapplies the stored text as the query and requests the keyboard; focus loss
     * leaves the keyboard as it is.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus && viewModel != null) {
            viewModel.setSearchQuery(searchText);
        }
        if (hasFocus && getActivity() != null) {
            InputMethodHelper.getInstance()
                    .showKeyboard(getActivity());
        }
    }

    /**
     * Shows the list first, then records its hash as localSignature for loadAlbums to compare
     * against.
     */
    private void onAlbumsLoaded(List albums) {
        refreshResults(albums);
        localSignature = ListHasher.getInstance()
                .hashAlbumList(albums);
    }

    private void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
    }

    private void openAlbum(Album album) {
        // Does nothing outside MainActivity; the keyboard is hidden before the null check, so a
        // null album still closes it.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        if (keyboardVisible) {
            InputMethodHelper.getInstance()
                    .hideKeyboard(getActivity());
        }
        if (album == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // Passes id, title and image count under these keys as navigation arguments;
            // IllegalArgument or IllegalState from navigate is caught and turned into a toast
            // asking to reopen the app.
            bundle.putString("idAlbum", album.getAlbumId());
            bundle.putString("titleAlbum", album.getTitle());
            bundle.putInt("countAlbum", album.getTotalImages());
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_searchFragment_to_detailAlbumFragment, bundle);
        } catch (IllegalArgumentException | IllegalStateException ignored) {
            ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
        }
    }

    private void applyStatusBarPadding() {
        if (getActivity() == null) {
            return;
        }
        if (binding == null) {
            return;
        }
        // Pads the container top by the status bar height so content starts below it.
        int statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();
        binding.container.setPadding(0, statusBarHeight, 0, 0);
    }

    private void setLoadingVisible(boolean visible) {
        if (binding == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the bar's layout space.
        binding.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only a first fill (current list empty) or a list whose albums differ from the shown ones is
     * submitted, an empty one included; a null list or the same albums just hide the progress bar.
     */
    private void refreshResults(List<Album> list) {
        if (adapter == null || adapter.getCurrentList() == null) {
            return;
        }
        List<Album> currentList = new ArrayList<>(adapter.getCurrentList());
        if (currentList.isEmpty()) {
            showResults(list);
            return;
        }
        // Example: the grid shows albums A,B and the new list A,B hashes the same, so nothing is
        // submitted and only the progress bar is hidden; a list A,C hashes differently and is
        // submitted.
        if (list == null || ListHasher.getInstance().hashAlbumList(list)
                == ListHasher.getInstance().hashAlbumList(currentList)) {
            setLoadingVisible(false);
            return;
        }
        showResults(list);
    }

    private void loadAlbums() {
        setLoadingVisible(true);
        // The URL comes from WatchfaceApiConfig, which onConfigFetched refreshes before calling
        // this.
        AllAlbumsLoader.load(WatchfaceApiConfig.getInstance().buildApiUrl(), new ResultCallback<List<Album>, Exception>() {
            @Override
            public void onSuccess(List<Album> albums) {
                setLoadingVisible(false);
                // The hash is taken even for a null or empty result, but such results push nothing
                // to the view model.
                remoteSignature = ListHasher.getInstance()
                        .hashAlbumList(albums);
                if (albums == null
                        || albums.isEmpty()) {
                    return;
                }
                remoteSignature = ListHasher.getInstance()
                        .hashAlbumList(albums);
                // Only push the fetched list when it differs from the one already observed
                if (remoteSignature == localSignature) {
                    return;
                }
                if (viewModel != null) {
                    // The view model is cleared before it receives the fetched list.
                    viewModel.clearResults();
                    viewModel.setResults(albums);
                }
            }

            @Override
            public void onError(Exception exception) {
                showThrowable(exception);
                setLoadingVisible(false);
            }
        });
    }

    private void fetchRemoteConfig() {
        // onConfigFetched receives the task whatever its outcome, and failures also reach
        // showException.
        FirebaseRemoteConfig.getInstance()
                .fetchAndActivate()
                .addOnCompleteListener(this::onConfigFetched)
                .addOnFailureListener(this::showException);
    }

    private void setupBackButton() {
        // The album click listener is attached here, so this must run after setupViews has created
        // the adapter.
        if (adapter != null) {
            adapter.setListener(this::openAlbum);
        }
        if (binding == null) {
            return;
        }
        binding.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (SearchFragment.this.getActivity() != null) {
                    // Back is delegated to the activity.
                    SearchFragment.this.getActivity().onBackPressed();
                }
            }
        });
    }

    private void setupSearchAction() {
        if (binding == null) {
            return;
        }
        // The editor action listener is attached only if the view model exists at setup time.
        if (viewModel != null) {
            binding.searchInput.setOnEditorActionListener(this::onEditorAction);
        }
    }

    private void setupFocusListener() {
        if (binding == null) {
            return;
        }
        binding.searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
    }

    private void setupTextWatcher() {
        if (binding == null) {
            return;
        }
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates both the stored text and the live query.
                searchText = s.toString();
                if (viewModel != null) {
                    viewModel.setSearchQuery(searchText);
                }
            }
        });
    }

    private void showResults(List<Album> list) {
        // The flag goes straight to setLoadingVisible: a null list turns the progress bar on,
        // while a non-null list is submitted (when an adapter exists) and the bar is turned off.
        boolean hideProgress = false;
        if (list == null) {
            hideProgress = true;
        } else if (adapter != null) {
            adapter.submitList(list);
        }
        setLoadingVisible(hideProgress);
    }

    private void setupViews() {
        if (getActivity() == null) {
            return;
        }
        if (binding == null) {
            return;
        }

        applyStatusBarPadding();

        // Keyboard open and close events keep keyboardVisible current.
        KeyboardObserver.observe(getActivity(), this::setKeyboardVisible);

        if (adapter == null) {
            adapter = new PageStoreGridAdapter();
        }

        // Two columns; the wrapper logs layout exceptions instead of throwing them.
        GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.recyclerView.getContext(), 2);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        // Listeners are wired after the adapter and RecyclerView are set, since the back-button
        // setup also attaches the album click listener to the adapter.
        setupBackButton();
        setupSearchAction();
        setupFocusListener();
        setupTextWatcher();
    }

    private void onConfigFetched(Task task) {
        // Only a successful fetch refreshes the API config and loads albums; otherwise the task is
        // passed to showResult.
        if (task.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadAlbums();
            return;
        }
        showResult(task);
    }

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Any editor action hides an open keyboard; a search action with non-empty text also
        // rewrites the box, which fires the TextWatcher, drops focus and sets the query again.
        if (keyboardVisible && getActivity() != null) {
            InputMethodHelper.getInstance()
                    .hideKeyboard(getActivity());
        }
        if (id == EditorInfo.IME_ACTION_SEARCH && StringHelper.getInstance().isNotEmpty(searchText)) {
            binding.searchInput.setText(searchText);
            binding.searchInput.clearFocus();
            viewModel.setSearchQuery(searchText);
        }
        // Returning false lets the default editor action handling run as well.
        return false;
    }
}

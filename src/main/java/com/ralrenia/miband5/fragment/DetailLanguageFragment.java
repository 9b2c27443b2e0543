/*
 * Shows a two-column grid of albums for one language type, which is read from the fragment
 * arguments. View creation binds the layout, reads the arguments, sets the title and attaches the
 * adapter. The setupView hook then fetches and activates Firebase Remote Config, refreshes the
 * watchface API settings on success, and only then requests the albums. Results come back through
 * a callback into the adapter. Tapping an album navigates to its detail screen with its id, title
 * and image count. The binding is nulled when the view is destroyed, so every later UI step checks
 * it first.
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
import com.ralrenia.miband5.data.AlbumsByLanguageLoader;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.StorePageAdapter;

import listener.ResultCallback;

import databinding.DetailLanguageBinding;

import album.Album;

import app.skin.AppLogger;
import app.skin.ClickListener;
import app.skin.WatchfaceApiConfig;

import viewmodel.LanguageViewModel;

import java.util.ArrayList;
import java.util.List;

public class DetailLanguageFragment extends BaseFragment<LanguageViewModel> {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists;
     * asynchronous callbacks must check it before touching views.
     */
    DetailLanguageBinding binding;
    private StorePageAdapter adapter;
    /**
     * Language key passed to the album loader; it is an empty string when the fragment has no
     * arguments, and null if the key is absent from them.
     */
    private String languageType;
    private String title;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        binding = DetailLanguageBinding.inflate(layoutInflater, viewGroup, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference releases the old views, and later callbacks see null and stop.
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {
        observeRemoteConfig();
    }

    @Override
    protected void releaseResources() {
        // After release the field is null, so the next initViews builds a new adapter.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected Class<LanguageViewModel> getViewModelClass() {
        return LanguageViewModel.class;
    }

    @Override
    protected void observeData() {

    }

    private void observeRemoteConfig() {
        // On a failed fetch both listeners run: the complete listener reports through showResult,
        // and the failure listener reports through showException.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(task -> onRemoteConfigFetched(task))
                .addOnFailureListener(this::showException);
    }

    private void loadLanguages() {
        // The spinner stays visible until one of the two callbacks hides it.
        setLoading(true);
        AlbumsByLanguageLoader.load(
                WatchfaceApiConfig.getInstance().buildApiUrl(),
                languageType,
                new ResultCallback<List<Album>, Exception>() {
                    @Override
                    public void onError(Exception throwable) {
                        showThrowable(throwable);
                        setLoading(false);
                    }

                    @Override
                    public void onSuccess(List<Album> data) {
                        setLoading(false);
                        showAlbums(data);
                    }
                }
        );
    }

    private void onRemoteConfigFetched(Task task) {
        // Albums are requested only after a successful activation, so the API URL is built after
        // the config refresh.
        if (task.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadLanguages();
        } else {
            showResult(task);
        }
    }

    private void setupListeners() {
        if (adapter != null) {
            adapter.setClickListener(this::openAlbum);
        }

        if (binding == null) {
            return;
        }

        binding.btnBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // getActivity is null once the fragment is detached, and the back press is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void initViews() {
        if (binding == null) {
            return;
        }

        applyTopPadding();
        readArguments();

        // title may be null if readArguments returned early or the "keyTitle" key was missing.
        binding.tvTitle.setText(title);

        // An adapter that was not released survives view recreation and is reused, keeping its
        // list.
        adapter = adapter == null ? new StorePageAdapter() : adapter;
        // Two columns per row.
        GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(
                binding.rvAlbums.getContext(), 2
        );
        binding.rvAlbums.setLayoutManager(layoutManager);
        binding.rvAlbums.setAdapter(adapter);

        setupListeners();
    }

    private void showAlbums(List<Album> data) {
        // Nothing is submitted when the adapter has been released or reports no current list.
        if (adapter == null || adapter.getCurrentList() == null) {
            return;
        }

        // Null or empty results become a fresh empty list, so a null response clears the grid
        // instead of leaving the earlier albums showing.
        adapter.submitList(data == null || data.isEmpty() ? new ArrayList<>() : data);
        setLoading(false);
    }

    private void openAlbum(Album album) {
        if (album == null) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // These three keys make up the argument bundle handed to the album-detail destination.
            bundle.putString("idAlbum", album.getAlbumId());
            bundle.putString("titleAlbum", album.getTitle());
            bundle.putInt("countAlbum", album.getTotalImages());
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_detailLanguageFragment_to_detailAlbumOfLanguageFragment, bundle);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showToastAsync(getString(R.string.str_please_open_app_again));
            }
            AppLogger.getInstance().log("dm error:" + exception);
        }
    }

    private void readArguments() {
        // Without an activity getString cannot resolve resources, so languageType and title keep
        // their previous values, which are null on the first call.
        if (getActivity() == null) {
            return;
        }

        // Arguments
        String mTitle;
        if (getArguments() != null) {
            languageType = getArguments().getString("keyTypeLanguage");
            mTitle = getArguments().getString("keyTitle");
        } else {
            // With no arguments the loader gets an empty language key and the title falls back to
            // the home-tab language label.
            languageType = "";
            mTitle = getString(R.string.str_language_tab_home);
        }
        title = mTitle;
    }

    private void applyTopPadding() {
        if (getActivity() == null) {
            return;
        }

        if (binding == null) {
            return;
        }

        // The cast assumes the host is MainActivity; the status-bar height becomes top padding so
        // the content starts below the status bar.
        int heightStatusBar = ((MainActivity) getActivity()).getStatusBarHeight();
        binding.layoutContainer.setPadding(0, heightStatusBar, 0, 0);
    }

    private void setLoading(boolean loading) {
        if (binding == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the spinner's layout space, so the surrounding views do
        // not shift.
        binding.progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Gives its subclasses a ViewModel that is shared through the host activity, and fixed setup and
 * teardown hooks. In onViewCreated it fetches the ViewModel class the subclass names from a
 * ViewModelProvider built on the activity, so fragments of one activity that ask for the same
 * class get the same instance. It then reports the screen name to MainActivity and calls setupView
 * and then observeData. In onDestroy it logs and calls releaseResources before the framework
 * teardown. The show helpers hand errors, fetch results and messages to MainActivity and do
 * nothing once the fragment has no activity.
 */
package com.ralrenia.miband5.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.ralrenia.miband5.activities.MainActivity;

import app.skin.AppLogger;
import app.skin.StringHelper;

/**
 * Base for fragments that take a ViewModel of type M from a ViewModelProvider built on getActivity(), then
 * run setupView and observeData, in that order.
 */
abstract class BaseFragment<M extends ViewModel> extends Fragment {
    /**
     * Filled in onViewCreated before setupView runs, so both setupView and observeData can use it.
     */
    M viewModel;

    @Override
    public void onDestroy() {
        AppLogger.getInstance().log("Destroy Fragment: " + this.getClass().getSimpleName());
        // Subclass resources are released before super.onDestroy runs.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            if (getViewModelClass() != null) {
                // viewModel stays null when getActivity() is null or getViewModelClass returns null, so
                // subclasses must check it.
                viewModel = new ViewModelProvider(getActivity()).get(getViewModelClass());
            }
        } else {
            AppLogger.getInstance().log("My ViewModel null!");
        }
        // The fragment's simple class name is the key passed to trackItemView, and it is sent only
        // when the host is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).trackItemView(this.getClass().getSimpleName());
        }
        // The ViewModel is fetched before either hook runs, and views are set up before observers
        // are attached.
        setupView();
        observeData();
    }

    protected abstract void setupView();

    protected abstract void releaseResources();

    protected abstract Class<M> getViewModelClass();

    public void showThrowable(Throwable throwable) {
        if (getActivity() == null) {
            return;
        }
        // A null throwable, or one whose message StringHelper reports as empty, is dropped without
        // a call to the activity.
        if (throwable != null && StringHelper.getInstance().isNotEmpty(throwable.getMessage())) {
            ((MainActivity) getActivity()).onCallFailed(throwable);
        }
    }

    protected abstract void observeData();

    public void showException(Exception e) {
        if (getActivity() == null) {
            return;
        }
        if (e != null && StringHelper.getInstance().isNotEmpty(e.getMessage())) {
            ((MainActivity) getActivity()).onFetchFailed(e);
        }
    }

    public void showResult(Task<Boolean> result) {
        // Only a task that carries an exception is forwarded, so a successful task passed in here
        // does nothing.
        if (result == null || result.getException() == null || getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).handleFetchResult(result);
    }

    public void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        // An empty message is replaced by the str_please_open_app_again resource, so a toast is
        // still shown.
        if (StringHelper.getInstance().isNotEmpty(message)) {
            ((MainActivity) getActivity()).showToastAsync(message);
        } else {
            ((MainActivity) getActivity()).showToastAsync(getString(com.ralrenia.miband5.R.string.str_please_open_app_again));
        }
    }
}

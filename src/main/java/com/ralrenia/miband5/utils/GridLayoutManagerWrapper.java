/*
 * Grid layout manager for RecyclerView that turns off predictive item animations and logs, rather
 * than propagates, IndexOutOfBounds and IllegalArgument exceptions raised while laying out
 * children.
 */
package com.ralrenia.miband5.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.skin.AppLogger;

public class GridLayoutManagerWrapper extends GridLayoutManager {

    public GridLayoutManagerWrapper(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerWrapper(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With predictive animations off, RecyclerView skips the pre-layout pass it uses to animate
     * items appearing and disappearing.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Logs layout inconsistencies instead of letting them crash the app
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            AppLogger.getInstance().log("error girdLayout:" + e.getMessage());
        }
    }
}

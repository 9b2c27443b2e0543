/*
 * Forwards every View click to the abstract onViewClick, passing the clicked view unchanged.
 */
package app.skin;

import android.view.View;

/**
 * A click listener whose subclasses answer in onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}

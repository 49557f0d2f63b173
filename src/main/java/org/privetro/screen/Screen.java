package org.privetro.screen;

import android.content.Context;
import android.widget.FrameLayout;

import org.privetro.MainActivity;

/**
 * Base type for a full-screen page of the app, hosted by the activity. Lifecycle hooks let a
 * screen set itself up, refresh state and release resources as it is attached to and detached
 * from the host.
 */
public abstract class Screen extends FrameLayout {

    /**
     * Non-null only between onAttached and onDetached, so subclasses check it before using the
     * activity.
     */
    public MainActivity host;
    public Runnable onDetached;

    public Screen(Context context) {
        super(context);
        // A screen covers what lies beneath it, so it takes touches and focus itself.
        setClickable(true);
        setFocusable(true);
    }

    /** Called when the screen is attached to the host; records the host. */
    public void onAttached(MainActivity host) {
        this.host = host;
    }

    /** Called when the screen is detached; clears the host and fires the one-shot callback. */
    public void onDetached() {
        // host is cleared before the callback runs, so the callback sees it as null.
        host = null;
        // The callback is cleared before it runs, so it fires at most once. A callback set from
        // inside it is kept for the next detach.
        var action = onDetached;
        onDetached = null;
        if (action != null) action.run();
    }

    /** Sets a one-shot callback fired right after this screen is detached. */
    public void setOnDetached(Runnable action) {
        // Replaces any earlier callback; only the last one set will run.
        onDetached = action;
    }

    /** Called when the screen becomes the visible top again, so its state stays fresh. */
    public void onShown() {
    }

    /** Called when the user's rewarded-ad state changes. */
    public void onRewardedStateChanged() {
    }

    /**
     * Let the screen consume the hardware/back gesture. Return true once the screen has handled it,
     * or false to let the host continue its default back behaviour.
     */
    public boolean onBack() {
        // By default back is not consumed, so the host handles it.
        return false;
    }
}

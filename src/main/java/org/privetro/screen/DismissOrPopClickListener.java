/*
 * Click handler with two modes chosen by kind: kind 0 dismisses the target as an AlertDialog, and
 * any other kind pops the host's screen stack for a SponsorScreen target, but only when that
 * screen has a host.
 */
package org.privetro.screen;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissOrPopClickListener implements View.OnClickListener {

    private final int kind;
    private final KeyEvent.Callback target;

    public DismissOrPopClickListener(KeyEvent.Callback callback, final int kind) {
        this.kind = kind;
        target = callback;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            default:
                // Any non-zero kind casts the target to SponsorScreen, so another type throws
                // ClassCastException here.
                SponsorScreen screen = (SponsorScreen) target;
                if (screen.host != null) {
                    screen.host.screenHost.pop();
                }
        }
    }
}

/*
 * Handles clicks for the onboarding controls. Id 0 moves the pager one slide forward, or finishes
 * once the current slide is index 2 or later; any other id finishes at once.
 */
package org.privetro.screen;

import android.view.View;

public final class OnboardingClickListener implements View.OnClickListener {
    public final int classId;
    public final OnboardingScreen screen;

    public OnboardingClickListener(OnboardingScreen screen, int classId) {
        this.classId = classId;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0:
                // Next slide, or finish on the last one.
                int current = screen.current;
                // Index 2 is the last of three slides, so 0 scrolls to 1, while 2 finishes.
                if (current < 2) {
                    screen.pager.smoothScrollToPosition(current + 1);
                    return;
                } else {
                    screen.finish();
                    return;
                }
            default:
                screen.finish();
                return;
        }
    }
}

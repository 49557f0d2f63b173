/*
 * Keeps the onboarding screen's current slide in step with scrolling. On each scroll event it
 * reads the first fully visible slide from the pager's layout manager and passes it to
 * OnboardingScreen.setSlide.
 */
package org.privetro.screen;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener. classId 0 tracks the onboarding pager's page.
 */
public final class OnboardingScrollListener extends RecyclerView.OnScrollListener {
    public final int classId;
    public final Object target;

    public OnboardingScrollListener(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Any classId other than 0 ignores scrolling.
        switch (this.classId) {
            case 0:
                // target must be the OnboardingScreen and the pager must use a
                // LinearLayoutManager. Without a manager nothing happens.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    // First completely visible slide.
                    int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // NO_POSITION means no slide is fully visible yet, which is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        ((OnboardingScreen) this.target).setSlide(position);
                    }
                    return;
                }
                return;
        }
    }
}

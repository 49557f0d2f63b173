package org.privetro.screen;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener. classId 0 tracks the onboarding pager's page.
 */
public final class OnboardingScreen$1 extends RecyclerView.OnScrollListener {
    public final int $r8$classId;
    public final Object this$0;

    public OnboardingScreen$1(int classId, Object target) {
        this.$r8$classId = classId;
        this.this$0 = target;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.$r8$classId) {
            case 0:
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    // First completely visible slide.
                    int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // -1 means no slide is fully visible yet, which is ignored.
                    if (position != -1) {
                        ((OnboardingScreen) this.this$0).setSlide(position);
                    }
                    return;
                }
                return;
        }
    }
}

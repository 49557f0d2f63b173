package org.privetro.screen;

import android.view.View;

import androidx.recyclerview.widget.FastScroller;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared scroll listener. classId 0 tracks the onboarding pager's page, and any other value drives
 * a FastScroller's thumbs.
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
                    View findOneVisibleChild = linearLayoutManager.findOneVisibleChild(0, linearLayoutManager.getChildCount(), true, false);
                    // -1 means no slide is fully visible yet, which is ignored.
                    int position = findOneVisibleChild == null ? -1 : RecyclerView.LayoutManager.getPosition(findOneVisibleChild);
                    if (position != -1) {
                        OnboardingScreen onboardingScreen = (OnboardingScreen) this.this$0;
                        // updateChrome runs only on an actual page change, not on every scrolled
                        // pixel.
                        if (position != onboardingScreen.current) {
                            onboardingScreen.current = position;
                            onboardingScreen.updateChrome();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                FastScroller fastScroller = (FastScroller) this.this$0;
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                int minimumRange = fastScroller.mScrollbarMinimumRange;
                int computeVerticalScrollRange = fastScroller.mRecyclerView.computeVerticalScrollRange();
                // A bar is needed only when the content is longer than the view and the view is at
                // least mScrollbarMinimumRange long. This also keeps the range above zero for the
                // divisions below.
                fastScroller.mNeedVerticalScrollbar = computeVerticalScrollRange - fastScroller.mRecyclerViewHeight > 0 && fastScroller.mRecyclerViewHeight >= minimumRange;
                int computeHorizontalScrollRange = fastScroller.mRecyclerView.computeHorizontalScrollRange();
                boolean needHorizontal = computeHorizontalScrollRange - fastScroller.mRecyclerViewWidth > 0 && fastScroller.mRecyclerViewWidth >= minimumRange;
                fastScroller.mNeedHorizontalScrollbar = needHorizontal;
                boolean needVertical = fastScroller.mNeedVerticalScrollbar;
                if (needVertical || needHorizontal) {
                    if (needVertical) {
                        int height = fastScroller.mRecyclerViewHeight;
                        // For example, height 1000, range 4000 and offset 1500 give a center of
                        // (500 + 1500) * 1000 / 4000 = 500 and a thumb of 1000 * 1000 / 4000 =
                        // 250.
                        fastScroller.mVerticalThumbCenterY = (int) ((((height / 2.0f) + computeVerticalScrollOffset) * height) / computeVerticalScrollRange);
                        fastScroller.mVerticalThumbHeight = Math.min(height, (height * height) / computeVerticalScrollRange);
                    }
                    if (fastScroller.mNeedHorizontalScrollbar) {
                        int width = fastScroller.mRecyclerViewWidth;
                        // Same mapping as the vertical thumb, on the width and horizontal range.
                        fastScroller.mHorizontalThumbCenterX = (int) ((((width / 2.0f) + computeHorizontalScrollOffset) * width) / computeHorizontalScrollRange);
                        fastScroller.mHorizontalThumbWidth = Math.min(width, (width * width) / computeHorizontalScrollRange);
                    }
                    int state = fastScroller.mState;
                    // Only states 0 and 1 are moved to 1 on scroll; any other state is left alone.
                    if (state == 0 || state == 1) {
                        fastScroller.setState(1);
                        return;
                    }
                    return;
                }
                // With no bar needed, the state returns to 0 unless it is already there.
                if (fastScroller.mState != 0) {
                    fastScroller.setState(0);
                    return;
                }
                return;
        }
    }
}

package org.privetro.screen;

import android.view.View;

public final class OnboardingScreen$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int $r8$classId;
    public final OnboardingScreen f$0;

    /**
     * classId 0 is the forward button; any other value just finishes onboarding.
     */
    public OnboardingScreen$$ExternalSyntheticLambda0(OnboardingScreen onboardingScreen, int classId) {
        this.$r8$classId = classId;
        this.f$0 = onboardingScreen;
    }

    @Override
    public final void onClick(View view) {
        int classId = this.$r8$classId;
        OnboardingScreen onboardingScreen = this.f$0;
        switch (classId) {
            case 0:
                // Next slide, or finish on the last one.
                int current = onboardingScreen.current;
                // 2 is the last index of SLIDES, written out here, so adding or removing a slide
                // needs this changed too.
                if (current < 2) {
                    // current is not changed here; the scroll listener updates it once the new
                    // slide settles.
                    onboardingScreen.pager.smoothScrollToPosition(current + 1);
                    return;
                } else {
                    onboardingScreen.finish();
                    return;
                }
            default:
                onboardingScreen.finish();
                return;
        }
    }
}

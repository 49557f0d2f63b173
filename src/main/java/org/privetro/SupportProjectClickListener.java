package org.privetro;

import android.view.View;

/**
 * One click listener shared by nine buttons. classId 0 opens the support hub, 1 to 7 pick donation
 * tiers, and any other value picks the 100 tier.
 */
public final class SupportProjectClickListener implements View.OnClickListener {
    public final int classId;
    public final SupportProject project;

    public SupportProjectClickListener(SupportProject project, int classId) {
        this.classId = classId;
        this.project = project;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                // The listener is read at click time, so clicks do nothing once setListener(null)
                // has run.
                AdsListener viewListener2 = this.project.listener;
                if (viewListener2 != null) {
                    // The project is shown by the activity, its context.
                    MainActivity activity = (MainActivity) this.project.getContext();
                    SupportProject shownProject = activity.supportProject;
                    // Close the support screen before showing the hub
                    if (shownProject != null) {
                        // Clearing the listener first keeps late clicks on the removed view from
                        // firing. Nulling the field stops a second click from removing it again.
                        shownProject.setListener(null);
                        activity.overlayContainer.removeView(activity.supportProject);
                        activity.supportProject = null;
                    }
                    activity.showSupportHub(null);
                }
                return;
            // These product ids must match the keys used in updatePrices. Otherwise a button would
            // show one tier's price and buy another.
            case 1:
                SupportProject supportProject = this.project;
                AdsListener viewListener3 = supportProject.listener;
                if (viewListener3 != null) {
                    viewListener3.onDonateClick("donate_1_5_v2");
                    return;
                }
                return;
            case 2:
                SupportProject supportProject2 = this.project;
                AdsListener viewListener4 = supportProject2.listener;
                if (viewListener4 != null) {
                    viewListener4.onDonateClick("donate_3_v2");
                    return;
                }
                return;
            case 3:
                SupportProject supportProject3 = this.project;
                AdsListener viewListener5 = supportProject3.listener;
                if (viewListener5 != null) {
                    viewListener5.onDonateClick("donate_5_v2");
                    return;
                }
                return;
            case 4:
                SupportProject supportProject4 = this.project;
                AdsListener viewListener6 = supportProject4.listener;
                if (viewListener6 != null) {
                    viewListener6.onDonateClick("donate_10_v2");
                    return;
                }
                return;
            case 5:
                SupportProject supportProject5 = this.project;
                AdsListener viewListener7 = supportProject5.listener;
                if (viewListener7 != null) {
                    viewListener7.onDonateClick("donate_15_v2");
                    return;
                }
                return;
            case 6:
                SupportProject supportProject6 = this.project;
                AdsListener viewListener8 = supportProject6.listener;
                if (viewListener8 != null) {
                    viewListener8.onDonateClick("donate_30_v2");
                    return;
                }
                return;
            case 7:
                SupportProject supportProject7 = this.project;
                AdsListener viewListener9 = supportProject7.listener;
                if (viewListener9 != null) {
                    viewListener9.onDonateClick("donate_50_v2");
                    return;
                }
                return;
            // Catches 8 and any unexpected classId, so an out-of-range id still buys the 100 tier.
            default:
                SupportProject supportProject8 = this.project;
                AdsListener viewListener10 = supportProject8.listener;
                if (viewListener10 != null) {
                    viewListener10.onDonateClick("donate_100_v2");
                    return;
                }
                return;
        }
    }
}

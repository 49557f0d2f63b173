/*
 * Handles clicks on the donation screen, and the classId given at construction chooses the action.
 * Id 0 closes the activity's current support screen and opens the support hub. Ids 1 to 7 and
 * every other value each send one product ID to the project's AdsListener. Every branch does
 * nothing when that listener is null, so setListener(null) turns all of them off.
 */
package org.privetro;

import android.view.View;

public final class SupportProjectClickListener implements View.OnClickListener {
    /**
     * Picks the switch branch; 8 and every value outside 0 to 7, negatives included, fall to the
     * default.
     */
    public final int classId;
    public final SupportProject project;

    public SupportProjectClickListener(SupportProject project, int classId) {
        this.classId = classId;
        this.project = project;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0: {
                // Requires the project's context to be a MainActivity; the cast throws otherwise.
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    // The project is shown by the activity, its context.
                    MainActivity activity = (MainActivity) this.project.getContext();
                    SupportProject shownProject = activity.supportProject;
                    // Close the support screen before showing the hub
                    if (shownProject != null) {
                        // Detaching the listener first makes any later click on the removed view
                        // do nothing, and nulling supportProject makes the null check skip a
                        // second removal.
                        shownProject.setListener(null);
                        activity.overlayContainer.removeView(activity.supportProject);
                        activity.supportProject = null;
                    }
                    activity.showSupportHub(null);
                }
                return;
            }
            case 1: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    // Each product ID matches the key updatePrices reads for the same slot; for
                    // example, classId 3 sends donate_5_v2, whose price fills tvDonate3.
                    listener.onDonateClick("donate_1_5_v2");
                    return;
                }
                return;
            }
            case 2: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_3_v2");
                    return;
                }
                return;
            }
            case 3: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_5_v2");
                    return;
                }
                return;
            }
            case 4: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_10_v2");
                    return;
                }
                return;
            }
            case 5: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_15_v2");
                    return;
                }
                return;
            }
            case 6: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_30_v2");
                    return;
                }
                return;
            }
            case 7: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_50_v2");
                    return;
                }
                return;
            }
            // Reached for classId 8 and for any unlisted value, so an unexpected id still sends
            // donate_100_v2.
            default: {
                AdsListener listener = this.project.listener;
                if (listener != null) {
                    listener.onDonateClick("donate_100_v2");
                    return;
                }
                return;
            }
        }
    }
}

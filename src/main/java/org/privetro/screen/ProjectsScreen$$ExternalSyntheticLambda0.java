package org.privetro.screen;

import android.view.View;

import org.privetro.MainActivity$5;

/**
 * One click listener shared by the screen's buttons, with classId picking the action. Case 0 and
 * the default both call the listener's onCreate.
 */
public final class ProjectsScreen$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int $r8$classId;
    public final ProjectsScreen f$0;

    public ProjectsScreen$$ExternalSyntheticLambda0(ProjectsScreen projectsScreen, int classId) {
        this.$r8$classId = classId;
        this.f$0 = projectsScreen;
    }

    @Override
    public final void onClick(View view) {
        int classId = this.$r8$classId;
        ProjectsScreen projectsScreen = this.f$0;
        switch (classId) {
            case 0:
                // Every case does nothing while no listener is set.
                if (projectsScreen.listener != null) {
                    ((MainActivity$5) projectsScreen.listener).onCreate();
                    return;
                }
                return;
            case 1:
                if (projectsScreen.listener != null) {
                    ((MainActivity$5) projectsScreen.listener).this$0.showSupportHub(null);
                    return;
                }
                return;
            case 2:
                if (projectsScreen.listener != null) {
                    ((MainActivity$5) projectsScreen.listener).this$0.showSettingsMenu();
                    return;
                }
                return;
            default:
                if (projectsScreen.listener != null) {
                    ((MainActivity$5) projectsScreen.listener).onCreate();
                    return;
                }
                return;
        }
    }
}

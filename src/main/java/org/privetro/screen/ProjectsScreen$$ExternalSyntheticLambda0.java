package org.privetro.screen;

import android.view.View;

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
                projectsScreen.openCreate();
                return;
            case 1:
                projectsScreen.openSupportHub();
                return;
            case 2:
                projectsScreen.openSettings();
                return;
            default:
                projectsScreen.openCreate();
                return;
        }
    }
}

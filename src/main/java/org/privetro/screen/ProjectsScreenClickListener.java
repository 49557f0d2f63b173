/*
 * Routes a click on the projects screen to one of its actions by classId: 0 opens the new-drawing
 * dialog, 1 the support hub, 2 the settings.
 */
package org.privetro.screen;

import android.view.View;

public final class ProjectsScreenClickListener implements View.OnClickListener {
    public final int classId;
    public final ProjectsScreen screen;

    public ProjectsScreenClickListener(ProjectsScreen screen, int classId) {
        this.classId = classId;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0:
                screen.openCreate();
                return;
            case 1:
                screen.openSupportHub();
                return;
            case 2:
                screen.openSettings();
                return;
            // Any other classId also opens the new-drawing dialog, as 0 does.
            default:
                screen.openCreate();
                return;
        }
    }
}

/*
 * Opens the project card menu on a long press, as the more button does.
 */
package org.privetro.adapter;

import android.view.View;

import java.io.File;

import org.privetro.screen.ProjectsScreen;

public final class ProjectCardLongClickListener implements View.OnLongClickListener {
    public final ProjectsScreen screen;
    public final File file;

    public ProjectCardLongClickListener(ProjectsScreen screen, File file) {
        this.screen = screen;
        this.file = file;
    }

    @Override
    public final boolean onLongClick(View view) {
        screen.showCardMenu(file);
        // Returning true consumes the long press, so the card's click listener does not also fire.
        return true;
    }
}

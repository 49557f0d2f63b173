/*
 * Handles taps on a project card: classId 0 opens the card's file in MainActivity, and any other
 * id shows the card menu.
 */
package org.privetro.adapter;

import android.net.Uri;
import android.view.View;

import java.io.File;

import org.privetro.AdsListener;
import org.privetro.MainActivity;
import org.privetro.screen.ProjectsScreen;

public final class ProjectCardClickListener implements View.OnClickListener {
    public final int classId;
    public final ProjectsScreen screen;
    public final File file;

    public ProjectCardClickListener(ProjectsScreen screen, File file, int classId) {
        this.classId = classId;
        this.screen = screen;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0:
                // Opening is skipped when the screen has no listener, although the listener itself
                // is never called here.
                AdsListener listener = screen.listener;
                if (listener != null) {
                    Uri uriFromFile = Uri.fromFile(file);
                    // Taken before pop(), which clears the screen's host.
                    MainActivity mainActivity = screen.host;
                    mainActivity.screenHost.pop();
                    mainActivity.mSurface.resume();
                    mainActivity.open(uriFromFile);
                    mainActivity.updateZoomChip();
                    mainActivity.updateLayersRail();
                    return;
                }
                return;
            default:
                screen.showCardMenu(file);
                return;
        }
    }
}

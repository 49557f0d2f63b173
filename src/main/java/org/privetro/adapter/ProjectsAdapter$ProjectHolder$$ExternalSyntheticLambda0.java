package org.privetro.adapter;

import android.net.Uri;
import android.view.View;

import java.io.File;

import org.privetro.MainActivity;
import org.privetro.MainActivity$5;
import org.privetro.screen.ProjectsScreen;
import org.privetro.screen.ProjectsScreen$Listener;

import ru.ok.tracer.base.http.HttpFileBody;

/**
 * classId 0 opens the project, and any other value shows the card menu for the file.
 */
public final class ProjectsAdapter$ProjectHolder$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int classId;
    public final HttpFileBody body;
    public final File file;

    public ProjectsAdapter$ProjectHolder$$ExternalSyntheticLambda0(HttpFileBody httpFileBody, File file, int classId) {
        this.classId = classId;
        this.body = httpFileBody;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        int i = this.classId;
        File file = this.file;
        HttpFileBody httpFileBody = this.body;
        switch (i) {
            case 0:
                // Assumes body.file is a ProjectsScreen. Another type throws ClassCastException.
                ProjectsScreen$Listener listener = ((ProjectsScreen) httpFileBody.file).listener;
                if (listener != null) {
                    Uri uriFromFile = Uri.fromFile(file);
                    MainActivity mainActivity = ((MainActivity$5) listener).this$0;
                    // Leaves the projects screen and resumes the surface before opening the file.
                    // The zoom chip and layers rail are refreshed afterwards so they reflect the
                    // opened project.
                    mainActivity.screenHost.pop();
                    mainActivity.mSurface.resume();
                    mainActivity.open(uriFromFile);
                    mainActivity.updateZoomChip();
                    mainActivity.updateLayersRail();
                    return;
                }
                return;
            default:
                ((ProjectsScreen) httpFileBody.file).showCardMenu(file);
                return;
        }
    }
}

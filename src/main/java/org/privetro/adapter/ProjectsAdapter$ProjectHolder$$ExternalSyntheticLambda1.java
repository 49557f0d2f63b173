package org.privetro.adapter;

import android.view.View;

import java.io.File;

import org.privetro.screen.ProjectsScreen;

import ru.ok.tracer.base.http.HttpFileBody;

/**
 * A long press shows the same card menu as the more button. Returning true consumes the press, so
 * no click follows.
 */
public final class ProjectsAdapter$ProjectHolder$$ExternalSyntheticLambda1 implements View.OnLongClickListener {
    public final HttpFileBody body;
    public final File file;

    public ProjectsAdapter$ProjectHolder$$ExternalSyntheticLambda1(HttpFileBody body, File file) {
        this.body = body;
        this.file = file;
    }

    @Override
    public final boolean onLongClick(View view) {
        ((ProjectsScreen) body.file).showCardMenu(file);
        return true;
    }
}

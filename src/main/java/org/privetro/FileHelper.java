package org.privetro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

import org.privetro.surface.HistoryState;
import org.privetro.surface.LayerStack;

/** The projects folder: saves, autosave, opening, backgrounds and the pickers. */
public class FileHelper {

    private final MainActivity activity;

    public FileHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void savePreview(HistoryState state, Bitmap bitmap, boolean hasStrokes, String projectName,
                            LayerStack.Snapshot snapshot) throws IOException {
    }

    public String saveProject(HistoryState state, Bitmap bitmap, String name, LayerStack.Snapshot snapshot)
            throws IOException {
        return name;
    }

    public HistoryState getSavedState() {
        return null;
    }

    public HistoryState read(Uri uri) {
        return null;
    }

    public static LayerStack.Pack readLayers(Uri uri) {
        return null;
    }

    public Uri copyBackground(Uri uri) throws IOException {
        return uri;
    }

    public void openIntent(Activity activity, int requestCode) {
    }

    public void backgroundIntent(Activity activity, int requestCode) {
    }
}

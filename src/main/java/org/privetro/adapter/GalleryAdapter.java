package org.privetro.adapter;

import androidx.recyclerview.widget.RecyclerView$Adapter;

import java.io.File;
import java.util.ArrayList;

import org.privetro.ActionsMenu$1;
import org.privetro.cache.PreviewThread;

public final class GalleryAdapter extends RecyclerView$Adapter {

    public final ArrayList<File> list;
    public final PreviewThread previewThread;
    public final ActionsMenu$1 listener;

    public GalleryAdapter(final PreviewThread previewThread, final ArrayList<File> files, final ActionsMenu$1 listener) {
        this.previewThread = previewThread;
        // Copied so that removing deleted entries here leaves the caller's list unchanged.
        this.list = new ArrayList<>(files);
        this.listener = listener;
    }
}

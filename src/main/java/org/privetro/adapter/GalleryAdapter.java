/*
 * Backs a RecyclerView of gallery files with its own file list, a preview thread and the actions
 * listener used for clicks. GalleryHolder finds the preview image and the delete button with its
 * icon in each item view.
 */
package org.privetro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView$Adapter;
import androidx.recyclerview.widget.RecyclerView$ViewHolder;

import java.io.File;
import java.util.ArrayList;

import org.privetro.ActionsMenu$1;
import org.privetro.R$id;
import org.privetro.cache.PreviewThread;

public final class GalleryAdapter extends RecyclerView$Adapter {

    public final ArrayList<File> list;
    public final PreviewThread previewThread;
    public final ActionsMenu$1 listener;

    public GalleryAdapter(final PreviewThread previewThread, final ArrayList<File> files, final ActionsMenu$1 listener) {
        this.previewThread = previewThread;
        // The list is copied, so when the delete click handler removes entries from this adapter's
        // list, the caller's list keeps them.
        this.list = new ArrayList<>(files);
        this.listener = listener;
    }

    public static final class GalleryHolder extends RecyclerView$ViewHolder {

        public final ImageView ivPreview;
        public final ImageView ivDelete;
        public final LinearLayout btnDelete;

        public GalleryHolder(final View view) {
            super(view);

            ivPreview = view.findViewById(R$id.iv_gallery_item);
            ivDelete = view.findViewById(R$id.iv_gallery_delete);
            btnDelete = view.findViewById(R$id.btn_gallery_delete);
        }

    }
}

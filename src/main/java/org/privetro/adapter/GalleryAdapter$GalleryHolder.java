package org.privetro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView$ViewHolder;

import org.privetro.R$id;

public final class GalleryAdapter$GalleryHolder extends RecyclerView$ViewHolder {

    public final ImageView ivPreview;
    public final ImageView ivDelete;
    public final LinearLayout btnDelete;

    /**
     * Looks up the preview, delete icon and delete button once per holder, not on every bind.
     */
    public GalleryAdapter$GalleryHolder(final View view) {
        super(view);

        ivPreview = view.findViewById(R$id.iv_gallery_item);
        ivDelete = view.findViewById(R$id.iv_gallery_delete);
        btnDelete = view.findViewById(R$id.btn_gallery_delete);
    }

}

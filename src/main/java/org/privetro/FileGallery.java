package org.privetro;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class FileGallery extends RelativeLayout
{
    public RecyclerView rvGallery;
    public ViewListener listener;

    /**
     * Set to null when the gallery closes; clicks then find no listener and do nothing.
     */
    public void setListener(final ViewListener listener) {
        this.listener = listener;
    }

    public FileGallery(final Context context) {
        super(context);
    }

    /**
     * Declares no methods; item clicks cast it to Privetro$2 to reach the privetro.
     */
    public interface ViewListener {

    }
}

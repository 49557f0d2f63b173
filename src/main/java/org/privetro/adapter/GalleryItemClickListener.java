/*
 * Handles a click on a gallery item in one of two ways, chosen by classId: 0 opens the file and
 * closes the gallery, and any other value deletes the drawing's files. Both paths reach the host
 * activity through the ActionsMenu$1 listener's gallery and dialog fields. Deletion reads the
 * file's saved state first. It then removes the background image that the state names, the files
 * that share the image id, and the clicked entry in the adapter's list. Each removed path is
 * passed to the media scanner.
 */
package org.privetro.adapter;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.File;
import java.util.Iterator;

import org.privetro.ActionsMenu$1;
import org.privetro.FileGallery;
import org.privetro.Privetro;
import org.privetro.Privetro$2;
import org.privetro.surface.HistoryState;

public final class GalleryItemClickListener implements View.OnClickListener {
   public final int classId;
   public final ActionsMenu$1 listener;
   public final File file;

   public GalleryItemClickListener(ActionsMenu$1 actionsListener, File file, int classId) {
      this.classId = classId;
      this.listener = actionsListener;
      this.file = file;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      File file = this.file;
      ActionsMenu$1 actionsListener = this.listener;
      switch (classId) {
         case 0:
            // Open the clicked drawing and close the gallery.
            actionsListener.getClass();
            Uri uri = Uri.fromFile(file);
            FileGallery fileGallery = (FileGallery) actionsListener.gallery;
            FileGallery.ViewListener viewListener = fileGallery.listener;
            // With no listener attached to the gallery, the click does nothing.
            if (viewListener != null) {
               Privetro privetro = ((Privetro$2) viewListener).privetro;
               ListeningExecutorService executorService = Privetro.EXECUTOR_SERVICE;
               // The file is opened before the gallery is detached, because the host is looked up
               // again through the gallery's listener, which must still be set at that point.
               privetro.open(uri);
               Privetro hostPrivetro = ((Privetro$2) fileGallery.listener).privetro;
               FileGallery openGallery = hostPrivetro.fileGallery;
               if (openGallery != null) {
                  openGallery.setListener(null);
                  hostPrivetro.parentLayout.removeView(hostPrivetro.fileGallery);
                  hostPrivetro.fileGallery = null;
               }
               // The surface resumes whether or not a gallery was still attached.
               hostPrivetro.mSurface.resume();
            }
            return;
         default:
            // Delete every file sharing this image's id and drop the entry from the gallery list.
            FileGallery galleryView = (FileGallery) actionsListener.gallery;
            Privetro activity = (Privetro) actionsListener.dialog;
            // If the saved state can't be read and comes back null, nothing is deleted.
            HistoryState state = activity.fileHelper.read(Uri.fromFile(file));
            if (state != null) {
               String name = file.getName();
               // Example: for "image_42.png", indexOf("image_") is 0, so the id runs from index 6
               // up to where ".png" starts, giving "42".
               String imageId = name.substring(name.indexOf("image_") + 6, name.indexOf(".png"));
               File parentFile = file.getParentFile();
               // listFiles returns null when the parent can't be listed, and then all deletion is
               // skipped, including the background.
               if (parentFile.listFiles() != null) {
                  if (state.backgroundFilePath != null) {
                     File background = new File(state.backgroundFilePath.getPath());
                     background.delete();
                     // Below API 29 a scan broadcast is also sent; a SecurityException from it is
                     // only printed.
                     if (Build.VERSION.SDK_INT < 29) {
                        try {
                           activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(background)));
                        } catch (SecurityException e) {
                           e.printStackTrace();
                        }
                     }
                     // On every API level the removed background path is also handed to
                     // MediaScannerConnection.
                     MediaScannerConnection.scanFile(galleryView.getContext(), new String[]{background.getAbsolutePath()}, null, null);
                  }
                  // The folder is listed again here, after the background may already be gone, so
                  // a background stored in this folder no longer appears.
                  for (File related : parentFile.listFiles()) {
                     // Only this image's own files, "image_42.png", "image_42.skr" and so on, are
                     // deleted; "image_142.png" or "image_420.png" stay.
                     if (related.getName().startsWith("image_" + imageId + ".")) {
                        related.delete();
                        if (Build.VERSION.SDK_INT < 29) {
                           try {
                              activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(related)));
                           } catch (SecurityException e) {
                              e.printStackTrace();
                           }
                        }
                        // This runs once for each deleted file, but only the first pass finds the
                        // clicked entry; later passes end without a match because the entry is
                        // already gone.
                        if (galleryView.rvGallery.getAdapter() != null) {
                           GalleryAdapter galleryAdapter = (GalleryAdapter) galleryView.rvGallery.getAdapter();
                           Iterator<File> it = galleryAdapter.list.iterator();
                           while (true) {
                              if (it.hasNext()) {
                                 File item = it.next();
                                 if (item.getName().equals(file.getName())) {
                                    // The index is read before removal, so the notification names
                                    // the position the entry held.
                                    int indexOf = galleryAdapter.list.indexOf(item);
                                    it.remove();
                                    galleryAdapter.mObservable.notifyItemRangeRemoved(indexOf);
                                    break;
                                 }
                              } else
                                 break;
                           }
                        }
                        MediaScannerConnection.scanFile(galleryView.getContext(), new String[]{related.getAbsolutePath()}, null, null);
                     }
                  }
                  // Once every matching file has been handled, a media-mounted broadcast for the
                  // external storage root is sent below API 29.
                  if (Build.VERSION.SDK_INT < 29) {
                     try {
                        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                     } catch (SecurityException e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
            return;
      }
   }
}

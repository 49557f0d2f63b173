/*
 * Runs one of the layers panel's button actions, chosen by the number given at construction: 0
 * leaves merge selection, 1 and 2 merge the selected or all visible layers, 3 forwards a close
 * request, 4 and 5 add or duplicate a layer, 6 merges the active layer down, and any other number
 * deletes the active layer. Add, duplicate and delete change the stack and rebind the active layer
 * while holding the Surface's lock. They save history and rebuild the panel only after that, and
 * only when something actually changed.
 */
package org.privetro;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.privetro.surface.Layer;
import org.privetro.surface.LayerStack;
import org.privetro.surface.Surface;

/** Click handler for the panel's buttons; the action id picks the button. */
public final class LayersMenuActionClick implements View.OnClickListener {
   /**
    * Matched against 0 to 6 in onClick; 7 and any other value fall through to delete.
    */
   public final int action;
   public final LayersMenu menu;

   public LayersMenuActionClick(final LayersMenu menu, final int action) {
      this.action = action;
      this.menu = menu;
   }

   private void addLayer() {
      final Surface surface = menu.mSurface;
      synchronized (surface) {
         final LayerStack layers = surface.layers;
         Layer layer = null;
         // A zero width or height would make Bitmap.createBitmap throw, so adding also needs a
         // known canvas size as well as a free slot.
         if (layers.canAdd() && layers.width > 0 && layers.height > 0) {
            Bitmap bitmap = null;
            try {
               // On OutOfMemoryError the proven limit is set to the current count, but never below
               // 2. For example, with 5 layers it becomes 5, and the panel's advertised limit
               // follows it.
               bitmap = Bitmap.createBitmap(layers.width, layers.height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
               // Out of memory: the current count is the most this device holds.
               layers.provenLimit = Math.max(2, layers.layers.size());
            }
            if (bitmap != null) {
               layer = new Layer(bitmap, layers.nextName());
               // Index 0 is the bottom of the stack, so inserting at activeIndex puts the new
               // layer directly under the old active layer. activeIndex then names the new layer.
               // For example, with active 2 of 4, the new layer takes index 2 and the old active
               // layer moves to 3.
               layers.layers.add(layers.activeIndex, layer);
            }
         }
         // Nothing was added, so history and the panel are left alone.
         if (layer == null) {
            return;
         }
         surface.bindActiveLayer();
      }
      surface.historyHelper.saveState();
      menu.rebuild();
   }

   private void duplicateLayer() {
      final Surface surface = menu.mSurface;
      // The index is read before the lock is taken. A null result from duplicateLayer means no
      // copy was made.
      final int activeIndex = surface.getLayers().activeIndex;
      synchronized (surface) {
         if (surface.layers.duplicateLayer(activeIndex) == null) {
            return;
         }
         surface.bindActiveLayer();
      }
      surface.historyHelper.saveState();
      menu.rebuild();
   }

   private void deleteLayer() {
      final Surface surface = menu.mSurface;
      final int activeIndex = surface.getLayers().activeIndex;
      boolean deleted = false;
      synchronized (surface) {
         final LayerStack layers = surface.layers;
         final ArrayList list = layers.layers;
         // At least one layer must remain, and an out-of-range index is ignored.
         if (list.size() > 1 && activeIndex >= 0 && activeIndex < list.size()) {
            layers.recycle((Layer) list.remove(activeIndex));
            // Clamps only when the top layer was removed. For example, deleting index 2 of 3
            // leaves 2 >= size 2, so the active index becomes 1. Otherwise the same index now
            // names the layer that was above.
            if (layers.activeIndex >= list.size()) {
               layers.activeIndex = list.size() - 1;
            }
            deleted = true;
         }
         if (deleted) {
            surface.bindActiveLayer();
         }
      }
      if (deleted) {
         surface.historyHelper.saveState();
         menu.rebuild();
      }
   }

   private void leaveSelection() {
      menu.selectionMode = false;
      menu.selected.clear();
      menu.rebuild();
   }

   @Override
   public void onClick(final View view) {
      switch (action) {
         case 0: // cancel selection
            leaveSelection();
            return;
         case 1: { // merge the selected layers
            final ArrayList list = menu.mergeableSelection();
            // If mergeLayers reports failure, merge mode and the checkboxes stay as they were.
            if (list.size() >= 2 && menu.mSurface.mergeLayers(list)) {
               leaveSelection();
            }
            return;
         }
         case 2: { // flatten all visible layers
            // Flatten ignores the checkboxes and takes every visible layer.
            final ArrayList list = menu.visibleIndices();
            if (list.size() >= 2 && menu.mSurface.mergeLayers(list)) {
               leaveSelection();
            }
            return;
         }
         case 3: { // close
            final AdsListener listener = menu.listener;
            if (listener != null) {
               listener.onClose();
            }
            return;
         }
         case 4:
            addLayer();
            return;
         case 5:
            duplicateLayer();
            return;
         case 6: { // merge the active layer down
            final int activeIndex = menu.mSurface.getLayers().activeIndex;
            // Pairs the active layer with the one right below it, e.g. active 3 gives [2, 3]. The
            // bottom layer, at index 0, has nothing to merge into.
            if (activeIndex > 0
                  && menu.mSurface.mergeLayers(Arrays.asList(new Integer[] {activeIndex - 1, activeIndex}))) {
               menu.rebuild();
            }
            return;
         }
         default:
            deleteLayer();
      }
   }
}

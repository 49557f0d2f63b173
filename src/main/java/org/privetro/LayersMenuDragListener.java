/*
 * Reorders layers while a row is dragged by its handle. Each drag event moves the carried layer
 * one position toward the row under the pointer. Drags are accepted only after LayersMenuDragTouch
 * has set draggingIndex. Each step swaps two neighbouring layers under the Surface lock, keeps
 * activeIndex on the same layer, saves history and rebuilds the rows. The end of a drag resets
 * draggingIndex to -1.
 */
package org.privetro;

import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import org.privetro.surface.LayerStack;
import org.privetro.surface.Surface;

public final class LayersMenuDragListener implements View.OnDragListener {
   public final LayersMenu menu;

   public LayersMenuDragListener(final LayersMenu menu) {
      this.menu = menu;
   }

   @Override
   public boolean onDrag(final View view, final DragEvent event) {
      final int action = event.getAction();

      if (action == DragEvent.ACTION_DRAG_STARTED) {
         // Only drags started from a layer's handle are accepted.
         return menu.draggingIndex >= 0;
      }

      if (action == DragEvent.ACTION_DRAG_LOCATION || action == DragEvent.ACTION_DROP) {
         final float y = event.getY();

         if (menu.draggingIndex >= 0) {
            // Resolve the row under the pointer (top-down visually) and
            // map it to the model index.
            int position = -1;
            for (int i = 0; i < menu.container.getChildCount(); i++) {
               final View row = menu.container.getChildAt(i);
               if (y >= row.getTop() && y <= row.getBottom()) {
                  position = i;
                  break;
               }
            }

            if (position < 0) return true; // between rows: no move yet

            // Rows were added top-down, so child position p is model index size-1-p. For example,
            // with 4 layers, child 0 is model 3.
            final int model = menu.mSurface.getLayers().layers.size() - 1 - position;
            final int from = menu.draggingIndex;
            if (model == from) return true;

            // Move the carried layer one step towards the pointer.
            final boolean up = model > from;
            final Surface surface = menu.mSurface;
            boolean moved = false;
            synchronized (surface) {
               final LayerStack stack = surface.layers;
               final ArrayList list = stack.layers;
               // Only one swap happens per event, even when the pointer is several rows away.
               // Going from 0 toward 3 swaps 0 and 1, then 1 and 2 on later events, and so on.
               final int neighbor = up ? from + 1 : from - 1;
               if (from >= 0 && from < list.size() && neighbor >= 0 && neighbor < list.size()) {
                  Collections.swap(list, from, neighbor);
                  final int active = stack.activeIndex;
                  // The active layer is tracked by index, so it must follow whichever of the two
                  // swapped layers it was.
                  if (active == from) {
                     stack.activeIndex = neighbor;         // keep the active layer tracked
                  } else if (active == neighbor) {
                     stack.activeIndex = from;
                  }
                  moved = true;
               }
               if (moved) {
                  surface.bindActiveLayer();
               }
            }
            if (!moved) {
               return true;
            }
            surface.historyHelper.saveState();
            // draggingIndex follows the carried layer to its new index, so the next event compares
            // against where it now is.
            menu.draggingIndex += up ? 1 : -1;
            menu.rebuild();
         }
      }

      if (action == DragEvent.ACTION_DRAG_ENDED) {
         menu.draggingIndex = -1;
      }

      return true;
   }
}

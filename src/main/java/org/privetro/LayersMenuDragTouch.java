/*
 * Pressing a row's drag handle starts a system drag with the whole row as its shadow. It first
 * records the row's model index in draggingIndex, which LayersMenuDragListener needs in order to
 * accept the drag. startDragAndDrop is used from Android N and startDrag below that. A disabled
 * handle, as with a single layer, starts nothing.
 */
package org.privetro;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public final class LayersMenuDragTouch implements View.OnTouchListener {
   public final LayersMenu menu;
   public final int index;
   public final View row;

   public LayersMenuDragTouch(final LayersMenu menu, final int index, final View row) {
      this.menu = menu;
      this.index = index;
      this.row = row;
   }

   @Override
   public boolean onTouch(final View view, final MotionEvent event) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN && view.isEnabled()) {
         menu.draggingIndex = index;

         final View.DragShadowBuilder shadow = new View.DragShadowBuilder(row);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            row.startDragAndDrop(null, shadow, null, 0);
         } else {
            row.startDrag(null, shadow, null, 0);
         }

         return true; // the handle consumes the gesture; no row click
      }

      return false;
   }
}

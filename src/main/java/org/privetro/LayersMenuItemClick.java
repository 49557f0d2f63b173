/*
 * Handles a layer row's two click targets. The constructor's argument order sets the kind: (index,
 * layer) is the visibility toggle and (layer, index) is the row itself. The toggle flips
 * visibility under the Surface lock and redraws. A row click toggles the merge checkbox in merge
 * mode, or makes the layer active otherwise.
 */
package org.privetro;

import android.view.View;

import java.util.HashSet;

import org.privetro.surface.Layer;
import org.privetro.surface.Surface;

/** Row click (pick or select) and the row's visibility toggle. */
public final class LayersMenuItemClick implements View.OnClickListener {
   public final int kind;
   public final LayersMenu menu;
   public final int index;
   public final Layer layer;

   /** Visibility toggle. */
   public LayersMenuItemClick(final LayersMenu menu, final int index, final Layer layer) {
      this.kind = 0;
      this.menu = menu;
      this.index = index;
      this.layer = layer;
   }

   /** Row click. */
   public LayersMenuItemClick(final LayersMenu menu, final Layer layer, final int index) {
      this.kind = 1;
      this.menu = menu;
      this.layer = layer;
      this.index = index;
   }

   @Override
   public void onClick(final View view) {
      if (kind == 0) {
         final Surface surface = menu.mSurface;
         // The new value comes from the layer captured at rebuild time, but it is written to
         // whatever layer now sits at index.
         final boolean visible = !layer.visible;
         synchronized (surface) {
            if (index >= 0 && index < surface.layers.layers.size()) {
               surface.layers.get(index).visible = visible;
            }
         }
         surface.invalidate();
         menu.rebuild();
         return;
      }

      final HashSet selected = menu.selected;
      if (menu.selectionMode) {
         // Hidden layers cannot be merged, so taps on them do nothing in merge mode.
         if (layer.visible) {
            // remove returns false when the index was absent, so a single tap either unchecks or
            // checks.
            if (!selected.remove(index)) {
               selected.add(index);
            }
            menu.rebuild();
         }
      } else {
         menu.mSurface.selectLayer(index);
         menu.rebuild();
      }
   }
}

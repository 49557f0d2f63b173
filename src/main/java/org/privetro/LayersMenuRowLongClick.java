/*
 * Long-pressing a row outside merge mode enters merge mode with that row's layer preselected if it
 * is visible. The press is consumed either way.
 */
package org.privetro;

import android.view.View;

public final class LayersMenuRowLongClick implements View.OnLongClickListener {
   public final LayersMenu menu;
   public final int index;

   public LayersMenuRowLongClick(final LayersMenu menu, final int index) {
      this.menu = menu;
      this.index = index;
   }

   @Override
   public boolean onLongClick(final View view) {
      // Already selecting: a long-press changes nothing.
      if (!menu.selectionMode) {
         menu.enterSelection(index);
      }

      return true;
   }
}

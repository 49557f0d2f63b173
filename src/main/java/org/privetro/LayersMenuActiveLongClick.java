/*
 * Long-pressing the panel title starts the merge selection afresh, preselecting the active layer
 * if it is visible, and consumes the press.
 */
package org.privetro;

import android.view.View;

public final class LayersMenuActiveLongClick implements View.OnLongClickListener {
   public final LayersMenu menu;

   public LayersMenuActiveLongClick(final LayersMenu menu) {
      this.menu = menu;
   }

   @Override
   public boolean onLongClick(final View view) {
      menu.enterSelection(menu.mSurface.getLayers().activeIndex);

      return true;
   }
}

/*
 * Maps a 0 to 100 slider onto 0 to 255 alpha for one of two owners, chosen by kind.
 * BgColorPickerDialog stores the value and refreshes its label. The layers panel, for user moves
 * only, writes the value into the active layer under the Surface lock, redraws, and updates both
 * percentage labels in place without a rebuild.
 */
package org.privetro;

import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.privetro.surface.Surface;

/** Opacity slider of the layers panel (kind 0) or of BgColorPickerDialog (other kinds). */
public final class LayersMenuSeekListener implements SeekBar.OnSeekBarChangeListener {
   public final int kind;
   public final RelativeLayout owner;

   public LayersMenuSeekListener(final RelativeLayout owner, final int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   // Opacity changes apply live while dragging.
   @Override
   public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      if (kind != 0) {
         final BgColorPickerDialog dialog = (BgColorPickerDialog) owner;
         // For example, 50 gives round(127.5) = 128, and 100 gives 255.
         dialog.selectedAlpha = Math.round(progress * 255f / 100f);
         dialog.updateAlphaLabel();
         return;
      }

      // rebuild calls setProgress itself; this check keeps those programmatic changes from writing
      // back into the layer.
      if (fromUser) {
         final LayersMenu menu = (LayersMenu) owner;
         final Surface surface = menu.mSurface;
         final int active = surface.getLayers().activeIndex;
         // A round trip holds steady: 50 becomes 128, which rebuild shows as round(50.2) = 50.
         final int alpha = Math.round(progress * 255f / 100f);

         synchronized (surface) {
            if (active >= 0 && active < surface.layers.layers.size()) {
               surface.layers.get(active).alpha = Math.max(0, Math.min(255, alpha));
            }
         }
         surface.invalidate();

         menu.tvActiveAlpha.setText(menu.getContext().getString(R.string.layers_opacity_value, progress));

         // Reflect it live in the active row's "%" without waiting for a
         // full rebuild; the row list is top-down, the model is not.
         final int visualChild = menu.mSurface.getLayers().layers.size() - 1 - active;
         if (visualChild >= 0 && visualChild < menu.container.getChildCount()) {
            final TextView rowAlpha = menu.container.getChildAt(visualChild).findViewById(R.id.tv_layer_alpha);
            rowAlpha.setText(menu.getContext().getString(R.string.layers_opacity_short, progress));
         }
      }
   }

   @Override
   public void onStartTrackingTouch(final SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(final SeekBar seekBar) {
   }
}

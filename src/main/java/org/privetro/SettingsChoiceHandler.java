/*
 * Applies a choice picked in the settings menu, chosen by kind: 0 saves a canvas size or, for the
 * extra last row, opens the custom size dialog; 1 saves the orientation; any other kind saves the
 * zoom method. Kinds 1 and up also update the menu's remembered index and value label, so the next
 * dialog opens on the saved row.
 */
package org.privetro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class SettingsChoiceHandler implements SettingsMenu.OnChoice {
  public final int kind;
  public final SettingsMenu menu;
  public final String[] values;
  public final String[] labels;
  public SettingsChoiceHandler(final SettingsMenu menu,final String[] values,final String[] labels,final int kind) {
    this.kind = kind;
    this.menu = menu;
    this.labels = labels;
    this.values = values;
  }

  @Override
  public final void onPicked(final int which) {
    final SettingsMenu menu = this.menu;
    final String[] labels = this.labels;
    final String[] values = this.values;
    switch (this.kind) {
      case 0:
        // The custom row sits after the predefined ones, so its index equals the array length.
        if (which == values.length) {
          final View v = LayoutInflater.from(menu.mContext).inflate(R.layout.dialog_custom_canvas, menu, false);
          final EditText et_w = v.findViewById(R.id.et_canvas_width);
          final EditText et_h = v.findViewById(R.id.et_canvas_height);
          final TextView hint = v.findViewById(R.id.tv_canvas_custom_hint);
          hint.setText(menu.getContext().getString(R.string.canvas_size_range, 64, 4096));
          final android.content.SharedPreferences p = Prefs.instance.sharedPreferences;
          // Prefills from the saved "HxW" string with the width from parts[1]; an empty or
          // malformed value does not split into two parts and leaves both fields blank.
          final String[] parts = p.getString("canvas_size", "").split("x");
          if (parts.length == 2) {
            et_w.setText(parts[1]);
            et_h.setText(parts[0]);
          }
          final AlertDialog.Builder b = new AlertDialog.Builder(menu.mContext);
          b.setTitle(R.string.canvas_size_custom);
          b.setView(v);
          b.setPositiveButton(R.string.ok, null);
          b.setNegativeButton(R.string.cancel, null);
          final AlertDialog dlg = b.create();
          dlg.show();
          // Set on the button after show(), so tapping OK runs the validation without the dialog
          // dismissing itself; InputDialogListener dismisses it only on valid input.
          dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new InputDialogListener(menu, et_w, et_h, dlg, 0));
        } else {
          // For kind 0, SettingsOptionListener passes the size labels as values and the stored
          // "HxW" strings as labels, so labels[which] is the string saved.
          Prefs.instance.setValue("canvas_size", labels[which]);
          menu.updateCanvasSizeLabel();
          menu.warnAboutResize();
        }
        break;
      case 1:
        menu.checkedOrientation = which;
        Prefs.instance.setValue("canvas_orientation", values[which]);
        menu.tvOrientationValue.setText(labels[which]);
        break;
      default:
        menu.checkedZoomMethod = which;
        Prefs.instance.setValue("zoom_method", values[which]);
        menu.tvZoomValue.setText(labels[which]);
        break;
    }
  }
}

/*
 * Opens the picker for a settings row, chosen by kind: 0 a radio dialog for the zoom method, 1 a
 * sheet of canvas sizes with a custom entry, and any other kind a two-card orientation dialog.
 * Each picker starts on the saved choice and hands the picked index to a SettingsChoiceHandler
 * whose kind matches the setting. Dialogs commit through a ChoiceConfirmListener on Done, while
 * the sheet commits on a row tap through ChoiceClickListener kind 0.
 */
package org.privetro;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import org.privetro.widget.SheetLayout;

public final class SettingsOptionListener implements View.OnClickListener {
  public final int kind;
  public final SettingsMenu menu;
  public final String[] labels, values;
  public SettingsOptionListener(final SettingsMenu menu, final String[] labels, final String[] values,final int kind) {
    this.kind = kind;
    this.menu = menu;
    this.labels = labels;
    this.values = values;
  }

  @Override
  public final void onClick(View v) {
    final SettingsMenu menu = this.menu;
    final String[] labels = this.labels, values = this.values;
    switch (this.kind) {
      case 0:
        menu.showChoice(R.string.zoom_method, labels, menu.checkedZoomMethod,
            new SettingsChoiceHandler(menu, values, labels, 2));
        break;
      case 1:
        // Build full ordered list: predefined + "custom" option
        final int total = labels.length + 1;
        final String[] allLabels = new String[total];
        System.arraycopy(labels, 0, allLabels, 0, labels.length);
        allLabels[labels.length] = menu.getContext().getString(R.string.canvas_size_custom);

        final android.content.SharedPreferences p = Prefs.instance.sharedPreferences;
        final String saved = p.getString("canvas_size", "");
        int checkedSize = -1;
        for (int i = 0; i < values.length; i++) {
          if (values[i].equals(saved)) {
            checkedSize = i;
            break;
          }
        }
        // Saved size not in predefined list → it's a custom size, select the "custom" option
        if (checkedSize < 0 && !saved.isEmpty()) checkedSize = labels.length;
        checkedSize = Math.max(checkedSize, 0);

        // This argument order puts the labels into the handler's values slot and the stored
        // strings into its labels slot, the pairing its kind 0 expects.
        final SettingsMenu.OnChoice sizeSelectCb = new SettingsChoiceHandler(menu, labels, values, 0);

        // A sheet that is already shown is left as is, so a second tap on the row adds nothing.
        if (menu.canvasSizeSheet == null) {
          final View sheet = LayoutInflater.from(menu.mContext).inflate(R.layout.sheet_canvas_size, menu, false);
          final LinearLayout container = sheet.findViewById(R.id.size_container);
          final ScrollView scroll = sheet.findViewById(R.id.size_scroll);
          menu.canvasSizeSheet = sheet;

          View checkedView = null;
          for (int i = 0; i < total; i++) {
            final View itemView = LayoutInflater.from(menu.mContext).inflate(R.layout.item_canvas_size, container, false);
            final TextView titleTv = itemView.findViewById(R.id.size_title);
            titleTv.setText(allLabels[i]);
            final TextView descTv = itemView.findViewById(R.id.size_desc);
            // Only the first row describes its size, using the display's width and height in
            // pixels.
            if (i == 0) {
              final DisplayMetrics dm = menu.getResources().getDisplayMetrics();
              descTv.setText(String.format(Locale.getDefault(), "%d × %d", dm.widthPixels, dm.heightPixels));
              descTv.setVisibility(View.VISIBLE);
            }

            final boolean isChecked = i == checkedSize;
            itemView.setSelected(isChecked);
            itemView.findViewById(R.id.size_check).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            if (isChecked) checkedView = itemView;

            itemView.setOnClickListener(new ChoiceClickListener(menu, sizeSelectCb, i, 0));
            container.addView(itemView);
          }

          if (checkedView != null) {
            final View scrollTarget = checkedView;
            // Posted so the scroll runs after layout has given the checked row its top offset.
            scroll.post(() -> scroll.scrollTo(0, scrollTarget.getTop()));
          }

          sheet.findViewById(R.id.canvas_size_scrim).setOnClickListener(new SettingsMenuClickListener(menu, 2));

          menu.addView(sheet);
          ((SheetLayout) sheet).setOnDismissRequest(menu::closeCanvasSizeSheet);
        }
        break;
      default:
        final SettingsMenu.OnChoice choiceCb = new SettingsChoiceHandler(menu, values, labels, 1);
        final View dialog = LayoutInflater.from(menu.mContext).inflate(R.layout.dialog_orientation, menu, false);
        final View cardPortrait = dialog.findViewById(R.id.card_portrait);
        final View cardLandscape = dialog.findViewById(R.id.card_landscape);
        final View checkPortrait = dialog.findViewById(R.id.check_portrait);
        final View checkLandscape = dialog.findViewById(R.id.check_landscape);
        ((TextView) dialog.findViewById(R.id.label_portrait)).setText(labels[0]);
        ((TextView) dialog.findViewById(R.id.label_landscape)).setText(labels.length > 1 ? labels[1] : "");

        // A copy of the checked index; cancelling leaves checkedOrientation unchanged, because
        // only Done passes selection[0] to the handler.
        final int[] selection = {menu.checkedOrientation};
        final OrientationRefresher refresher =
            new OrientationRefresher(selection, cardPortrait, cardLandscape, checkPortrait, checkLandscape);
        // Paints the initial state before any tap.
        refresher.run();
        cardPortrait.setOnClickListener(new OrientationCardListener(selection, refresher, 0));
        cardLandscape.setOnClickListener(new OrientationCardListener(selection, refresher, 1));

        final AlertDialog.Builder b = new AlertDialog.Builder(menu.mContext);
        b.setTitle(R.string.orientation);
        b.setView(dialog);
        b.setNegativeButton(R.string.cancel, null);
        b.setPositiveButton(R.string.settings_done, new ChoiceConfirmListener(choiceCb, selection, 1));
        b.create().show();
        break;
    }
  }
}

/*
 * A settings overlay whose rows open choice dialogs and a canvas size sheet, toggle switches, and
 * start help, share and rate actions. init binds the already-inflated views, shows the current
 * preference values and gives each row a listener that holds this menu. Those listeners call back
 * into showChoice, closeCanvasSizeSheet, updateCanvasSizeLabel and warnAboutResize and write the
 * checked index fields, so init must run before any row is tapped. Choices reach an OnChoice only
 * after the dialog's Done button or a sheet row tap, while switches save at once.
 */
package org.privetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;

import org.privetro.surface.PaperTexture;
import org.privetro.widget.SheetLayout;

public final class SettingsMenu extends RelativeLayout {

  /**
   * Receives the index of the picked row; for canvas sizes, the index one past the predefined
   * sizes means the custom row.
   */
  public interface OnChoice {
    void onPicked(int which);
  }

  /**
   * Has no methods. The menu reports to the activity through its AdsListener (setListener), and
   * SettingsMenuClickListener reaches the activity through mContext.
   */
  public interface ViewListener {

  }

  /**
   * Set by init; the listeners use it as the dialog context and to start activities.
   */
  public MainActivity mContext;

  public AdsListener listener;

  /**
   * Non-null only while the canvas size sheet is attached, which keeps SettingsOptionListener from
   * opening a second sheet.
   */
  public View canvasSizeSheet;

  public TextView tvCanvasSizeLabel;
  public TextView tvOrientationValue;
  public TextView tvZoomValue;
  public TextView tvThemeValue;
  /**
   * Index of the saved value in the zoom value array, kept so the zoom dialog opens with the saved
   * row checked; checkedOrientation does the same for orientation.
   */
  public int checkedZoomMethod;
  public int checkedOrientation;
  public int checkedTheme;

  public final void closeCanvasSizeSheet() {
    final View sheet = canvasSizeSheet;
    if (sheet == null) return;
    // Cleared before hiding, so further calls from the scrim, the sheet's dismiss request or a row
    // pick do nothing while the sheet hides; the view is removed in the callback given to hide.
    canvasSizeSheet = null;
    ((SheetLayout) sheet).hide(() -> removeView(sheet));
  }

  public void setListener(final AdsListener listener) {
    this.listener = listener;
  }

  public SettingsMenu(Context context) {
    super(context);
  }

  /**
   * Binds the views of settings_layout, which the caller has inflated into this menu, and wires its
   * rows. Unset prefs show the defaults the rest of the app falls back to: zoom method "MULTI" and
   * orientation "1" (portrait).
   */
  public final void init(final MainActivity activity) {
    mContext = activity;
    final SharedPreferences p = Prefs.instance.sharedPreferences;
    tvCanvasSizeLabel = findViewById(R.id.tv_canvas_size_value);
    tvOrientationValue = findViewById(R.id.tv_orientation_value);
    tvZoomValue = findViewById(R.id.tv_zoom_value);

    final String[] zoomLabels = getResources().getStringArray(R.array.zoom_method_labels);
    final String[] zoomValues = getResources().getStringArray(R.array.zoom_method_values);
    // indexOf gives -1 for an unknown stored value, so Math.max falls back to row 0.
    checkedZoomMethod = Math.max(0, Arrays.asList(zoomValues).indexOf(p.getString("zoom_method", "MULTI")));
    tvZoomValue.setText(zoomLabels[checkedZoomMethod]);
    findViewById(R.id.row_zoom_method).setOnClickListener(new SettingsOptionListener(this, zoomLabels, zoomValues, 0));

    // Sizes are stored "HxW" and listed "W × H", as updateCanvasSizeLabel shows them.
    final String[] sizeValues = getResources().getStringArray(R.array.sizesArray);
    final String[] sizeLabels = new String[sizeValues.length];
    for (int i = 0; i < sizeValues.length; i++) {
      // Each entry needs an "x", or parts[1] throws; "1080x1920" is listed as "1920 × 1080".
      final String[] parts = sizeValues[i].split("x");
      sizeLabels[i] = parts[1] + " × " + parts[0];
    }
    findViewById(R.id.row_canvas_size).setOnClickListener(new SettingsOptionListener(this, sizeLabels, sizeValues, 1));
    updateCanvasSizeLabel();

    final String[] orientLabels = getResources().getStringArray(R.array.orientation_labels);
    final String[] orientValues = getResources().getStringArray(R.array.orientation_values);
    checkedOrientation = Math.max(0, Arrays.asList(orientValues).indexOf(p.getString("canvas_orientation", "1")));
    tvOrientationValue.setText(orientLabels[checkedOrientation]);
    findViewById(R.id.row_orientation).setOnClickListener(new SettingsOptionListener(this, orientLabels, orientValues, 2));

    // The rows take the taps: each listener flips its switch itself.
    final SwitchCompat swStylus = findViewById(R.id.sw_stylus_pressure);
    swStylus.setChecked(p.getBoolean("stylus_pressure", false));
    findViewById(R.id.row_stylus_pressure).setOnClickListener(new SettingsSwitchListener(swStylus, 0));
    final SwitchCompat swVolume = findViewById(R.id.sw_volume_controls);
    swVolume.setChecked(p.getBoolean("volume_controls_enabled", false));
    findViewById(R.id.row_volume_controls).setOnClickListener(new SettingsSwitchListener(swVolume, 1));
    final SwitchCompat swBgAlpha = findViewById(R.id.sw_show_bg_alpha);
    swBgAlpha.setChecked(p.getBoolean("PREF_SHOW_BG_ALPHA", false));
    findViewById(R.id.row_show_bg_alpha).setOnClickListener(new SettingsSwitchListener(swBgAlpha, 2));

    final String[] paperNames = new String[PaperTexture.NAMES.length];
    for (int i = 0; i < paperNames.length; i++) paperNames[i] = getResources().getString(PaperTexture.NAMES[i]);
    final TextView tvPaper = findViewById(R.id.tv_paper_texture_value);
    updatePaperValue(tvPaper, paperNames);
    findViewById(R.id.row_paper_texture).setOnClickListener(new SettingsRowClickListener(this, paperNames, tvPaper, 2));

    findViewById(R.id.btn_settings_close).setOnClickListener(new SettingsMenuClickListener(this, 0));
    findViewById(R.id.row_help).setOnClickListener(new SettingsMenuClickListener(this, 1));
    findViewById(R.id.row_share_app).setOnClickListener(new SettingsMenuClickListener(this, 3));
    findViewById(R.id.row_rate_app).setOnClickListener(new SettingsMenuClickListener(this, 4));
  }

  /**
   * Shows a radio list dialog in which taps only move the pending index in selected; choice
   * receives it when Done is pressed, and Cancel drops it.
   */
  public final void showChoice(final int titleRes, final String[] labels, final int checked, final OnChoice choice) {
    final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choice, this, false);
    final LinearLayout group = view.findViewById(R.id.choice_container);
    final int[] selected = {checked};
    final RadioButton[] buttons = new RadioButton[labels.length];
    for (int i = 0; i < labels.length; i++) {
      final RadioButton button = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_choice, group, false);
      button.setText(labels[i]);
      button.setChecked(i == checked);
      button.setTypeface(null, i == checked ? Typeface.BOLD : Typeface.NORMAL);
      // Each listener gets the buttons array before it is full, which is complete by the time any
      // button can be tapped because the dialog is shown after the loop.
      button.setOnClickListener(new ChoiceClickListener(selected, i, buttons));
      buttons[i] = button;
      group.addView(button);
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(titleRes);
    builder.setView(view);
    builder.setNegativeButton(R.string.cancel, null);
    builder.setPositiveButton(R.string.settings_done, new ChoiceConfirmListener(choice, selected, 0));
    builder.create().show();
  }

  public final void updateCanvasSizeLabel() {
    // Returns early when init has not yet bound the label.
    if (tvCanvasSizeLabel == null) return;
    final SharedPreferences p = Prefs.instance.sharedPreferences;
    final String saved = p.getString("canvas_size", "");
    if (saved.isEmpty()) {
      // With no saved size, the first sizesArray entry is shown as stored, in "HxW" form.
      tvCanvasSizeLabel.setText(getResources().getStringArray(R.array.sizesArray)[0]);
      return;
    }
    final String[] parts = saved.split("x");
    if (parts.length == 2) {
      tvCanvasSizeLabel.setText(parts[1] + " × " + parts[0]);
    } else {
      // A saved value that does not split into exactly two parts is shown as is.
      tvCanvasSizeLabel.setText(saved);
    }
  }

  public final void warnAboutResize() {
    final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
    alert.setMessage(R.string.warning_before_resize);
    alert.setPositiveButton(R.string.ok, (d, i) -> {});
    // Skips the dialog when the activity is finishing, and logs instead of crashing if showing
    // fails.
    if (!mContext.isFinishing()) {
      try {
        alert.create().show();
      } catch (Exception e) {
        Log.wtf("Privetro", "Exception caught", e);
      }
    }
  }

  public static void updatePaperValue(final TextView value, final String[] labels) {
    // Until SponsorKit reports open, the row shows the locked text instead of a texture name.
    if (!SponsorKit.isOpen()) {
      value.setText(R.string.sponsor_locked);
      return;
    }
    int idx = Prefs.instance.sharedPreferences.getInt("paper_texture", 0);
    // An out-of-range stored index falls back to 0, so labels must not be empty.
    if (idx < 0 || idx >= labels.length) idx = 0;
    value.setText(labels[idx]);
  }
}

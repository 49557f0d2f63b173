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

import androidx.appcompat.app.AlertController$AlertParams;

import com.android.billingclient.api.zzcr;

import kotlin.io.TextStreamsKt;

public final class SettingsMenu extends RelativeLayout {

  public MainActivity mContext;

  public AdsListener listener;

  public View canvasSizeSheet;

  public TextView tvCanvasSizeLabel;
  public TextView tvOrientationValue;
  public TextView tvZoomValue;
  public TextView tvThemeValue;
  public int checkedZoomMethod;
  public int checkedOrientation;
  public int checkedTheme;

  /**
   * The field is cleared before removal, so a second call does nothing and SettingsOptionListener
   * may build a new sheet.
   */
  public final void closeCanvasSizeSheet() {
    final View sheet = canvasSizeSheet;
    if (sheet == null) return;
    canvasSizeSheet = null;
    TextStreamsKt.close(sheet, () -> removeView(sheet));
  }

  public void init(final MainActivity activity) {
  }

  public void setListener(final AdsListener listener) {
    this.listener = listener;
  }

  public SettingsMenu(Context context) {
    super(context);
  }

  /**
   * Dialog with one radio button per label. The pick is kept in a one-element array shared by the
   * button listeners and the Done listener, so Cancel drops it and choice is not called.
   */
  public final void showChoice(final int titleRes, final String[] labels, final int checked, final SettingsMenu$OnChoice choice) {
    final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choice, this, false);
    final LinearLayout group = view.findViewById(R.id.choice_container);
    final int[] selected = {checked};
    final RadioButton[] buttons = new RadioButton[labels.length];
    for (int i = 0; i < labels.length; i++) {
      final RadioButton button = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_choice, group, false);
      button.setText(labels[i]);
      // If checked is outside the label range, no button starts checked or bold.
      button.setChecked(i == checked);
      button.setTypeface(null, i == checked ? Typeface.BOLD : Typeface.NORMAL);
      button.setOnClickListener(new ChoiceClickListener(selected, i, buttons));
      buttons[i] = button;
      group.addView(button);
    }
    final zzcr builder = new zzcr(mContext);
    builder.setTitle(titleRes);
    ((AlertController$AlertParams) builder.zza).mView = view;
    builder.setNegativeButton(R.string.cancel, null);
    builder.setPositiveButton(R.string.settings_done, new ChoiceConfirmListener(choice, selected, 0));
    builder.create().show();
  }

  /**
   * "canvas_size" is stored height first, as in "1920x1080", and shown width first, as "1080 ×
   * 1920".
   */
  public final void updateCanvasSizeLabel() {
    if (tvCanvasSizeLabel == null) return;
    final SharedPreferences p = Prefs.instance.sharedPreferences;
    final String saved = p.getString("canvas_size", "");
    // An empty saved value means no size was ever chosen, so the first entry of sizesArray is
    // shown.
    if (saved.isEmpty()) {
      tvCanvasSizeLabel.setText(getResources().getStringArray(R.array.sizesArray)[0]);
      return;
    }
    final String[] parts = saved.split("x");
    if (parts.length == 2) {
      tvCanvasSizeLabel.setText(parts[1] + " × " + parts[0]);
    } else {
      // A value that is not exactly two parts split on "x" is shown as stored.
      tvCanvasSizeLabel.setText(saved);
    }
  }

  /**
   * Shown after every canvas size change. It is skipped while the activity is finishing, and a
   * failing show() is logged instead of thrown.
   */
  public final void warnAboutResize() {
    final zzcr alert = new zzcr(mContext);
    final AlertController$AlertParams params = (AlertController$AlertParams) alert.zza;
    params.mMessage = params.mContext.getText(R.string.warning_before_resize);
    alert.setPositiveButton(R.string.ok, (d, i) -> {});
    if (!mContext.isFinishing()) {
      try {
        alert.create().show();
      } catch (Exception e) {
        Log.wtf("Privetro", "Exception caught", e);
      }
    }
  }

  /**
   * Shows the paper texture label for the saved "paper_texture" index, or the locked text while
   * SponsorKit is not open. labels must not be empty, since an out-of-range index falls back to 0.
   */
  public static void updatePaperValue(final TextView value, final String[] labels) {
    if (!SponsorKit.isOpen()) {
      value.setText(R.string.sponsor_locked);
      return;
    }
    int idx = Prefs.instance.sharedPreferences.getInt("paper_texture", 0);
    // A stale or negative saved index shows the first label rather than throwing.
    if (idx < 0 || idx >= labels.length) idx = 0;
    value.setText(labels[idx]);
  }
}

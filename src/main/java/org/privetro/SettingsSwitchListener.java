/*
 * Row tap listener that flips its switch and saves the new state under a boolean preference chosen
 * by kind: 0 stylus_pressure, 1 volume_controls_enabled, any other kind PREF_SHOW_BG_ALPHA.
 */
package org.privetro;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class SettingsSwitchListener implements View.OnClickListener {
  public final int kind;
  public final SwitchCompat toggle;
  public SettingsSwitchListener(final SwitchCompat toggle,final int kind) {
    this.kind = kind;
    this.toggle = toggle;
  }

  @Override
  public final void onClick(View v) {
    final SwitchCompat toggle = this.toggle;
    switch (this.kind) {
      case 0:
        // The switch is flipped first, so isChecked() already returns the value that gets saved.
        toggle.setChecked(!toggle.isChecked());
        Prefs.instance.setValue("stylus_pressure", toggle.isChecked());
        break;
      case 1:
        toggle.setChecked(!toggle.isChecked());
        Prefs.instance.setValue("volume_controls_enabled", toggle.isChecked());
        break;
      default:
        toggle.setChecked(!toggle.isChecked());
        Prefs.instance.setValue("PREF_SHOW_BG_ALPHA", toggle.isChecked());
        break;
    }
  }
}

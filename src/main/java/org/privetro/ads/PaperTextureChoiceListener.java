package org.privetro.ads;

import android.widget.TextView;

import org.privetro.Prefs;
import org.privetro.SettingsMenu;

/**
 * The paper texture choice of the settings menu (kind 5, built by SettingsRowClickListener):
 * stores pref "paper_texture" and shows the picked name in the row.
 */
public final class PaperTextureChoiceListener implements SettingsMenu.OnChoice {
  public final int kind;
  public final SettingsMenu menu;
  public final TextView value;
  public final String[] names;

  public PaperTextureChoiceListener(final int kind, final SettingsMenu menu, final TextView value, final String[] names) {
    this.kind = kind;
    this.menu = menu;
    this.value = value;
    this.names = names;
  }

  @Override
  public void onPicked(final int which) {
    Prefs.instance.setValue("paper_texture", which);
    SettingsMenu.updatePaperValue(value, names);
    // The surface draws the texture under the strokes: repaint it with the new one.
    menu.mContext.mSurface.invalidate();
  }
}

/*
 * Commits a pending choice when a dialog's Done button is pressed by passing selected[0], which
 * the dialog's row listeners keep updating, to the OnChoice; every kind does the same.
 */
package org.privetro;

public final class ChoiceConfirmListener implements android.content.DialogInterface.OnClickListener {
  public final int kind;
  public final SettingsMenu.OnChoice choice;
  public final int[] selected;
  public ChoiceConfirmListener(final SettingsMenu.OnChoice choice,final int[] selected,final int kind) {
    this.kind = kind;
    this.choice = choice;
    this.selected = selected;
  }

  @Override
  public final void onClick(android.content.DialogInterface d, int w) {
    switch (this.kind) {
      case 0:
        this.choice.onPicked(selected[0]);
        break;
      default:
        this.choice.onPicked(selected[0]);
        break;
    }
  }
}

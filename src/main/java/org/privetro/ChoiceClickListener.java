/*
 * Handles taps on choice rows in three modes chosen by kind. Kind 0 is a canvas size sheet row: it
 * closes the menu's sheet and then hands the row index to a SettingsChoiceHandler. Kind 1 is a
 * radio button in a choice dialog: it records the index in a shared one-element array and restyles
 * every button, leaving the commit to ChoiceConfirmListener. Any other kind dismisses a dialog and
 * shares a coffee rank text from a CoffeeScreen.
 */
package org.privetro;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import org.privetro.screen.CoffeeScreen;

public final class ChoiceClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target, other;
  public final int position;
  /**
   * Kind 1 constructor: selected is the same array the dialog's ChoiceConfirmListener reads, and
   * only the buttons array reference is kept, so the array may still be filling while this is
   * built.
   */
  public ChoiceClickListener(final int[] selected, final int i, final RadioButton[] buttons) {
    this.kind = 1;
    this.target = selected;
    this.position = i;
    this.other = buttons;
  }
  /**
   * Takes the menu and a SettingsChoiceHandler for kind 0, or a CoffeeScreen and its AlertDialog
   * for the share kind.
   */
  public ChoiceClickListener(final ViewGroup target, final Object other,final int position,final int kind) {
    this.kind = kind;
    this.target = target;
    this.other = other;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    final Object target = this.target, other = this.other;
    final int position = this.position;
    switch (this.kind) {
      case 0:
        ((SettingsMenu) target).closeCanvasSizeSheet();
        ((SettingsChoiceHandler) other).onPicked(position);
        break;
      case 1:
        final int[] selected = (int[]) target;
        // Only the pending pick changes here, so Cancel leaves preferences untouched because
        // nothing is saved until Done reads selected[0].
        selected[0] = position;
        final RadioButton[] buttons = (RadioButton[]) other;
        final int n = buttons.length;
        for (int i = 0; i < n; i++) {
          buttons[i].setChecked(i == position);
          buttons[i].setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        break;
      default:
        // Share the reached coffee rank
        final CoffeeScreen screen = (CoffeeScreen) target;
        ((AlertDialog) other).dismiss();
        // position serves both as the argument to CoffeeRanks.indexOf and as the first format
        // argument of the share text.
        final String rankName = CoffeeRanks.name(screen.getContext(), CoffeeRanks.indexOf(this.position));
        final String shareText = screen.getContext().getString(R.string.coffee_share_text, this.position, rankName)
            + "\n\nhttps://play.google.com/store/apps/details?id=org.privetro";
        final android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        screen.getContext().startActivity(android.content.Intent.createChooser(intent, screen.getContext().getString(R.string.coffee_share_achievement)));
        break;
    }
  }
}

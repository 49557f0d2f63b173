/*
 * Tapping the portrait card (kind 0) or the landscape card (other kinds) writes 0 or 1 into the
 * selection array shared with the dialog's ChoiceConfirmListener, then repaints both cards through
 * the refresher.
 */
package org.privetro;

import android.view.View;

public final class OrientationCardListener implements View.OnClickListener {
  public final int kind;
  public final int[] selection;
  public final OrientationRefresher refresher;
  public OrientationCardListener(final int[] s,final OrientationRefresher refresher,final int kind) {
    this.kind = kind;
    this.selection = s;
    this.refresher = refresher;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0:
        selection[0] = 0;
        refresher.run();
        break;
      default:
        selection[0] = 1;
        refresher.run();
        break;
    }
  }
}

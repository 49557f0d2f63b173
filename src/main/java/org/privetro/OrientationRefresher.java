/*
 * Repaints the two cards of the orientation dialog from a shared selection array; it runs once
 * when the dialog is built and again after each tap through OrientationCardListener.
 */
package org.privetro;

import android.view.View;

public final class OrientationRefresher implements Runnable {
  public final int kind;
  /**
   * first holds the int[] selection, second the landscape card, third the portrait check mark and
   * fourth the landscape check mark; selectedView is the portrait card.
   */
  public final Object first, second, third, fourth;
  public final View selectedView;

  public OrientationRefresher(final int[] s, final View p, final View l, final View pi, final View li) {
    this.kind = 0;
    this.first = s;
    this.selectedView = p;
    this.second = l;
    this.third = pi;
    this.fourth = li;
  }

  /**
   * Repaints the orientation cards from selection[0], where 0 is portrait.
   */
  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        // Any value other than 0 counts as landscape; INVISIBLE keeps the hidden mark's space, so
        // the cards do not shift.
        final boolean pSel = ((int[]) first)[0] == 0;
        selectedView.setSelected(pSel);
        ((View) second).setSelected(!pSel);
        ((View) third).setVisibility(pSel ? View.VISIBLE : View.INVISIBLE);
        ((View) fourth).setVisibility(pSel ? View.INVISIBLE : View.VISIBLE);
        break;
    }
  }
}

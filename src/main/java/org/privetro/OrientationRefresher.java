package org.privetro;

import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdgeBase;
import androidx.activity.SystemBarStyle;

public final class OrientationRefresher implements Runnable {
  public final int kind;
  public final Object first, second, third, fourth;
  public final View selectedView;
  public OrientationRefresher(final EdgeToEdgeBase edgeToEdgeBase, final SystemBarStyle statusBarStyle, final SystemBarStyle navBarStyle, final MainActivity activity, final View rootView) {
    this.kind = 1;
    this.first = edgeToEdgeBase;
    this.second = statusBarStyle;
    this.third = navBarStyle;
    this.fourth = activity;
    this.selectedView = rootView;
  }

  public OrientationRefresher(final int[] s, final View p, final View l, final View pi, final View li) {
    this.kind = 0;
    this.first = s;
    this.selectedView = p;
    this.second = l;
    this.third = pi;
    this.fourth = li;
  }

  /**
   * Kind 0 repaints the orientation cards from selection[0], where 0 is portrait. Kind 1
   * re-applies the system bar styles to the activity window.
   */
  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        final boolean pSel = ((int[]) first)[0] == 0;
        selectedView.setSelected(pSel);
        ((View) second).setSelected(!pSel);
        ((View) third).setVisibility(pSel ? View.VISIBLE : View.INVISIBLE);
        ((View) fourth).setVisibility(pSel ? View.INVISIBLE : View.VISIBLE);
        break;
      default:
        final Window window = ((MainActivity) this.fourth).getWindow();
        final SystemBarStyle statusBarStyle = (SystemBarStyle) this.second;
        final SystemBarStyle navBarStyle = (SystemBarStyle) this.third;
        statusBarStyle.detectDarkMode.invoke(this.selectedView.getResources());
        navBarStyle.detectDarkMode.invoke(this.selectedView.getResources());
        ((EdgeToEdgeBase) this.first).setUp(statusBarStyle, navBarStyle, window, this.selectedView, true, true);
        break;
    }
  }
}

/*
 * Holds the text views of the support layout, looked up by id under an already inflated root view.
 * bind finds every id and passes the results by position to the constructor. The constructor keeps
 * only the text views as final fields. Each donate row has a label view paired with a counter
 * view, and two more views hold a total and a description.
 */
package org.privetro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.privetro.R;

public final class SupportLayoutBinding {

  /**
   * Label view of the first donate row; tvDonate1Counter beside it holds that row's count, and
   * rows 2 to 8 follow the same pattern.
   */
  public final TextView tvDonate1;

  public final TextView tvDonate1Counter;

  public final TextView tvDonate2;

  public final TextView tvDonate2Counter;

  public final TextView tvDonate3;

  public final TextView tvDonate3Counter;

  public final TextView tvDonate4;

  public final TextView tvDonate4Counter;

  public final TextView tvDonate5;

  public final TextView tvDonate5Counter;

  public final TextView tvDonate6;

  public final TextView tvDonate6Counter;

  public final TextView tvDonate7;

  public final TextView tvDonate7Counter;

  public final TextView tvDonate8;

  public final TextView tvDonate8Counter;

  public final TextView tvDonateTotal;

  public final TextView tvSupportProjectDesc;

  /**
   * Parameters are positional and must stay in the order bind passes them; the image view and the
   * eight linear layouts are accepted but not stored.
   */
  public SupportLayoutBinding(ImageView ivSupportBack, LinearLayout llDonate1, LinearLayout llDonate2, LinearLayout llDonate3, LinearLayout llDonate4, LinearLayout llDonate5, LinearLayout llDonate6, LinearLayout llDonate7, LinearLayout llDonate8, TextView tvDonate1, TextView tvDonate1Counter, TextView tvDonate2, TextView tvDonate2Counter, TextView tvDonate3, TextView tvDonate3Counter, TextView tvDonate4, TextView tvDonate4Counter, TextView tvDonate5, TextView tvDonate5Counter, TextView tvDonate6, TextView tvDonate6Counter, TextView tvDonate7, TextView tvDonate7Counter, TextView tvDonate8, TextView tvDonate8Counter, TextView tvDonateTotal, TextView tvSupportProjectDesc) {
    this.tvDonate1 = tvDonate1;
    this.tvDonate1Counter = tvDonate1Counter;
    this.tvDonate2 = tvDonate2;
    this.tvDonate2Counter = tvDonate2Counter;
    this.tvDonate3 = tvDonate3;
    this.tvDonate3Counter = tvDonate3Counter;
    this.tvDonate4 = tvDonate4;
    this.tvDonate4Counter = tvDonate4Counter;
    this.tvDonate5 = tvDonate5;
    this.tvDonate5Counter = tvDonate5Counter;
    this.tvDonate6 = tvDonate6;
    this.tvDonate6Counter = tvDonate6Counter;
    this.tvDonate7 = tvDonate7;
    this.tvDonate7Counter = tvDonate7Counter;
    this.tvDonate8 = tvDonate8;
    this.tvDonate8Counter = tvDonate8Counter;
    this.tvDonateTotal = tvDonateTotal;
    this.tvSupportProjectDesc = tvSupportProjectDesc;
  }

  /** Binds the views of R.layout.support_layout inflated under root. */
  public static SupportLayoutBinding bind(View root) {
    // Each findViewById result is cast to the type of its constructor parameter, so an id whose
    // view has another type throws ClassCastException here. An id absent under root gives a null
    // field. Swapping two ids of the same view type compiles but binds the wrong views.
    return new SupportLayoutBinding(root.findViewById(R.id.iv_support_back),
        root.findViewById(R.id.ll_donate_1), root.findViewById(R.id.ll_donate_2),
        root.findViewById(R.id.ll_donate_3), root.findViewById(R.id.ll_donate_4),
        root.findViewById(R.id.ll_donate_5), root.findViewById(R.id.ll_donate_6),
        root.findViewById(R.id.ll_donate_7), root.findViewById(R.id.ll_donate_8),
        root.findViewById(R.id.tv_donate_1), root.findViewById(R.id.tv_donate_1_counter),
        root.findViewById(R.id.tv_donate_2), root.findViewById(R.id.tv_donate_2_counter),
        root.findViewById(R.id.tv_donate_3), root.findViewById(R.id.tv_donate_3_counter),
        root.findViewById(R.id.tv_donate_4), root.findViewById(R.id.tv_donate_4_counter),
        root.findViewById(R.id.tv_donate_5), root.findViewById(R.id.tv_donate_5_counter),
        root.findViewById(R.id.tv_donate_6), root.findViewById(R.id.tv_donate_6_counter),
        root.findViewById(R.id.tv_donate_7), root.findViewById(R.id.tv_donate_7_counter),
        root.findViewById(R.id.tv_donate_8), root.findViewById(R.id.tv_donate_8_counter),
        root.findViewById(R.id.tv_donate_total), root.findViewById(R.id.tv_support_project_desc));
  }
}

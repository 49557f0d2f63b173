package org.privetro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.privetro.R;

/**
 * A {@link LinearLayout} that caps its width at a maximum and, optionally, its height at a
 * fraction of the height its parent offers.
 */
public class MaxWidthLayout extends LinearLayout {
  public int maxWidth;
  public float maxHeightPercent;

  public MaxWidthLayout(Context context) {
    this(context, null);
  }

  public MaxWidthLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Defaults to R.dimen.content_max_width; the maxContentWidth attribute overrides it.
    maxWidth = getResources().getDimensionPixelSize(R.dimen.content_max_width);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthLayout);
      maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLayout_maxContentWidth, maxWidth);
      maxHeightPercent = a.getFloat(R.styleable.MaxWidthLayout_maxContentHeightPercent, 0f);
      a.recycle();
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only a parent offer wider than maxWidth is replaced; a non-positive maxWidth leaves the
    // width spec untouched.
    int width = widthMeasureSpec;
    if (maxWidth > 0) {
      int size = MeasureSpec.getSize(width);
      if (size > maxWidth) {
        // An UNSPECIFIED parent gets AT_MOST so content may stay narrower; AT_MOST and EXACTLY
        // both become EXACTLY, so an offer of 1200px with maxWidth 800 measures at exactly 800.
        int mode =
            MeasureSpec.getMode(width) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.AT_MOST
                : MeasureSpec.EXACTLY;
        width = MeasureSpec.makeMeasureSpec(maxWidth, mode);
      }
    }

    // Cap the height to a fraction of the parent's height when the parent measures with AT_MOST.
    int height = heightMeasureSpec;
    if (maxHeightPercent > 0f && MeasureSpec.getMode(height) == MeasureSpec.AT_MOST) {
      int parentHeight = MeasureSpec.getSize(height);
      // Truncates toward zero, e.g. 1000px * 0.45 = 450px.
      int maxHeight = (int) (parentHeight * maxHeightPercent);
      height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
    }

    super.onMeasure(width, height);
  }
}

/*
 * Button that shows an optional drawable above its text and paints a white rounded rectangle
 * behind the text lines before normal drawing. The image comes from android:src or setImage, the
 * text is lowercased once at construction, and setActive switches the backdrop to light grey.
 */
package org.privetro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.Button;

import org.privetro.R;

/**
 * Usage: <org.privetro.widget.SImageButton
 *          android:layout_width="wrap_content"
 *          android:layout_height="wrap_content"
 *          android:text="Text"
 *          android:src="@drawable/img"
 * />
 *
 */
public class SImageButton extends Button {

    /**
     * Sizes in dp, converted to pixels with the display density in the constructor.
     */
    static final float CORNER_RADIUS = 1;
    static final float PADDING_H = 3;
    static final float PADDING_V = 0;

    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mCornerRadius;
    private float mPaddingH;
    private float mPaddingV;


    public SImageButton(Context context) {
        this(context, null);
    }

    public SImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.TRANSPARENT);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SImageButton, defStyle, 0);
        int resId = attributes.getResourceId(R.styleable.SImageButton_android_src, 0);
        // A missing src attribute yields id 0, which setImage ignores.
        setImage(resId);
        attributes.recycle();

        CharSequence text = this.getText();
        if (text != null) {
            // Only text from the layout attributes is lowercased; later setText calls keep their
            // case.
            super.setText(text.toString().toLowerCase());
        }

        mPaint.setColor(Color.WHITE);

        // With density 2.0 the corner radius becomes 2 px and the horizontal padding 6 px.
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        mCornerRadius = CORNER_RADIUS * scale;
        mPaddingH = PADDING_H * scale;
        mPaddingV = PADDING_V * scale;
    }

    public void setImage(int id) {
        if (id != 0) {
            Drawable img = getContext().getResources().getDrawable(id);
            this.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // With empty text no backdrop is drawn.
        boolean drawable = this.getText().length() > 0;

        if (drawable) {
            final Layout layout = this.getLayout();

            // these don't include scroll (apparently)
            final int left = this.getCompoundPaddingLeft();
            final int top = this.getExtendedPaddingTop();

            float minLeft = layout.getLineLeft(0);
            float maxRight = layout.getLineRight(0);
            // Widens over every line, so the box spans the widest extent of any line.
            for (int i = 0; i < layout.getLineCount(); i++) {
                minLeft = Math.min(layout.getLineLeft(i), minLeft);
                maxRight = Math.max(layout.getLineRight(i), maxRight);
            }

            final RectF rect = mRect;
            // Layout coordinates are relative to the text area, so the compound padding and top
            // offset move them into view coordinates before the scaled padding widens the box.
            rect.set(
                    left + minLeft - mPaddingH,
                    layout.getLineTop(0) + top - mPaddingV,
                    left + maxRight + mPaddingH,
                    layout.getHeight() + top + mPaddingV
            );

            canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mPaint);
        }

        // Runs after the backdrop so text and image draw over it.
        super.onDraw(canvas);
    }


    /**
     * invalidate() schedules a redraw so the new colour shows.
     */
    public void setActive(boolean active) {
        this.mPaint.setColor(active ? Color.LTGRAY : Color.WHITE);
        invalidate();
    }
}

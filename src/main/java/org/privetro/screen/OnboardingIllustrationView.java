/*
 * Draws one of three onboarding illustrations, chosen by setSlide, as vector shapes in a 312 by
 * 212 design box that is scaled and centred into the view. setViewBox computes a scale and offset
 * that both mapX/mapY and the matrix box apply, and the path builders transform their design
 * coordinates with box when called, so each slide sets the view box before building any path.
 * Every drawing helper shares the single paint and scratch rect, setting style, colour and alpha
 * itself before drawing. Colours come from resources once, in init.
 */
package org.privetro.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.privetro.R;

public class OnboardingIllustrationView extends View {

    /**
     * Design-box size; the aspect ratio 312:212 drives both onMeasure and the scale in setViewBox.
     */
    private static final float VIEW_W = 312f;
    private static final float VIEW_H = 212f;

    /**
     * Shared by every helper; each one sets its own style, colour and alpha, and most restore
     * alpha to 255 afterwards, so a caller may not rely on any other paint state.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle reused by the square loop, the clip setup, roundRect and fillHalf; its
     * value is only valid until the next helper call.
     */
    public final RectF rect = new RectF();
    /**
     * Design-to-view transform kept equal to mapX/mapY: scale first, then translate by the
     * offsets.
     */
    public final Matrix box = new Matrix();

    public float scale = 1f;
    public float offsetX;
    public float offsetY;

    /**
     * Only 0, 1 and 2 draw anything; any other value leaves the view blank.
     */
    public int slide = 0;

    public int ink;
    public int muted;
    public int accent;
    public int accentSoft;
    public int tertiary;
    public int tertiarySoft;
    public int outline;
    public int surfaceHigh;
    public int canvasColor;
    public int blueprintBg;
    public int blueprintLine;

    public OnboardingIllustrationView(Context context) {
        super(context);
        init();
    }

    public OnboardingIllustrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reads every theme colour once; later resource or configuration changes are not picked up by
     * an existing view.
     */
    public final void init() {
        Context c = getContext();
        ink = c.getColor(R.color.m3_on_surface);
        muted = c.getColor(R.color.m3_on_surface_variant);
        accent = c.getColor(R.color.m3_primary);
        accentSoft = c.getColor(R.color.m3_primary_container);
        tertiary = c.getColor(R.color.m3_tertiary);
        tertiarySoft = c.getColor(R.color.m3_tertiary_container);
        outline = c.getColor(R.color.m3_outline_variant);
        surfaceHigh = c.getColor(R.color.m3_surface_container_high);
        canvasColor = c.getColor(R.color.m3_canvas);
        blueprintBg = c.getColor(R.color.blueprint_bg);
        blueprintLine = c.getColor(R.color.blueprint_line);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the measured width and caps the height at the design aspect ratio, so a 624 px
        // wide view gets at most 424 px of height, and a smaller offered height is kept as is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int ideal = Math.round(w * VIEW_H / VIEW_W);
        int h = Math.min(getMeasuredHeight(), ideal);
        setMeasuredDimension(w, h);
    }

    public void setSlide(int slide) {
        this.slide = slide;
        invalidate();
    }

    // Fits the 312x212 design box into the view, centred, with (minX, minY) as the origin shift.
    public final void setViewBox(float minX, float minY, float vw, float vh) {
        // The smaller ratio fits the whole box without distortion. Example: a 624x500 view gives
        // scale min(2, 2.36) = 2, offsetY = (500 - 424) / 2 = 38, and with minX 26, offsetX = 0 +
        // 52 = 52.
        scale = Math.min(vw / VIEW_W, vh / VIEW_H);
        offsetX = (vw - VIEW_W * scale) / 2f + minX * scale;
        offsetY = (vh - VIEW_H * scale) / 2f + minY * scale;
        // setScale replaces any earlier matrix, so calling this again fully resets box rather than
        // stacking transforms.
        box.setScale(scale, scale);
        box.postTranslate(offsetX, offsetY);
    }

    public final float mapX(float x) {
        return x * scale + offsetX;
    }

    public final float mapY(float y) {
        return y * scale + offsetY;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is zero; skipping avoids a zero scale and degenerate paths.
        if (w <= 0 || h <= 0) {
            return;
        }
        switch (slide) {
            case 0 -> drawSlideConvert(canvas, w, h);
            case 1 -> drawSlideAlign(canvas, w, h);
            case 2 -> drawSlideTheme(canvas, w, h);
        }
    }

    private void drawSlideConvert(Canvas canvas, float w, float h) {
        // The shifted origin moves the whole drawing 26 right and 22 down in design units;
        // coordinates below are relative to that.
        setViewBox(26, 22, w, h);

        // Each curve list is a start point followed by groups of six control and end values, so
        // these 14 values make two cubic segments.
        strokePath(canvas, ink, 1.6f, 230, curve(
                4, 18, 34, 6, 52, 26, 80, 12, 104, 2, 118, 22, 138, 14));
        strokePath(canvas, ink, 1.4f, 128, curve(
                14, 24, 46, 14, 62, 31, 94, 19, 122, 9, 142, 27, 170, 18));
        strokePath(canvas, ink, 1.8f, 204, curve(
                104, 13, 138, 3, 160, 23, 194, 11, 220, 2, 236, 18, 252, 10));

        strokePath(canvas, accent, 13f, 107, curve(
                10, 48, 52, 38, 96, 56, 148, 44));
        strokePath(canvas, accent, 13f, 107, curve(
                132, 54, 168, 46, 202, 60, 236, 50));

        // Each blob list is a start point plus four cubic segments (26 values) ending back at the
        // start.
        fillPath(canvas, tertiarySoft, 179, blob(
                22, 84, 14, 72, 26, 62, 42, 64, 58, 58, 74, 66, 72, 78, 78, 92, 58, 100, 44, 94, 28, 96, 20, 92, 22, 84));
        fillPath(canvas, tertiarySoft, 153, blob(
                38, 92, 30, 82, 44, 70, 60, 72, 76, 68, 88, 76, 84, 88, 88, 100, 70, 106, 56, 100, 42, 102, 36, 98, 38, 92));

        fillPath(canvas, accentSoft, 217, blob(
                104, 80, 96, 68, 112, 58, 128, 62, 146, 56, 160, 66, 156, 78, 162, 92, 140, 100, 124, 92, 108, 94, 102, 88, 104, 80));
        fillPath(canvas, accentSoft, 179, blob(
                120, 90, 114, 80, 128, 70, 144, 74, 158, 70, 170, 78, 166, 88, 170, 100, 150, 106, 136, 100, 124, 102, 118, 96, 120, 90));

        fillPath(canvas, tertiarySoft, 179, blob(
                188, 82, 180, 70, 196, 60, 212, 64, 228, 58, 242, 68, 238, 80, 244, 94, 222, 102, 206, 94, 190, 96, 186, 90, 188, 82));
        fillPath(canvas, accentSoft, 128, blob(
                202, 92, 196, 82, 212, 72, 226, 76, 238, 72, 248, 80, 246, 90, 248, 100, 230, 106, 216, 100, 206, 102, 200, 98, 202, 92));

        // The same path is drawn twice, a wide soft stroke under a narrow accent stroke, so both
        // share exactly the same centre line.
        Path stroke = curve(
                26, 122, 70, 106, 112, 132, 156, 118, 196, 105, 226, 126, 250, 116);
        strokePath(canvas, accentSoft, 15f, 255, stroke);
        strokePath(canvas, accent, 3f, 255, stroke);

        // Each square: x, y, size, alpha
        float[] squares = {
                6, 142, 5, 77, 20, 139, 8, 128, 36, 137, 10, 230, 54, 140, 6, 102, 68, 138, 8, 179, 84, 136, 10, 255,
                102, 141, 5, 89, 115, 138, 8, 153, 131, 137, 10, 217, 149, 140, 6, 115, 163, 138, 8, 179, 179, 136, 10, 255,
                197, 141, 5, 77, 210, 139, 8, 140, 226, 137, 10, 230, 244, 141, 6, 102,
        };
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ink);
        // Reads four values per square; the array length must stay a multiple of four or the last
        // reads run past the end.
        for (int i = 0; i < squares.length; i += 4) {
            float x = squares[i];
            float y = squares[i + 1];
            float s = squares[i + 2];
            float a = squares[i + 3];
            rect.set(mapX(x), mapY(y), mapX(x + s), mapY(y + s));
            paint.setAlpha((int) a);
            canvas.drawRect(rect, paint);
        }
        // Restores full alpha since the loop leaves the last square's alpha on the shared paint.
        paint.setAlpha(255);

        // Captions use unshifted design coordinates, so the origin shift is removed before drawing
        // them.
        setViewBox(0, 0, w, h);
        drawCaption(canvas, getResources().getString(R.string.onboarding_1_caption),
                156, 182, 296, 12, muted);
    }

    private void drawSlideAlign(Canvas canvas, float w, float h) {
        setViewBox(26, 24, w, h);

        roundRect(canvas, 0, 0, 80, 48, 6, canvasColor, outline, 1f);
        strokePath(canvas, ink, 1.6f, 255, curve(
                12, 30, 24, 18, 36, 34, 50, 24));
        strokePath(canvas, ink, 1.6f, 102, line(
                14, 38, 60, 38));

        // save and restore limit the clip to this panel; without restore the next panels would be
        // clipped too.
        canvas.save();
        Path blueprintClip = new Path();
        // The clip rectangle is built in design coordinates and then mapped through box, unlike
        // roundRect which maps corners with mapX/mapY; both give the same on-screen shape.
        rect.set(90, 0, 170, 48);
        blueprintClip.addRoundRect(rect, 6, 6, Path.Direction.CW);
        blueprintClip.transform(box);
        canvas.clipPath(blueprintClip);
        roundRect(canvas, 90, 0, 80, 48, 6, blueprintBg, 0, 0f);
        // Draws vertical grid lines at x = 106, 122, 138 and 154.
        for (float x = 106; x <= 154; x += 16) {
            strokePath(canvas, blueprintLine, 1f, 217, line(x, 0, x, 48));
        }
        // Draws horizontal grid lines at y = 12, 24 and 36.
        for (float y = 12; y <= 36; y += 12) {
            strokePath(canvas, blueprintLine, 1f, 217, line(90, y, 170, y));
        }
        strokePath(canvas, Color.WHITE, 1.8f, 255, curve(
                102, 32, 114, 20, 126, 36, 140, 26));
        canvas.restore();

        canvas.save();
        Path typographyClip = new Path();
        rect.set(180, 0, 260, 48);
        typographyClip.addRoundRect(rect, 6, 6, Path.Direction.CW);
        typographyClip.transform(box);
        canvas.clipPath(typographyClip);
        roundRect(canvas, 180, 0, 80, 48, 6, surfaceHigh, 0, 0f);
        fillPath(canvas, tertiary, 128, polygon(184, 48, 204, 22, 220, 48));
        fillPath(canvas, accent, 115, polygon(208, 48, 226, 28, 246, 48));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tertiarySoft);
        paint.setAlpha(255);
        // Radius is given in design units and scaled to match the rest of the drawing.
        canvas.drawCircle(mapX(246), mapY(13), 5f * scale, paint);
        strokePath(canvas, ink, 1.6f, 217, curve(
                188, 34, 200, 26, 214, 36, 232, 28));
        canvas.restore();

        roundRect(canvas, 72, 76, 60, 44, 4, canvasColor, accent, 2f);
        strokePath(canvas, ink, 1.6f, 115, line(84, 104, 120, 104));
        strokePath(canvas, ink, 1.6f, 255, curve(
                86, 94, 96, 86, 106, 96, 118, 90));

        roundRect(canvas, 148, 64, 40, 56, 4, canvasColor, outline, 1f);
        strokePath(canvas, ink, 1.6f, 77, line(158, 104, 180, 104));
        strokePath(canvas, ink, 1.6f, 153, curve(
                158, 92, 166, 84, 174, 94, 180, 88));

        // Both captions are placed in the unshifted design box.
        setViewBox(0, 0, w, h);
        drawCaption(canvas, getResources().getString(R.string.onboarding_2_size),
                156, 150, 260, 11, muted);
        drawCaption(canvas, getResources().getString(R.string.onboarding_2_caption),
                156, 178, 296, 12, muted);
    }

    private void drawSlideTheme(Canvas canvas, float w, float h) {
        setViewBox(0, 0, w, h);
        // Converts the design-box midline to view pixels; fillHalf works in view pixels, not
        // design units.
        float splitX = mapX(153);

        int lightBg = 0xFFFFFDF9;
        int lightCardEdge = 0xFFDEDACE;
        int lightText = 0xFF8B8578;
        int lightMuted = 0xFF5A564A;
        int lightAccent = 0xFF0F7B4F;
        int darkBg = 0xFF15140F;
        int darkCardFill = 0xFF201E17;
        int darkCardEdge = 0xFF47443B;
        int darkText = 0xFFCBC5B6;

        // Left half spans from the view's left edge to the split, right half from the split to the
        // full width, so together they cover the view regardless of centring margins.
        fillHalf(canvas, 0, splitX, lightBg, true);
        fillHalf(canvas, splitX, getWidth(), darkBg, false);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF8A6A00);
        canvas.drawCircle(mapX(67.5f), mapY(21.5f), 7.5f * scale, paint);
        paint.setColor(0xFFE0C060);
        canvas.drawCircle(mapX(227.5f), mapY(21.5f), 7.5f * scale, paint);
        // Painting a smaller background-coloured circle offset up and left over the previous
        // circle leaves only its lower-right rim visible.
        paint.setColor(darkBg);
        canvas.drawCircle(mapX(221.5f), mapY(18.5f), 6.5f * scale, paint);

        // Each half is laid out from its own left x, 26 and 181 in design units.
        drawThemeHalf(canvas, 26, lightBg, lightCardEdge, lightText, lightMuted, lightAccent,
                getResources().getString(R.string.theme_light));
        drawThemeHalf(canvas, 181, darkCardFill, darkCardEdge, darkText, darkText, 0xFF6FDCA6,
                getResources().getString(R.string.theme_dark));
    }

    public final void drawThemeHalf(Canvas canvas, float x, int cardFill, int cardEdge,
                                    int textA, int textB, int accentColor, String label) {
        roundRect(canvas, x, 40, 100, 96, 4, Color.WHITE, cardEdge, 1f);

        // Maps the small picture's own coordinates into the card: scale down, move to 10 units
        // inside the card and 50 down, then apply box.
        Matrix tile = new Matrix();
        tile.setScale(0.8f, 0.7916667f);
        tile.postTranslate(x + 10f, 50f);
        tile.postConcat(box);

        // Matches the stroke width to the tile's horizontal scale so lines look 2 design units
        // wide before the tile shrink.
        float savedStroke = 2f * scale * 0.8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(savedStroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFF16150F);

        Path pics = new Path();
        pics.addCircle(72, 26, 9, Path.Direction.CW);
        pics.moveTo(12, 70);
        pics.lineTo(34, 38);
        pics.lineTo(52, 62);
        pics.lineTo(62, 50);
        pics.lineTo(86, 70);
        pics.moveTo(10, 70);
        pics.lineTo(90, 70);
        // Transformed once here rather than through the builders because this path uses the tile
        // matrix, not box alone.
        pics.transform(tile);
        paint.setAlpha(255);
        canvas.drawPath(pics, paint);

        Path lines = new Path();
        lines.moveTo(20, 80);
        lines.lineTo(46, 80);
        lines.moveTo(56, 86);
        lines.lineTo(80, 86);
        lines.transform(tile);
        paint.setAlpha(128);
        canvas.drawPath(lines, paint);

        // Restores alpha before roundRect, which otherwise would inherit 128 from the lines above
        // only for its colour call order.
        paint.setAlpha(255);
        roundRect(canvas, x, 146, 100, 22, 11, cardFill, cardEdge, 1f);
        paint.setStyle(Paint.Style.FILL);
        // Three dots at x + 21, x + 45 and x + 69; the third uses the accent colour.
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == 2 ? accentColor : textA);
            paint.setAlpha(i == 2 ? 255 : 255);
            canvas.drawCircle(mapX(x + 21 + i * 24), mapY(157), 5f * scale, paint);
        }

        // Centred under the card, 100 units wide at most.
        drawCaption(canvas, label, x + 50, 180, 100, 12, textB);
    }

    public final void fillHalf(Canvas canvas, float left, float right, int color, boolean leftUp) {
        // Corner radius is 16 dp in view pixels and does not follow the design scale.
        float r = 16f * getResources().getDisplayMetrics().density;
        // Radii are ordered top-left, top-right, bottom-right, bottom-left as x/y pairs, so leftUp
        // rounds the two left corners and otherwise the two right ones.
        float[] radii = leftUp
                ? new float[]{r, r, 0, 0, 0, 0, r, r}
                : new float[]{0, 0, r, r, r, r, 0, 0};
        Path path = new Path();
        rect.set(left, 0, right, getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(255);
        canvas.drawPath(path, paint);
    }

    public final void drawCaption(Canvas canvas, String text, float cx, float y,
                                  float maxWidth, float size, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(255);
        paint.setTextAlign(Paint.Align.CENTER);
        // Font size is given in design units, so text scales with the drawing.
        paint.setTextSize(size * scale);
        float sw = maxWidth * scale;
        float mw = paint.measureText(text);
        // Shrinks text proportionally to fit the width. Example: size 12 at scale 2 is 24 px, max
        // width 296 is 592 px; a 740 px measure gives 24 * 592 / 740 = 19.2 px.
        if (mw > sw) {
            paint.setTextSize(size * scale * sw / mw);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the glyphs vertically on y + 0.6 * size, the middle of a 1.2-line box starting
        // at y; subtracting half of ascent plus descent moves the baseline so the text's midpoint
        // lands there.
        float baseline = mapY(y + size * 1.2f / 2f) - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, mapX(cx), baseline, paint);
        // Resets alignment so other users of the shared paint keep left-aligned text.
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public final void roundRect(Canvas canvas, float x, float y, float w, float h, float r,
                                int fill, int stroke, float strokeW) {
        // Corners are mapped individually so the width and height are scaled along with the
        // position.
        float x1 = mapX(x);
        float y1 = mapY(y);
        float x2 = mapX(x + w);
        float y2 = mapY(y + h);
        rect.set(x1, y1, x2, y2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        paint.setAlpha(255);
        canvas.drawRoundRect(rect, r * scale, r * scale, paint);
        // A stroke width of zero or less draws fill only; the stroke colour is then ignored.
        if (strokeW > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeW * scale);
            paint.setColor(stroke);
            paint.setAlpha(255);
            canvas.drawRoundRect(rect, r * scale, r * scale, paint);
        }
    }

    /**
     * Needs at least two values; after the start point only whole groups of six are used, and any
     * trailing values are ignored.
     */
    public final Path blob(float... p) {
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        // The loop condition i + 5 < length ensures all six values of a segment exist.
        for (int i = 2; i + 5 < p.length; i += 6) {
            path.cubicTo(p[i], p[i + 1], p[i + 2], p[i + 3], p[i + 4], p[i + 5]);
        }
        path.close();
        path.transform(box);
        return path;
    }

    /**
     * Same parsing as blob but leaves the path open, for stroked lines.
     */
    public final Path curve(float... p) {
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 2; i + 5 < p.length; i += 6) {
            path.cubicTo(p[i], p[i + 1], p[i + 2], p[i + 3], p[i + 4], p[i + 5]);
        }
        path.transform(box);
        return path;
    }

    public final Path polygon(float... p) {
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        // Pairs of values become straight edges; an odd trailing value is ignored.
        for (int i = 2; i + 1 < p.length; i += 2) {
            path.lineTo(p[i], p[i + 1]);
        }
        path.close();
        path.transform(box);
        return path;
    }

    public final Path line(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.transform(box);
        return path;
    }

    public final void strokePath(Canvas canvas, int color, float width, int alpha, Path path) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Width is given in design units and scaled so strokes thicken with the view.
        paint.setStrokeWidth(width * scale);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawPath(path, paint);
        paint.setAlpha(255);
    }

    public final void fillPath(Canvas canvas, int color, int alpha, Path path) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawPath(path, paint);
        paint.setAlpha(255);
    }
}

package org.privetro;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

import org.privetro.surface.HistoryState;

/** A brush behaviour: draws a stroke on a layer's canvas from points in sheet coordinates. */
public interface Style {

    Random RAND = new Random();

    void setBackgroundColor();

    /** Takes colour, alpha and width from the brush paint. */
    void setPaint(Paint source);

    void strokeStart(float x, float y);

    void stroke(Canvas canvas, float x, float y);

    void strokeEnd(Canvas canvas, float x, float y);

    void saveState(HistoryState state);

    void restoreState(HistoryState state);
}

package org.privetro.util;

import java.io.Serializable;

/**
 * Serializable version of android.graphics.PointF (x,y values as float)
 *
 */
public class SPointF implements Serializable {
    private static final long serialVersionUID = 2554622685335622304L;

    public float x;
    public float y;

    public SPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

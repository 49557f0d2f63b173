/*
 * Drives a real Surface under Robolectric with synthetic touch events and checks the drawing,
 * history, zoom, layer and saved-state behaviour that results. setUp stores a canvas size in Prefs
 * before the Surface reads it, then attaches, resumes and lays out the view so that touches have a
 * window to land in. The touch helper maps each sheet coordinate through the current pan-zoom
 * matrix, so the tests can name sheet pixels at any zoom. The results are read back from the
 * active layer's bitmap, from History, from PanZoomHelper, and from state objects round-tripped
 * through Java serialization.
 */
package org.privetro.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privetro.Prefs;
import org.privetro.surface.compatibility.HackedObjectInputStream;
import org.privetro.surface.compatibility.HistoryStateV2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android framework classes, such as Activity, Bitmap and MotionEvent, so
 * these tests run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** A state as files of an older version stored it: another class under a legacy serial id. */
    public static class LegacyState extends HistoryState {
        /**
         * Serializing this subclass writes its own class name and this id into the stream;
         * stateWrittenAndReadBack expects HackedObjectInputStream to read that stream back as a
         * HistoryStateV2.
         */
        private static final long serialVersionUID = 1200493792977023548L;
    }

    private Surface surface;

    @Before
    public void setUp() {
        // Stored "HxW": a sheet 100 wide, 200 high.
        Prefs.instance.setValue("canvas_size", "200x100");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        surface = new Surface(activity, null);
        activity.setContentView(surface);
        // This must run after the Prefs value is set; test strokeUndoRedoAndEraser then expects a
        // width of 100 and a height of 200 from "200x100".
        surface.initDefaultCanvasSizeFromConfig();
        surface.resume();
        // Plain 480 and 800 are measure specs whose mode bits are zero (UNSPECIFIED); layout then
        // fixes the view at 480 by 800 pixels.
        surface.measure(480, 800);
        surface.layout(0, 0, 480, 800);
    }

    /**
     * Each varargs array is one pointer whose id is its index, so two arrays make a two-finger
     * event.
     */
    private void touch(int action, float[]... sheetPoints) {
        Matrix m = surface.getPanZoomHelper().getMatrix(new Matrix());
        int n = sheetPoints.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            // The point is cloned because mapPoints writes in place, which would otherwise change
            // the caller's array.
            float[] p = sheetPoints[i].clone();
            m.mapPoints(p);
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p[0];
            coords[i].y = p[1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with one-to-one precision and zero for meta
        // state, buttons, device, edge flags, source and flags.
        surface.onTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /**
     * Draws a horizontal line at sheet height y from x 10 to 90: a down event, eight moves (20,
     * 30, ... 90), then an up event.
     */
    private void stroke(float y) {
        touch(MotionEvent.ACTION_DOWN, new float[]{10, y});
        for (int x = 20; x <= 90; x += 10) touch(MotionEvent.ACTION_MOVE, new float[]{x, y});
        touch(MotionEvent.ACTION_UP, new float[]{90, y});
    }

    /**
     * Reads only the active layer, so the background colour never makes a pixel count as drawn.
     */
    private int alphaAt(int x, int y) {
        return Color.alpha(surface.getLayers().getActive().bitmap.getPixel(x, y));
    }

    @Test
    public void strokeUndoRedoAndEraser() {
        assertEquals(100, surface.getLayers().width);
        assertEquals(200, surface.getLayers().height);
        stroke(100);
        assertTrue(surface.hasStrokes);
        // The point (50, 100) lies on the line just drawn.
        assertNotEquals(0, alphaAt(50, 100));
        History history = surface.getHistory();
        assertTrue(history.getCanUndo());
        history.undo();
        assertEquals(0, alphaAt(50, 100));
        // After one stroke and one undo, nothing is left to undo.
        assertFalse(history.getCanUndo());
        assertTrue(history.getCanRedo());
        history.redo();
        assertNotEquals(0, alphaAt(50, 100));

        // With style 18 and width 30, a stroke over the same line leaves alpha 0 at (50, 100), so
        // the test treats it as an eraser that undo reverts.
        surface.setStyleId(18);
        surface.setBrush("paint.stroke.width", 30);
        stroke(100);
        assertEquals(0, alphaAt(50, 100));
        history.undo();
        assertNotEquals(0, alphaAt(50, 100));
    }

    @Test
    public void pinchZoomAndFit() {
        PanZoomHelper helper = surface.getPanZoomHelper();
        float fit = helper.fitScale();
        assertTrue(fit > 0f);
        // Two fingers spread apart: zoom in, and nothing is drawn.
        touch(MotionEvent.ACTION_DOWN, new float[]{40, 100});
        // ACTION_POINTER_DOWN with index 1 shifted into the action: the second finger goes down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{40, 100}, new float[]{60, 100});
        // The fingers move from 20 apart to 40 apart, a spread of 2, so the zoom is expected to
        // exceed 1.5.
        touch(MotionEvent.ACTION_MOVE, new float[]{30, 100}, new float[]{70, 100});
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{30, 100}, new float[]{70, 100});
        touch(MotionEvent.ACTION_UP, new float[]{30, 100});
        assertTrue(helper.getZoom() > 1.5f);
        assertEquals(0, alphaAt(40, 100));
        // A pinch adds no history entry.
        assertFalse(surface.getHistory().getCanUndo());

        helper.view100();
        // view100 sets the zoom to 1 / fitScale, so one sheet pixel maps to one view pixel; the
        // zoom is measured relative to the fit.
        assertEquals(1f, helper.getZoom() * helper.fitScale(), 0.001f);
        helper.fitToWindow();
        assertEquals(1f, helper.getZoom(), 0.001f);
    }

    @Test
    public void mergeAndFlattenOnNewSheet() {
        LayerStack layers = surface.getLayers();
        stroke(50);
        // The new layer is the size of the sheet and is appended straight to the list at index 1.
        layers.layers.add(new Layer(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), layers.nextName()));
        surface.selectLayer(1);
        stroke(150);
        // getBitmap flattens the layers, so both lines, one per layer, appear in it.
        Bitmap flat = surface.getBitmap();
        assertNotNull(flat);
        assertNotEquals(0, Color.alpha(flat.getPixel(50, 50)));
        assertNotEquals(0, Color.alpha(flat.getPixel(50, 150)));
        assertTrue(surface.mergeLayers(Arrays.asList(0, 1)));
        assertEquals(1, layers.layers.size());
        assertNotEquals(0, alphaAt(50, 50));
        assertNotEquals(0, alphaAt(50, 150));
    }

    @Test
    public void stateWrittenAndReadBack() throws Exception {
        // The colour is set before the stroke so that the captured state carries it, in settings
        // slot 20.
        surface.setBackgroundColor(Color.BLUE);
        stroke(100);
        HistoryState state = surface.getHistory().getCurrentState();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(state);
        HistoryState read = (HistoryState) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(state.size, read.size);
        assertEquals(Color.BLUE, read.settings.get(20));
        Bitmap dst = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        read.readBitmap(dst);
        assertNotEquals(0, Color.alpha(dst.getPixel(50, 100)));

        // An older file: its state class carries a legacy serial id.
        LegacyState legacy = new LegacyState();
        legacy.size = state.size;
        legacy.settings = state.settings;
        legacy.setLayers(surface.getLayers().layers, 0);
        bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(legacy);
        // HackedObjectInputStream is expected to map the legacy class onto HistoryStateV2.
        HistoryState old = (HistoryState) new HackedObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(old instanceof HistoryStateV2);
        surface.clear();
        assertEquals(0, alphaAt(50, 100));
        HistoryHelper.push(old);
        surface.getHistory().restoreState(old);
        assertNotEquals(0, alphaAt(50, 100));
        // The background colour comes back from the legacy state's settings.
        assertEquals(Color.BLUE, surface.getBackgroundColor());
    }
}

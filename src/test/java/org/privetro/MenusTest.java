/*
 * Opens each canvas menu of MainActivity through its buttons and gestures and checks what reaches
 * the surface, the preferences and the dock. start() skips onboarding and sets an 800 x 1000
 * sheet. It then creates a new drawing from the projects screen, leaving the activity on the
 * canvas with its surface in a field. The helpers click, stroke and pinch send real clicks and
 * touch events, then let the main looper run for a second so delayed work settles before each
 * assertion.
 */
package org.privetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privetro.screen.ProjectsScreen;
import org.privetro.surface.LayerStack;
import org.privetro.surface.Surface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The canvas menus, opened from MainActivity's dock and bars as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private MainActivity activity;
    private Surface surface;

    @Before
    public void start() {
        // A 800 x 1000 sheet on a device with 256 MiB for layers (room for the layer limit of 24).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_start", false).putString("canvas_size", "1000x800").commit();
        // Static, so it is set again before every build and no test inherits another's value.
        LayerStack.budget = 256L << 20;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        surface = activity.mSurface;
        idle();
        // From the projects screen to a new drawing, where the dock is.
        ((ProjectsScreen) activity.screenHost.top()).fab.performClick();
        idle();
        click(activity.getCreateDialog(), R.id.btn_create);
        assertNull(activity.screenHost.top());
    }

    private void idle() {
        // Advances the clock by one second, so delayed posts and short animations end too, not
        // only queued work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** A horizontal stroke through the middle of the sheet. */
    private void stroke() {
        long t = SystemClock.uptimeMillis();
        // The sheet centre in bitmap coordinates: 400, 500 on the 800 x 1000 sheet.
        float[] centre = {surface.mBitmap.getWidth() / 2f, surface.mBitmap.getHeight() / 2f};
        // Mapped through the pan and zoom matrix into view coordinates, where touches land.
        surface.getPanZoomHelper().getMatrix(new android.graphics.Matrix()).mapPoints(centre);
        float x = centre[0];
        float y = centre[1];
        // Runs 20 view pixels to each side of the centre, so it crosses the middle column at any
        // zoom.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y, 0));
        idle();
    }

    @Test
    public void brushWidthAndColourGoToTheNextStroke() {
        click(activity.parentLayout, R.id.brushes_menu);
        BrushesMenu menu = activity.getBrushesMenu();
        assertNotNull(menu);
        SeekBar width = menu.findViewById(R.id.sb_brush_width);
        // The largest slider position is stored as a width of 32.
        width.setProgress(width.getMax());
        assertEquals(32f, Prefs.instance.sharedPreferences.getFloat("paint.stroke.width", 0f), 0f);
        // At the largest width the dot beside the button takes its largest size.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.brush_dot_max),
                activity.getVBrushWidthDot().getLayoutParams().width);
        GridView grid = menu.findViewById(R.id.brushes);
        // The grid holds the brushes but the eraser, as the count label says.
        assertEquals(activity.getString(R.string.brushes_count, grid.getAdapter().getCount()),
                ((TextView) menu.findViewById(R.id.tv_brushes_count)).getText().toString());
        grid.getAdapter().getView(7, null, grid).performClick(); // dashed, id 8
        idle();
        assertEquals(8, surface.getCurrentStyleId());
        // The chosen brush goes to the front of the recent brushes.
        assertEquals(8, (int) MainActivity.recentBrushes().get(0));
        assertNull(activity.getBrushesMenu());
        // Picking a brush closes the menu and removes its view from the layout.
        assertEquals(-1, activity.parentLayout.indexOfChild(menu));

        click(activity.parentLayout, R.id.color_picker);
        BrushesColorPickerDialog picker = activity.getBrushesColorPicker();
        ((SeekBar) picker.findViewById(R.id.sb_hue)).setProgress(120);
        ((SeekBar) picker.findViewById(R.id.sb_saturation)).setProgress(100);
        ((SeekBar) picker.findViewById(R.id.sb_brightness)).setProgress(100);
        // Hue 120 at full saturation and brightness is pure green, 0xFF00FF00, which is
        // Color.GREEN.
        click(picker, R.id.btn_picker_apply);
        assertNull(activity.getBrushesColorPicker());
        assertEquals(Color.GREEN, Prefs.instance.sharedPreferences.getInt("paint.color", 0));

        stroke();
        // The dash crosses the middle column: green, 32 sheet pixels thick.
        Bitmap layer = surface.mBitmap;
        // The thickest column near the middle, since a dash gap may cross the middle itself.
        int painted = 0;
        // Columns from 20 left to 20 right of the centre: x 380 to 420 on the 800-wide sheet.
        for (int x = layer.getWidth() / 2 - 20; x <= layer.getWidth() / 2 + 20; x++) {
            int column = 0;
            for (int y = 0; y < layer.getHeight(); y++) {
                int c = layer.getPixel(x, y);
                // More than half opaque counts as painted, so faint edge pixels are left out.
                if (Color.alpha(c) > 128) {
                    assertTrue(Color.green(c) > 200 && Color.red(c) < 50 && Color.blue(c) < 50);
                    column++;
                }
            }
            painted = Math.max(painted, column);
        }
        // 32 plus or minus 2 allows for antialiased rows at the top and bottom edges.
        assertTrue("thickness " + painted, painted >= 30 && painted <= 34);

        // The eraser button toggles to the eraser and back to the last brush.
        click(activity.parentLayout, R.id.btn_canvas_eraser);
        // 18 is the eraser's style id; the second press returns to 8, the brush used last.
        assertEquals(18, surface.getCurrentStyleId());
        click(activity.parentLayout, R.id.btn_canvas_eraser);
        assertEquals(8, surface.getCurrentStyleId());

        // A long-press on the brushes button shows the recent brushes; one tap applies one.
        activity.ivMenuBrushes.performLongClick();
        assertEquals(View.VISIBLE, activity.getQuickBrushRow().getVisibility());
        assertEquals(4, activity.quickBrushItems.getChildCount());
        // Tapping child 1 of the four applies style 1 and hides the row.
        activity.quickBrushItems.getChildAt(1).performClick();
        assertEquals(1, surface.getCurrentStyleId());
        assertEquals(View.GONE, activity.getQuickBrushRow().getVisibility());
    }

    /** One finger down, a second one that pans, then both up. */
    private void pinch() {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer 0 keeps id 0; pointer 1 gets id 1.
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 200;
        at[1].x = 200;
        at[1].y = 300;
        // The pointer index goes into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | second}) {
            // The second finger moves 30 px right per event, to x 230, 260 and 290, while the
            // first stays at 100, 200, so the spread changes and the view zooms as well as pans.
            at[1].x += 30;
            // t += 10 moves each event 10 ms on; the arguments give two pointers, no meta or
            // button state and precision 1.
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 200, 0));
        idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void canvasComesToRestAndAPinchSavesNothing() {
        int[] passes = {0};
        activity.parentLayout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> passes[0]++);
        idle();
        // No layout passes after idling shows the canvas has settled and nothing keeps asking for
        // layout.
        assertEquals(0, passes[0]);
        // The chip still follows a pan and zoom, and a pinch on a blank sheet is no drawing to save.
        String zoom = activity.tvZoomChip.getText().toString();
        pinch();
        assertNotEquals(zoom, activity.tvZoomChip.getText().toString());
        assertFalse(surface.hasStrokes);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // After back, no image_1.png exists: a sheet that only saw a pinch is not saved.
        assertFalse(new File(activity.getFilesDir(), "privetro/image_1.png").exists());
    }

    @Test
    public void railAndCanvasFollowLayerChanges() {
        click(activity.parentLayout, R.id.layers_menu);
        LayersMenu menu = activity.getLayersMenu();
        click(menu, R.id.btn_layers_add);
        // The eye and the opacity slider ask the canvas to redraw.
        menu.container.getChildAt(0).findViewById(R.id.btn_layer_visible).performClick();
        // The eye sets the dirty flag at once, before any idle.
        assertTrue(surface.isDirty());
        idle();
        // Called by reflection with fromUser true, so the slider's listener sees a user change;
        // progress 50 gives alpha 128, about half of 255.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, menu.sbActiveAlpha, "setProgressInternal",
                ClassParameter.from(int.class, 50), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        assertEquals(128, surface.getLayers().get(surface.getLayers().activeIndex).alpha);
        assertTrue(surface.isDirty());
        click(menu, R.id.btn_layers_close);

        // A stroke shows in the active layer's rail thumbnail.
        stroke();
        ViewGroup rail = activity.layersRailItems;
        ImageView active = null;
        for (int i = 0; i < rail.getChildCount(); i++) {
            ImageView preview = rail.getChildAt(i).findViewById(R.id.iv_rail_preview);
            // The activated preview belongs to the active layer.
            if (preview.isActivated()) active = preview;
        }
        Bitmap thumb = ((BitmapDrawable) active.getDrawable()).getBitmap();
        int painted = 0;
        for (int x = 0; x < thumb.getWidth(); x++) {
            for (int y = 0; y < thumb.getHeight(); y++) if (Color.alpha(thumb.getPixel(x, y)) > 0) painted++;
        }
        assertTrue(painted > 0);

        // Deleting a layer hides the rail; the undo that brings it back shows it again.
        click(activity.parentLayout, R.id.layers_menu);
        // Two layers down to one.
        click(activity.getLayersMenu(), R.id.btn_layers_delete);
        click(activity.getLayersMenu(), R.id.btn_layers_close);
        View panel = activity.findViewById(R.id.layers_panel);
        // With one layer left the rail panel is gone; the undo back to two shows it.
        assertEquals(View.GONE, panel.getVisibility());
        click(activity.parentLayout, R.id.btn_canvas_undo);
        assertEquals(2, surface.getLayers().layers.size());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void zoomMenuSetsTheChip() {
        TextView chip = activity.tvZoomChip;
        click(activity.parentLayout, R.id.zoom_chip);
        click(activity.getZoomMenu(), R.id.btn_zoom_100);
        assertNull(activity.getZoomMenu());
        assertEquals("100%", chip.getText().toString());
        click(activity.parentLayout, R.id.zoom_chip);
        click(activity.getZoomMenu(), R.id.btn_zoom_all);
        float fit = surface.getPanZoomHelper().fitScale();
        assertTrue(fit > 0f && fit < 1f);
        assertEquals(Math.round(fit * 100) + "%", chip.getText().toString());
    }

    @Test
    public void layersMenuAddsMergesFlattensAndKeepsTheLastLayer() {
        LayerStack layers = surface.getLayers();
        click(activity.parentLayout, R.id.layers_menu);
        LayersMenu menu = activity.getLayersMenu();
        click(menu, R.id.btn_layers_delete);
        assertEquals(1, layers.layers.size());
        // At one layer delete is disabled, so the last layer stays.
        assertFalse(menu.btnDelete.isEnabled());

        click(menu, R.id.btn_layers_add);
        click(menu, R.id.btn_layers_add);
        assertEquals(3, layers.layers.size());
        assertEquals(3, menu.container.getChildCount());
        // A new layer goes below the active one; merge down needs one below: pick the top row.
        menu.container.getChildAt(0).performClick();
        // Row 0 is the top of the list and stands for index 2, the topmost of three layers.
        assertEquals(2, layers.activeIndex);
        click(menu, R.id.btn_layers_merge); // merge down
        assertEquals(2, layers.layers.size());

        // Long-press a row, pick the other one, merge the two.
        menu.container.getChildAt(0).performLongClick();
        // Long-press enters selection mode with that row; tapping the other row adds it.
        assertTrue(menu.selectionMode);
        menu.container.getChildAt(1).performClick();
        assertEquals(2, menu.mergeableSelection().size());
        click(menu, R.id.btn_layers_merge_selected);
        assertEquals(1, layers.layers.size());
        // Merging the selection leaves one layer and ends selection mode.
        assertFalse(menu.selectionMode);

        // Flatten the visible layers, a hidden one stays out.
        click(menu, R.id.btn_layers_add);
        click(menu, R.id.btn_layers_add);
        menu.container.getChildAt(0).findViewById(R.id.btn_layer_visible).performClick();
        // Hiding row 0 hides layers.get(2), the top layer.
        assertFalse(layers.layers.get(2).visible);
        menu.tvTitle.performLongClick();
        click(menu, R.id.btn_layers_flatten);
        assertEquals(2, layers.layers.size());
        // The two visible layers become one; the hidden one stays as a second, still hidden,
        // layer.
        assertFalse(layers.layers.get(1).visible);

        click(menu, R.id.btn_layers_close);
        assertNull(activity.getLayersMenu());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layers_panel).getVisibility());
        // Closing shows the rail again with one thumbnail per layer.
        assertEquals(2, activity.layersRailItems.getChildCount());
    }

    @Test
    public void undoRedoButtonsFollowTheHistory() {
        View undo = activity.findViewById(R.id.btn_canvas_undo);
        View redo = activity.findViewById(R.id.btn_canvas_redo);
        // A fresh drawing has nothing to undo.
        assertFalse(undo.isEnabled());
        stroke();
        assertTrue(undo.isEnabled());
        // An enabled undo is fully opaque; once its only step is undone it fades to 0.2.
        assertEquals(1f, undo.getAlpha(), 0f);
        assertFalse(redo.isEnabled());
        // The centre pixel after the stroke; redo must restore exactly this value.
        int drawn = surface.mBitmap.getPixel(surface.mBitmap.getWidth() / 2, surface.mBitmap.getHeight() / 2);
        click(activity.parentLayout, R.id.btn_canvas_undo);
        assertEquals(0, Color.alpha(surface.mBitmap.getPixel(surface.mBitmap.getWidth() / 2, surface.mBitmap.getHeight() / 2)));
        assertTrue(redo.isEnabled());
        assertEquals(0.2f, undo.getAlpha(), 0f);
        click(activity.parentLayout, R.id.btn_canvas_redo);
        assertEquals(drawn, surface.mBitmap.getPixel(surface.mBitmap.getWidth() / 2, surface.mBitmap.getHeight() / 2));
        assertFalse(redo.isEnabled());
    }

    @Test
    public void backgroundColourIsAnUndoStep() {
        stroke();
        int before = surface.getBackgroundColor();
        click(activity.parentLayout, R.id.actions_menu);
        click(activity.getActionsMenu(), R.id.button_background_color);
        assertNull(activity.getActionsMenu());
        BgColorPickerDialog picker = activity.getBgColorPickerDialog();
        ViewGroup presets = picker.findViewById(R.id.bg_presets);
        presets.getChildAt(3).performClick(); // charcoal
        click(picker, R.id.btn_picker_apply);
        // Preset 3 gives 0xFF212121.
        assertEquals(0xFF212121, surface.getBackgroundColor());
        // Apply removes the picker view from the layout.
        assertEquals(-1, activity.parentLayout.indexOfChild(picker));
        click(activity.parentLayout, R.id.btn_canvas_undo);
        // Undo restores the earlier colour, so the colour change is its own history step after the
        // stroke.
        assertEquals(before, surface.getBackgroundColor());
    }

    @Test
    public void sendWritesThePngAndStartsAChooser() {
        stroke();
        click(activity.parentLayout, R.id.actions_menu);
        click(activity.getActionsMenu(), R.id.button_send);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The PNG is written to the cache directory as shared_image.png.
        assertTrue(new File(activity.getCacheDir(), "shared_image.png").length() > 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT; its stream is a content URI of the
        // app's provider, not a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.privetro.provider", uri.getAuthority());
    }
}

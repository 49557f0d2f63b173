/*
 * Drives MainActivity's settings overlay under Robolectric the way a user reaches it, and checks
 * both the stored preference and its visible effect. openSettings runs before every test: it marks
 * the first start as done, builds the activity and opens the overlay from the projects screen.
 * Tests then tap rows with tap and answer dialogs with confirm. Many then call
 * controller.pause().resume(), so the activity or canvas surface reads the new value before the
 * test checks touch handling, orientation, canvas size or painted pixels. The main looper is idled
 * after each click so queued main-thread work has run before anything is asserted.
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
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privetro.screen.SponsorScreen;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings overlay, opened from the projects screen the way a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /**
   * Kept so tests can pause and resume this same activity after changing a preference.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private SettingsMenu menu;

  @Before
  public void openSettings() {
    // Written before the activity is built, and with commit rather than apply, so the value is
    // already on disk when setup reads it.
    prefs().edit().putBoolean("first_start", false).commit();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    activity.findViewById(R.id.btn_projects_settings).performClick();
    idle();
    menu = activity.getSettingsMenu();
    assertNotNull(menu);
    // The overlay must hang off overlayContainer; closeButtonAndBackCloseTheOverlay later checks
    // that closing detaches it again.
    assertEquals(activity.overlayContainer, menu.getParent());
  }

  private static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  /**
   * Runs every task queued on the main looper, so effects a click schedules are visible to the
   * next assertion.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static AlertDialog latestDialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private void tap(int id) {
    menu.findViewById(id).performClick();
    idle();
  }

  /**
   * Only clicks the positive button; the dialog stays open when its handler rejects the input, as
   * the custom canvas size test expects.
   */
  private void confirm(AlertDialog dialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  /** A two-finger pinch on the canvas; returns the zoom after it. */
  private float pinch() {
    // Two finger pointers with ids 0 and 1 move apart symmetrically about the surface centre, 20
    // to 100 px each side over five steps.
    View s = activity.mSurface;
    long t = SystemClock.uptimeMillis();
    MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
    for (int i = 0; i < 2; i++) {
      pp[i] = new MotionEvent.PointerProperties();
      pp[i].id = i;
      pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
    }
    // For a 480 px wide surface, cx is 240, so step 0 puts the fingers at 220 and 260 and the last
    // step at 140 and 340.
    float cx = s.getWidth() / 2f, cy = s.getHeight() / 2f;
    float[] spread = {20, 40, 60, 80, 100};
    for (int step = 0; step < spread.length; step++) {
      MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
      for (int i = 0; i < 2; i++) {
        pc[i] = new MotionEvent.PointerCoords();
        pc[i].x = cx + (i == 0 ? -spread[step] : spread[step]);
        pc[i].y = cy;
      }
      // Step 0 announces the second finger as ACTION_POINTER_DOWN with pointer index 1 shifted in,
      // so the surface sees a second finger join; later steps move both.
      int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
          : MotionEvent.ACTION_MOVE;
      if (step == 0) {
        // The first ACTION_DOWN has a pointer count of 1, so it uses only the first entry of pp
        // and pc.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
      }
      // Event times step 20 ms apart from the shared down time t.
      s.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }
    // A single-pointer ACTION_UP at the centre ends the gesture; no ACTION_POINTER_UP precedes it.
    s.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, cx, cy, 0));
    return activity.mSurface.getPanZoomHelper().getZoom();
  }

  @Test
  public void closeButtonAndBackCloseTheOverlay() {
    // Closing must both clear the activity's reference and detach the view.
    tap(R.id.btn_settings_close);
    assertNull(activity.getSettingsMenu());
    assertNull(menu.getParent());

    activity.findViewById(R.id.btn_projects_settings).performClick();
    idle();
    assertNotNull(activity.getSettingsMenu());
    // Back with the overlay open must close only the overlay; isFinishing staying false shows the
    // activity did not handle it as leaving.
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle();
    assertNull(activity.getSettingsMenu());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void helpShareAndRate() {
    tap(R.id.row_help);
    android.app.Dialog help = ShadowDialog.getLatestDialog();
    assertTrue(help instanceof HelpDialog);
    assertEquals(4, ((ViewGroup) help.findViewById(R.id.help_topics)).getChildCount());
    help.findViewById(R.id.button_close).performClick();
    assertFalse(help.isShowing());

    tap(R.id.row_share_app);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

    // Without an app for market: links the store's web page opens.
    shadowOf(activity.getApplication()).checkActivities(true);
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "org.example.browser";
    browser.activityInfo.name = "Browser";
    // The registered intent has to match the one the rate row starts, otherwise that intent still
    // resolves to nothing.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
    tap(R.id.row_rate_app);
    // Only the data URI is compared, not the component that received it.
    assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void zoomMethodChangesTheCanvasTouchHandling() {
    // The default passed here is also the expected value, so this holds whether or not the key is
    // stored yet.
    assertEquals("MULTI", prefs().getString("zoom_method", "MULTI"));
    tap(R.id.row_zoom_method);
    AlertDialog dialog = latestDialog();
    ViewGroup choices = dialog.findViewById(R.id.choice_container);
    // Child 1 is the single-finger choice, as the SINGLE value asserted next shows.
    choices.getChildAt(1).performClick();
    confirm(dialog);
    assertEquals("SINGLE", prefs().getString("zoom_method", null));
    assertEquals(activity.getString(R.string.zoom_method_single), menu.tvZoomValue.getText().toString());

    // The surface takes up the method on resume: a pinch no longer zooms.
    controller.pause().resume();
    float before = activity.mSurface.getPanZoomHelper().getZoom();
    // With SINGLE active, a pinch must leave zoom unchanged within 1e-4.
    assertEquals(before, pinch(), 1e-4f);

    prefs().edit().putString("zoom_method", "MULTI").commit();
    controller.pause().resume();
    // Reusing before is valid because the SINGLE pinch left zoom where it was.
    assertNotEquals(before, pinch(), 1e-4f);
  }

  @Test
  public void customCanvasSizeIsCheckedAndApplied() {
    tap(R.id.row_canvas_size);
    assertNotNull(menu.canvasSizeSheet);
    ViewGroup rows = menu.canvasSizeSheet.findViewById(R.id.size_container);
    // The last row is the custom size.
    rows.getChildAt(rows.getChildCount() - 1).performClick();
    idle();
    // Choosing the custom row dismisses the sheet and clears the field before the dialog opens.
    assertNull(menu.canvasSizeSheet);
    AlertDialog dialog = latestDialog();
    EditText w = dialog.findViewById(R.id.et_canvas_width);
    EditText h = dialog.findViewById(R.id.et_canvas_height);

    // A width of 5000 is refused: the dialog stays open, the width field shows an error, and the
    // preference keeps its empty default.
    w.setText("5000");
    h.setText("600");
    confirm(dialog);
    assertTrue(dialog.isShowing());
    assertNotNull(w.getError());
    assertEquals("", prefs().getString("canvas_size", ""));

    // Entered as 800 wide by 600 high, the size is stored as 600x800 and labelled 800 × 600; the
    // drawing below comes out 600 by 800.
    w.setText("800");
    confirm(dialog);
    assertFalse(dialog.isShowing());
    assertEquals("600x800", prefs().getString("canvas_size", ""));
    assertEquals("800 × 600", menu.tvCanvasSizeLabel.getText().toString());
    // The resize warning follows.
    assertNotEquals(dialog, latestDialog());
    // The dialog shown after confirming is a different one, and it is open.
    assertTrue(latestDialog().isShowing());

    // A new drawing gets the size (kept tall in portrait).
    tap(R.id.btn_settings_close);
    activity.findViewById(R.id.fab_new_drawing).performClick();
    idle();
    // The create dialog is accepted as it opens, with no size chosen in it, so the size can only
    // come from the setting.
    activity.getCreateDialog().findViewById(R.id.btn_create).performClick();
    idle();
    assertEquals(600, activity.mSurface.getLayers().width);
    assertEquals(800, activity.mSurface.getLayers().height);
  }

  @Test
  public void orientationAppliesOnResume() {
    tap(R.id.row_orientation);
    AlertDialog dialog = latestDialog();
    dialog.findViewById(R.id.card_landscape).performClick();
    assertTrue(dialog.findViewById(R.id.card_landscape).isSelected());
    confirm(dialog);
    // The stored "0" equals the value of ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, which the
    // activity is expected to request after resuming.
    assertEquals("0", prefs().getString("canvas_orientation", null));
    assertEquals(activity.getString(R.string.orientation_landscape), menu.tvOrientationValue.getText().toString());

    controller.pause().resume();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }

  @Test
  public void volumeKeysUndoOnceSwitchedOn() {
    SwitchCompat sw = menu.findViewById(R.id.sw_volume_controls);
    assertFalse(sw.isChecked());
    // Tapping the row, not the switch itself, toggles the switch and the stored flag.
    tap(R.id.row_volume_controls);
    assertTrue(sw.isChecked());
    assertTrue(prefs().getBoolean("volume_controls_enabled", false));

    // One stroke on the canvas, then volume down takes it back.
    View s = activity.mSurface;
    long t = SystemClock.uptimeMillis();
    // A diagonal stroke from (10, 10) to (60, 60), so there is something to undo.
    s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    s.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
    s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 60, 0));
    assertTrue(activity.mSurface.getHistory().getCanUndo());
    // A true return means the activity consumed the key; the following canRedo shows the stroke
    // was undone.
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    assertTrue(activity.mSurface.getHistory().getCanRedo());
  }

  /** A stylus line across the canvas at the given height and pressure; returns the pixels it painted. */
  private int stylusLine(float yFraction, float pressure) {
    // The same bitmap is counted before and after, so only pixels this line adds are returned.
    android.graphics.Bitmap layer = activity.mSurface.getLayers().getActive().bitmap;
    int before = painted(layer);
    View s = activity.mSurface;
    MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
    pp[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
    MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
    pc[0].pressure = pressure;
    // y is fixed, and x steps through 0.2, 0.4, 0.6 and 0.8 of the width across down, two moves
    // and up.
    pc[0].y = s.getHeight() * yFraction;
    long t = SystemClock.uptimeMillis();
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    for (int i = 0; i < actions.length; i++) {
      pc[0].x = s.getWidth() * (0.2f + 0.2f * i);
      s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }
    return painted(layer) - before;
  }

  private static int painted(android.graphics.Bitmap b) {
    int n = 0;
    for (int y = 0; y < b.getHeight(); y++) {
      for (int x = 0; x < b.getWidth(); x++) {
        // The unsigned shift leaves just the alpha byte, so any pixel that is not fully
        // transparent counts.
        if (b.getPixel(x, y) >>> 24 != 0) n++;
      }
    }
    return n;
  }

  @Test
  public void stylusPressureSetsTheStrokeWidth() {
    // A wide brush makes the difference pressure makes large enough to measure.
    activity.mSurface.setBrush("paint.stroke.width", 32);
    // Before the switch is on, the pressure of 0.1 is not expected to thin the line; that gives
    // the full-width baseline.
    int plain = stylusLine(0.45f, 0.1f);
    tap(R.id.row_stylus_pressure);
    assertTrue(((SwitchCompat) menu.findViewById(R.id.sw_stylus_pressure)).isChecked());
    // Drawn at a different height from the baseline, so the two lines cover different pixels.
    int light = stylusLine(0.55f, 0.1f);
    assertTrue(light > 0);
    // With pressure on, the same light touch must still paint, but less than half as many pixels.
    assertTrue(light * 2 < plain);
  }

  @Test
  public void paperTextureNeedsASponsorTier() {
    tap(R.id.row_paper_texture);
    // With no tier, the row closes settings and opens the sponsor screen instead of a chooser.
    assertNull(activity.getSettingsMenu());
    assertTrue(activity.screenHost.top() instanceof SponsorScreen);

    prefs().edit().putString("sponsor_tier", "gold").commit();
    // The overlay closed above, so it is reopened and menu is reassigned before tapping again.
    activity.findViewById(R.id.btn_projects_settings).performClick();
    idle();
    menu = activity.getSettingsMenu();
    tap(R.id.row_paper_texture);
    AlertDialog dialog = latestDialog();
    ((ViewGroup) dialog.findViewById(R.id.choice_container)).getChildAt(2).performClick();
    confirm(dialog);
    // Choice index 2 is stored as the int 2 and shown as the linen label.
    assertEquals(2, prefs().getInt("paper_texture", 0));
    assertEquals(activity.getString(R.string.paper_linen),
        ((TextView) menu.findViewById(R.id.tv_paper_texture_value)).getText().toString());
  }
}

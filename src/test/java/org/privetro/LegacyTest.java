/*
 * Builds the older PreferencesActivity under Robolectric and checks the string defaults it writes
 * into the default shared preferences, its six top-level entries, and that changing canvas_size
 * raises a warning dialog.
 */
package org.privetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Code of the older version kept in the build. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

  /** The old settings screen stores its string defaults and warns when the canvas size changes. */
  @Test
  public void preferencesActivityDefaultsAndResizeWarning() {
    PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
    assertEquals("MULTI", p.getString("zoom_method", null));
    assertEquals("1", p.getString("canvas_orientation", null));
    assertEquals(6, activity.getPreferenceScreen().getPreferenceCount());

    // commit() writes synchronously, so the dialog raised in reply is already showing when the
    // latest dialog is fetched below.
    p.edit().putString("canvas_size", "1280x720").commit();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.warning_before_resize),
        shadowOf(dialog).getMessage().toString());
  }
}

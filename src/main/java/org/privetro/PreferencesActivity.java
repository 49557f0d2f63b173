/*
 * Preference screen inflated from R.xml.preferences. onCreate first stores string defaults for the
 * zoom method and the canvas orientation, then inflates the screen and listens for preference
 * changes until onDestroy. A change to canvas_size shows a warning dialog with a single OK button.
 */
package org.privetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The defaults are written before the change listener is registered, so they do not
        // trigger the canvas_size warning.
        final Prefs settings = new Prefs(this);
        // set defaults
        setDefault(settings, "zoom_method", TouchImpl.TouchMethod.MULTI.name());
        setDefault(settings, "canvas_orientation", "1");


        addPreferencesFromResource(R.xml.preferences);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so the listener does not outlive the activity.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Writes value when the property is unset, or when it holds a non-string value, which makes
     * getString throw ClassCastException; an existing string is kept. commit() writes
     * synchronously, so the defaults are stored before the screen is inflated.
     */
    private void setDefault(Prefs settings, String property, String value) {
        try {

            // will throw class cast exception if it's not a string
            String savedValue = settings.getPreferences().getString(property, null);

            if (savedValue == null) {

                SharedPreferences.Editor edit = settings.getPreferences().edit();
                edit.putString(property, value);
                edit.commit();
            }
        } catch (ClassCastException e) {

            SharedPreferences.Editor edit = settings.getPreferences().edit();
            edit.putString(property, value);
            edit.commit();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the canvas size key reacts, and the dialog only informs; it does not undo the
        // change.
        if ("canvas_size".equals(key)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.warning_before_resize);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Skipped while the activity is finishing, and a failure to show the dialog is logged
            // instead of ending the screen.
            if (!isFinishing()) {

                // just in case
                try {
                    builder.create().show();
                } catch (Exception e) {
                    Log.wtf("Privetro", "Exception caught", e);
                }
            }

        }
    }
}

package org.privetro.ads

import android.content.SharedPreferences
import org.privetro.Prefs

fun isCannotLoadAd(): Boolean {
    // The removal flag is read, but ads are never loaded either way.
    (Prefs.instance.sharedPreferences as SharedPreferences).getBoolean("AD_REMOVED", false)
    return true
}

/*
 * Carries out a purchase outcome on the UI thread, picked by classId. Code 0 shows a pending
 * toast, codes 1 and 2 remove ads, and any other value shows a purchases-unavailable toast. Every
 * branch does nothing if the activity is finishing.
 */
package org.privetro

import android.view.View
import android.widget.Toast
import org.privetro.ads.AdmobAds

class PurchaseRunnable(
    private val activity: MainActivity,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                if (!activity.isFinishing) {
                    Toast.makeText(
                        activity.applicationContext,
                        R.string.purchase_pending,
                        Toast.LENGTH_LONG
                    ).show()
                }
                return
            }

            1 -> {
                if (!activity.isFinishing) {
                    val instance = Prefs.instance
                    // Ad removal sets the in-memory flag and persists AD_REMOVED so the choice
                    // outlives this session, then empties and hides the banner view.
                    instance.isAdsDisabling = true
                    instance.setValue("AD_REMOVED", true)
                    activity.adView!!.removeAllViews()
                    activity.adView!!.visibility = View.GONE
                    // Both the ads listener and the AdmobAds banner are told to clear, so the
                    // banner is torn down in the view and in the ads layer.
                    val adsManager = activity.adsManager
                    (adsManager.listener as AdsListener).onClearBanner()
                    (adsManager.currentAds as AdmobAds).clearBanner()
                }
                return
            }

            2 -> {
                if (!activity.isFinishing) {
                    val instance = Prefs.instance
                    // Same steps as code 1.
                    instance.isAdsDisabling = true
                    instance.setValue("AD_REMOVED", true)
                    activity.adView!!.removeAllViews()
                    activity.adView!!.visibility = View.GONE
                    val adsManager = activity.adsManager
                    (adsManager.listener as AdsListener).onClearBanner()
                    (adsManager.currentAds as AdmobAds).clearBanner()
                }
                return
            }

            else -> {
                if (!activity.isFinishing) {
                    Toast.makeText(
                        activity.applicationContext,
                        R.string.err_purchases_not_available,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}

/*
 * Forwards ad, dialog and purchase callbacks into the main activity. It closes menus, opens the
 * create dialog, starts or simulates donations, clears the banner and reports when purchases are
 * unavailable.
 */
package org.privetro

import android.view.LayoutInflater

class MainActivityListener(
    val activity: MainActivity
) : AdsListener {

    override fun onClose() {
        activity.closeActionsMenu()
    }

    override fun onCreate() {
        // Only one create dialog may exist, so a repeat call while one is shown does nothing.
        if (activity.createDialog != null) return

        val createDialog = CreateDialog(activity)
        createDialog.mode = CreateDialog.Mode.BLANK
        createDialog.portrait = true
        createDialog.sizeIndex = 0
        LayoutInflater.from(activity).inflate(R.layout.create_dialog, createDialog)
        activity.createDialog = createDialog
        createDialog.setListener(MainActivityListener(activity))
        activity.overlayContainer.addView(activity.createDialog)
        // A tap outside the dialog closes it.
        createDialog.attach { activity.closeCreateDialog() }
        activity.createDialog!!.start(activity, activity.mSurface)
    }

    override fun onDonateClick(productId: String) {
        // With debug purchases on, the product id goes straight to onGotDonate instead of through
        // billing.
        if (Prefs.instance.isDebugPurchases) {
            val purchases = ArrayList<String>()
            purchases.add(productId)
            activity.onGotDonate(purchases)
        } else {
            activity.billingManager.purchase(activity, productId)
        }
    }

    override fun onClearBanner() {
        val activity = activity
        if (activity.isFinishing) return

        activity.adView!!.removeAllViews()
    }

    override fun onPurchasesUnavailable() {
        // Code 3 falls into PurchaseRunnable's default branch, which shows the
        // purchases-unavailable toast.
        if (!activity.isFinishing) activity.runOnUiThread(PurchaseRunnable(activity, 3))
    }
}

package org.privetro

import android.net.Uri
import com.google.android.gms.ads.BaseAdView

/**
 * The one callback interface that the activity hands to its menus, screens, billing and ads.
 * Each user overrides only the callbacks it needs.
 */
interface AdsListener {
    fun onClearBanner() {}
    fun onLoadNewBanner(banner: BaseAdView) {}
    fun onClose() {}
    fun onColorApply(color: Int) {}
    fun onOpen(uri: Uri) {}
    fun onOpenSupportHub() {}
    fun onShowSettings() {}
    fun onEnableAds() {}
    fun onShowProjects() {}
    fun onBackground() {}
    fun onBgColorPicker() {}
    fun onSponsorRequested() {}
    fun onVideoRequested() {}
    fun onDonateRequested() {}
    fun onSubscriptionChosen(itemId: String) {}
    fun onPurchasesUnavailable() {}
    fun onDonateClick(productId: String) {}
    fun onCreate() {}
}

/*
 * Covers the support area reached from the projects screen: the hub and its video, donate and
 * sponsor ways, how back arrows and the back key return through them, and how purchases are
 * granted or refused. openWay opens the hub only if it is not already shown and clicks a way by
 * its child index. Tests then inspect activity.screenHost's stack, the hub's visibility,
 * activity.supportProject and Prefs.instance. Purchases either go straight into
 * billingManager.onPurchasesUpdated or through a donate row with isDebugPurchases set, and the
 * results are checked in both Prefs fields and the stored preferences.
 */
package org.privetro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privetro.screen.CoffeeScreen;
import org.privetro.screen.ProjectsScreen;
import org.privetro.screen.SponsorScreen;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Support area on the billing and ads stand-ins, from MainActivity's projects screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    // Ways of a hub without a sponsor tier, in buildWays order.
    private static final int VIDEO = 0, DONATE = 1, SPONSOR = 2;

    /**
     * The application context, whose default preferences launch writes before the activity starts.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void launch() {
        // Skips the first-start flow so the projects screen is on top when openWay looks for its
        // support button.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("first_start", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Opens the hub from the projects screen's support button and taps one of its ways. */
    private SupportHub openWay(int way) {
        // Tapping only when no hub is shown lets a test open further ways after returning to the
        // hub; the cast expects the top screen to be a View.
        if (activity.getSupportHub() == null) tap((View) activity.screenHost.top(), R.id.btn_projects_support);
        SupportHub hub = activity.getSupportHub();
        assertNotNull(hub);
        ((ViewGroup) hub.findViewById(R.id.hub_ways)).getChildAt(way).performClick();
        idle();
        return hub;
    }

    private String pref(String key) {
        // String.valueOf over the raw map checks a stored value whatever its type: an int 5 reads
        // "5", and a missing key reads "null".
        return String.valueOf(Prefs.instance.sharedPreferences.getAll().get(key));
    }

    @Test
    public void hubOpensEachWayAndComesBack() {
        SupportHub hub = openWay(SPONSOR);
        assertTrue(activity.screenHost.top() instanceof SponsorScreen);
        // The sponsor screen hides the hub instead of removing it, so the back arrow can show the
        // same instance again.
        assertEquals(View.GONE, hub.getVisibility());
        tap((View) activity.screenHost.top(), R.id.btn_sponsor_back);
        assertTrue(activity.screenHost.top() instanceof ProjectsScreen);
        assertEquals(View.VISIBLE, hub.getVisibility());

        openWay(VIDEO);
        assertTrue(activity.screenHost.top() instanceof CoffeeScreen);
        tap((View) activity.screenHost.top(), R.id.btn_coffee_back);
        assertEquals(View.VISIBLE, hub.getVisibility());

        openWay(DONATE);
        // Unlike the other ways, donating removes the hub and sets supportProject; its back arrow
        // brings a hub back.
        SupportProject donate = activity.supportProject;
        assertNotNull(donate);
        assertNull(activity.getSupportHub());
        tap(donate, R.id.iv_support_back);
        assertNull(activity.supportProject);
        assertNotNull(activity.getSupportHub());

        tap(activity.getSupportHub(), R.id.btn_hub_back);
        assertNull(activity.getSupportHub());
    }

    @Test
    public void backKeyDoesWhatEachBackArrowDoes() {
        tap((View) activity.screenHost.top(), R.id.btn_projects_support);
        // With only the hub open, back closes the hub and leaves the activity running.
        back();
        assertNull(activity.getSupportHub());
        assertFalse(activity.isFinishing());

        for (int way : new int[] {SPONSOR, VIDEO}) {
            SupportHub hub = openWay(way);
            back();
            // Back from sponsor or video pops to a stack of exactly one screen, the projects
            // screen.
            assertEquals(1, activity.screenHost.stack.size());
            assertTrue(activity.screenHost.top() instanceof ProjectsScreen);
            assertEquals(View.VISIBLE, hub.getVisibility());
        }

        openWay(DONATE);
        // Back from the donate page returns to the hub, as its back arrow does.
        back();
        assertNull(activity.supportProject);
        assertNotNull(activity.getSupportHub());
        assertFalse(activity.isFinishing());
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    @Test
    public void fallbackPricesAndPurchasesNotAvailable() {
        String notAvailable = ctx.getString(R.string.err_purchases_not_available);
        openWay(SPONSOR);
        ViewGroup tiers = ((SponsorScreen) activity.screenHost.top()).tiersContainer;
        // These are the prices shown when billing provides no product details: first tier 1.99$,
        // fourth 99.99$.
        assertEquals("1.99$", text(tiers.getChildAt(0), R.id.tv_tier_desc));
        assertEquals("99.99$", text(tiers.getChildAt(3), R.id.tv_tier_desc));
        tap(tiers.getChildAt(1), R.id.btn_tier_subscribe);
        assertEquals(notAvailable, ShadowToast.getTextOfLatestToast());
        // A refused subscription must store no tier.
        assertEquals("", Prefs.instance.sharedPreferences.getString("sponsor_tier", ""));
        tap((View) activity.screenHost.top(), R.id.btn_sponsor_back);

        // Cleared so the donate check below cannot pass on the toast left by the subscription.
        ShadowToast.reset();
        openWay(DONATE);
        SupportProject donate = activity.supportProject;
        assertEquals("1.5$", text(donate, R.id.tv_donate_1));
        assertEquals("100$", text(donate, R.id.tv_donate_8));
        tap(donate, R.id.ll_donate_3);
        assertEquals(notAvailable, ShadowToast.getTextOfLatestToast());
        // The refused donation must leave its counter at 0.
        assertEquals(0, Prefs.instance.donate5DollarsCounter);
    }

    @Test
    public void badSignatureIsRefusedAndGrantsNothing() throws Exception {
        // Both purchases carry a signature expected to fail verification: one is a donation, the
        // other an unacknowledged subscription tier.
        Purchase donation = new Purchase(
                "{\"productId\":\"donate_5_v2\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "AAAA");
        Purchase tier = new Purchase(
                "{\"productId\":\"support_sub_tier2\",\"purchaseToken\":\"t2\",\"purchaseState\":0,"
                        + "\"acknowledged\":false}", "AAAA");
        // Response code 0 is BillingResponseCode.OK, so refusal must come from the signature check
        // alone.
        activity.billingManager.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Arrays.asList(donation, tier));
        idle();
        // Neither purchase may be kept or queued for consuming or acknowledging.
        assertTrue(activity.billingManager.purchases.isEmpty());
        assertTrue(activity.billingManager.purchaseConsumptionInProcess.isEmpty());
        assertTrue(activity.billingManager.purchaseAcknowledgeInProcess.isEmpty());
        assertEquals(0, Prefs.instance.donate5DollarsCounter);
        assertFalse(Prefs.instance.isDonateAdsDisabling);
        assertEquals("", Prefs.instance.sharedPreferences.getString("sponsor_tier", ""));
        // Neither a success toast nor an error toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coffeeVideoRaisesCountAndRank() {
        // A count of 4 is rank 0; one watched video makes it 5, which is expected to reach rank 1.
        Prefs.instance.setValue("coffee_count", 4);
        openWay(VIDEO);
        CoffeeScreen coffee = (CoffeeScreen) activity.screenHost.top();
        assertTrue(coffee.btnWatch.isEnabled());
        assertEquals(ctx.getString(R.string.coffee_rank_now, 4, ctx.getString(R.string.coffee_rank_0)),
                coffee.tvRankNow.getText().toString());
        coffee.btnWatch.performClick();
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Accepting the offer runs the video reward, which closes the offer dialog.
        offer.findViewById(R.id.coffee_offer_action).performClick();
        idle();
        assertFalse(offer.isShowing());
        assertEquals("5", pref("coffee_count"));
        // The reward also starts an ad-free period ending later than now.
        assertTrue(Prefs.instance.sharedPreferences.getLong("ads_free_until", 0L) > System.currentTimeMillis());
        assertEquals(ctx.getString(R.string.coffee_rank_now, 5, ctx.getString(R.string.coffee_rank_1)),
                coffee.tvRankNow.getText().toString());
        assertTrue(coffee.tvStatus.getText().toString().startsWith("No ads for now. In "));
        // The shown video is used up; the stand-in brings the next one.
        assertTrue(coffee.btnWatch.isEnabled());
        // The new rank is offered for sharing.
        androidx.appcompat.app.AlertDialog rank = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the rank dialog opens a share chooser whose text names the new rank.
        rank.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                .getStringExtra(android.content.Intent.EXTRA_TEXT).contains(ctx.getString(R.string.coffee_rank_1)));

        tap(coffee, R.id.btn_coffee_back);
        // The hub's rank label is refreshed on return from the coffee screen.
        assertEquals(ctx.getString(R.string.coffee_rank_1), text(activity.getSupportHub(), R.id.tv_hub_rank));
    }

    @Test
    public void gotDonateTurnsBannersOffAndCounts() {
        // With this flag set, tapping a donate row is expected to report a successful payment at
        // once.
        Prefs.instance.isDebugPurchases = true;
        openWay(DONATE);
        SupportProject donate = activity.supportProject;
        tap(donate, R.id.ll_donate_4);
        assertEquals(ctx.getString(R.string.payment_was_successful), ShadowToast.getTextOfLatestToast());
        // Row 4 adds to the ten-dollar counter, both in the Prefs field and in its stored key.
        assertEquals(1, Prefs.instance.donate10DollarsCounter);
        assertEquals("1", pref("PREF_DONATE_10_DOLLARS_COUNTER"));
        assertEquals("1", text(donate, R.id.tv_donate_4_counter));
        assertEquals(ctx.getString(R.string.donate_thanks), text(donate, R.id.tv_support_project_desc));
        assertTrue(Prefs.instance.isDonateAdsDisabling);
        assertEquals("true", pref("PREF_DONATE_ADS_DISABLING"));
        // The banner is hidden and emptied once donating switches ads off.
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertEquals(0, activity.adView.getChildCount());
    }
}

/*
 * Subscription screen that lists four support tiers. Each tier's product id, name, rank colour and
 * description come from parallel arrays at the same index. rebuild reads the active product from
 * the sponsor_tier preference and inflates one card per tier. A card shows the tier's price from
 * the prices map when it has one, and its description otherwise. Choosing a tier whose price has
 * loaded and that isn't active reports its product id to listener. The active tier's button and
 * the cancel button open the store's subscription page, and close pops this screen through
 * DismissOrPopClickListener.
 */
package org.privetro.screen;

import org.privetro.AdsListener;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import org.privetro.MainActivity;
import org.privetro.Prefs;
import org.privetro.R;

public final class SponsorScreen extends Screen {

    public interface Listener {
        void onSubscriptionChosen(String itemId);
    }

    /**
     * Array order is also tier rank: rebuild labels a tier at a higher index than the active one
     * as an upgrade.
     */
    public static final String[] PRODUCTS = {
            "support_sub_tier1",
            "support_sub_tier2",
            "support_sub_tier3",
            "support_sub_tier4"
    };

    /**
     * An unknown product falls back to the tier-one name, so callers always get a valid string
     * resource; for example, support_sub_tier3 returns NAMES[2].
     */
    public static int nameOf(String product) {
        for (int i = 0; i < PRODUCTS.length; i++) {
            if (PRODUCTS[i].equals(product)) {
                return NAMES[i];
            }
        }
        return R.string.sponsor_tier1;
    }

    /**
     * Returns null for an unknown product and for the top tier; support_sub_tier2 gives
     * support_sub_tier3, and support_sub_tier4 gives null.
     */
    public static String nextTierProduct(String product) {
        int index = -1;
        for (int i = 0; i < PRODUCTS.length; i++) {
            if (PRODUCTS[i].equals(product)) {
                index = i;
                break;
            }
        }
        if (index < 0 || index >= PRODUCTS.length - 1) {
            return null;
        }
        return PRODUCTS[index + 1];
    }

    public static final int[] NAMES = {
            R.string.sponsor_tier1,
            R.string.sponsor_tier2,
            R.string.sponsor_tier3,
            R.string.sponsor_tier4
    };

    public static final int[] RANK_COLORS = {
            R.color.rank_1,
            R.color.rank_2,
            R.color.rank_3,
            R.color.rank_4
    };
    public static final int[] DESCRIPTIONS = {
            R.string.sponsor_tier1_desc,
            R.string.sponsor_tier2_desc,
            R.string.sponsor_tier3_desc,
            R.string.sponsor_tier4_desc
    };

    public AdsListener listener;
    public TextView title;
    public LinearLayout tiersContainer;
    /**
     * Maps a product id to its display price; a missing, null or empty entry leaves that tier's
     * button disabled in its loading state.
     */
    public Map<String, String> prices;

    public SponsorScreen(final Context context) {
        super(context);
    }

    public void setListener(final AdsListener listener) {
        this.listener = listener;
    }

    /** Back: the screen leaves the stack. */
    public void close() {
        // Uses the non-dialog branch of DismissOrPopClickListener, which pops the host's screen
        // stack only when a host is attached; that branch ignores the view passed.
        new DismissOrPopClickListener(this, 1).onClick(this);
    }

    @Override
    public boolean onBack() {
        // Back is always reported as handled, even when there is no host to pop.
        close();
        return true;
    }

    @Override
    public void onAttached(MainActivity activity) {
        this.host = activity;
        rebuild();
    }

    public void openPlaySubscriptions(String product) {
        // Deep link to the store's subscription management for one product id and this app's
        // package.
        final String url = "https://play.google.com/store/account/subscriptions"
                + "?sku=" + product
                + "&package=" + getContext().getPackageName();
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    public void rebuild() {
        // Without the container, nothing is rebuilt, and the title, active card and cancel button
        // are left as they were.
        if (tiersContainer == null) {
            return;
        }
        tiersContainer.removeAllViews();
        // An empty string means no tier is active.
        final String activeProduct = Prefs.instance.sharedPreferences.getString("sponsor_tier", "");
        title.setText(activeProduct.isEmpty() ? R.string.sponsor_title : R.string.sponsor_title_active);

        final View activeCard = findViewById(R.id.sponsor_active_card);
        if (activeProduct.isEmpty()) {
            activeCard.setVisibility(GONE);
        } else {
            activeCard.setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.tv_sponsor_active_title)).setText(
                    getContext().getString(R.string.sponsor_active_title, getContext().getString(nameOf(activeProduct))));
        }
        // Stays -1 when the stored product is not in PRODUCTS; then no card is marked active,
        // while the active card still shows the tier-one name from nameOf.
        int activeIndex = -1;
        for (int i = 0; i < NAMES.length; i++) {
            if (PRODUCTS[i].equals(activeProduct)) {
                activeIndex = i;
                break;
            }
        }
        for (int index = 0; index < NAMES.length; index++) {
            // Copied into a final local so the click lambdas capture this card's tier rather than
            // the loop variable.
            final int tier = index;
            final View tierView = LayoutInflater.from(getContext()).inflate(R.layout.item_sponsor_tier, tiersContainer, false);
            ((TextView) tierView.findViewById(R.id.tv_tier_name)).setText(NAMES[index]);
            // A missing or empty price falls back to the tier's description text.
            final String productPrice = prices == null ? null : prices.get(PRODUCTS[index]);
            ((TextView) tierView.findViewById(R.id.tv_tier_desc)).setText(
                    productPrice != null && !productPrice.isEmpty() ? productPrice : getContext().getString(DESCRIPTIONS[index]));
            final TextView step = tierView.findViewById(R.id.tv_tier_step);
            step.setText(String.valueOf(index + 1));
            final boolean active = index == activeIndex;
            // The step circle takes its rank colour only on the active card; all other cards get
            // the neutral surface colour.
            step.getBackground().setTint(getContext().getColor(active ? RANK_COLORS[index] : R.color.m3_surface_container_high));
            step.setTextColor(getContext().getColor(active ? R.color.m3_on_primary : R.color.m3_on_surface_variant));
            final TextView badge = tierView.findViewById(R.id.tv_tier_badge);
            if (active) {
                badge.setVisibility(VISIBLE);
                badge.setText(R.string.sponsor_active_badge);
            } else if (index == 1 && activeIndex < 0) {
                // Without an active tier, the second tier is shown as the suggested one.
                badge.setVisibility(VISIBLE);
                badge.setText(R.string.sponsor_hit);
            } else {
                badge.setVisibility(GONE);
            }
            final TextView btn = tierView.findViewById(R.id.btn_tier_subscribe);
            if (active) {
                btn.setText(R.string.sponsor_manage);
                btn.setOnClickListener(v -> openPlaySubscriptions(PRODUCTS[tier]));
            } else {
                // Labels follow the rank order: with tier 2 (index 1) active, tier 3 reads upgrade
                // and tier 1 reads switch; with no active tier, every loaded tier reads choose.
                final boolean loaded = productPrice != null && !productPrice.isEmpty();
                btn.setText(loaded
                        ? activeIndex < 0 ? getContext().getString(R.string.sponsor_choose)
                        : getContext().getString(index > activeIndex ? R.string.sponsor_upgrade : R.string.sponsor_switch)
                        : getContext().getString(R.string.sponsor_price_loading));
                btn.setEnabled(loaded);
                btn.setAlpha(loaded ? 1f : 0.5f);
                // Filled pill styling marks the suggested second tier, and only once its price has
                // loaded.
                if (loaded && activeIndex < 0 && index == 1) {
                    btn.setBackgroundResource(R.drawable.bg_pill_primary);
                    btn.setForeground(getContext().getDrawable(R.drawable.fb_pill_primary));
                    btn.setTextColor(getContext().getColor(R.color.m3_on_primary));
                }
                // A null listener leaves unloaded tiers without a click action, in addition to
                // being disabled.
                btn.setOnClickListener(loaded ? v -> {
                    if (listener != null) {
                        listener.onSubscriptionChosen(PRODUCTS[tier]);
                    }
                } : null);
            }
            tiersContainer.addView(tierView);
        }
        // The cancel button appears only when the stored product matches a known tier, and it
        // opens the store page for that product.
        final View cancelBtn = findViewById(R.id.btn_sponsor_cancel);
        cancelBtn.setVisibility(activeIndex >= 0 ? VISIBLE : GONE);
        cancelBtn.setOnClickListener(v -> openPlaySubscriptions(activeProduct));
    }

}

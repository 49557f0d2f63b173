package org.privetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Map;

import org.privetro.screen.SponsorScreen;

/**
 * Full-screen hub listing the ways to support the app (upgrade, video, donate, sponsor)
 * above a coffee rank card. {@link MainActivity} hosts it and handles its events.
 */
public final class SupportHub extends FrameLayout {

    /** Coffee rank badge colours, lowest -> highest. */
    public static final int[] RANK_COLORS = {
        R.color.rank_0, R.color.rank_1, R.color.rank_2, R.color.rank_3, R.color.rank_4};
    /**
     * Parallel to RANK_COLORS: the same index picks one rank's badge colour, background and glyph,
     * so all three arrays must keep the same length and order.
     */
    public static final int[] RANK_BACKGROUNDS = {
        R.color.rank_0_bg, R.color.rank_1_bg, R.color.rank_2_bg, R.color.rank_3_bg, R.color.rank_4_bg};
    public static final int[] RANK_GLYPHS = {
        R.color.rank_0_glyph, R.color.rank_1_glyph, R.color.rank_2_glyph, R.color.rank_3_glyph, R.color.rank_4_glyph};

    public AdsListener listener;
    @Nullable public Map<String, String> prices;
    /** Set when the hub hands off to the donate screen. */
    public boolean navigated;
    public Runnable onClosed;

    public SupportHub(Context context) {
        super(context);
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    /** Back: the activity removes the hub and runs onClosed. */
    public void close() {
        ((MainActivity) getContext()).closeSupportHub();
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public interface ViewListener {
        void onSponsorRequested();

        void onVideoRequested();

        void onDonateRequested();
    }

    /** Adds one card per way to support. */
    public final void buildWays() {
        // Expects the hub layout, with hub_ways inside, to be inflated into this view already.
        ViewGroup ways = findViewById(R.id.hub_ways);
        // Clears earlier cards so calling buildWays again rebuilds the list instead of appending
        // duplicates.
        ways.removeAllViews();
        // An active sponsor tier gets an Upgrade card; everyone else gets the Sponsor card instead.
        String current = Prefs.instance.sharedPreferences.getString("sponsor_tier", "");
        // An empty string, also the default when nothing is stored, means no sponsor tier.
        boolean canUpgrade = !current.isEmpty();
        if (canUpgrade) {
            // Names the next tier above the active one and, when known, its price;
            // at the top tier there is no next one and the active-sponsor text is shown.
            @Nullable String nextTier = SponsorScreen.nextTierProduct(current);
            @Nullable String nextName = nextTier == null ? null : getContext().getString(SponsorScreen.nameOf(nextTier));
            String desc;
            if (nextName == null) {
                desc = getContext().getString(R.string.sponsor_active_desc);
            } else {
                // Prices are keyed by the next tier's product; an absent or empty price falls back
                // to the text without a price.
                @Nullable String gap = prices == null ? null : prices.get(SponsorScreen.nextTierProduct(current));
                desc = gap == null || gap.isEmpty()
                    ? getContext().getString(R.string.support_hub_upgrade_desc, nextName)
                    : getContext().getString(R.string.support_hub_upgrade_desc_price, nextName, gap);
            }
            // Highlighted as the featured way.
            addWay(R.drawable.ic_arrow_up, R.color.m3_primary, R.string.support_hub_upgrade, desc,
                getContext().getString(R.string.support_hub_upgrade_badge), null, true, false, () -> {
                    // The listener is read at tap time, so one set after buildWays still receives
                    // the taps.
                    if (listener != null) {
                        listener.onSponsorRequested();
                    }
                });
        }
        addWay(R.drawable.ic_coffee, R.color.m3_tertiary, R.string.support_hub_video,
            getContext().getString(R.string.support_hub_video_desc), getContext().getString(R.string.support_hub_free),
            null, false, false, () -> {
                if (listener != null) {
                    listener.onVideoRequested();
                }
            });
        // Sum of all donation counters; shown as a note only once it is non-zero.
        int totalDonations = Prefs.instance.donate1DollarCounter
            + Prefs.instance.donate3DollarsCounter
            + Prefs.instance.donate5DollarsCounter
            + Prefs.instance.donate10DollarsCounter
            + Prefs.instance.donate15DollarsCounter
            + Prefs.instance.donate30DollarsCounter
            + Prefs.instance.donate50DollarsCounter
            + Prefs.instance.donate100DollarsCounter;
        addWay(R.drawable.ic_heart, R.color.m3_primary, R.string.support_hub_donate, getContext().getString(R.string.support_hub_donate_desc),
            getContext().getString(R.string.support_hub_donate_from),
            totalDonations > 0 ? getContext().getString(R.string.support_hub_donated, totalDonations) : null,
            false, false, () -> {
                // Set before the listener is called, and set even when no listener is attached.
                navigated = true;
                if (listener != null) {
                    listener.onDonateRequested();
                }
            });
        if (!canUpgrade) {
            // The Sponsor card is the featured way for non-sponsors and the only card that shows
            // way_hit.
            addWay(R.drawable.ic_star, R.color.m3_primary, R.string.support_hub_sponsor,
                getContext().getString(R.string.support_hub_sponsor_desc),
                getContext().getString(R.string.support_hub_sponsor_from), null,
                true, true, () -> {
                    if (listener != null) {
                        listener.onSponsorRequested();
                    }
                });
        }
    }

    /**
     * Adds one way to support to {@code #hub_ways}: an icon, a title, a description, a side
     * badge, an optional note under it (hidden when null), and a tap that runs {@code onClick}.
     * {@code featured} highlights the card; {@code showHit} shows the {@code #way_hit} view.
     */
    public final void addWay(int iconRes, int tintRes, int titleRes, String desc, String badge, @Nullable String note, boolean featured, boolean showHit, Runnable onClick) {
        ViewGroup ways = findViewById(R.id.hub_ways);
        // Inflated unattached so it takes its layout params from hub_ways; it is added at the end,
        // once fully set up.
        View way = LayoutInflater.from(getContext()).inflate(R.layout.item_support_way, ways, false);
        // Only cards tinted m3_tertiary get the tertiary icon circle; in buildWays that is just
        // the video card.
        boolean gradient = tintRes == R.color.m3_tertiary;
        // Featured cards tint the icon in the surface text colour instead of the accent.
        int iconTint = featured ? R.color.m3_on_surface : tintRes;
        ImageView icon = way.findViewById(R.id.way_icon);
        icon.setImageResource(iconRes);
        icon.setBackgroundResource(gradient
            ? R.drawable.bg_icon_circle_tertiary
            : R.drawable.bg_icon_circle_primary);
        icon.setImageTintList(ColorStateList.valueOf(getContext().getColor(iconTint)));
        ((TextView) way.findViewById(R.id.way_title)).setText(titleRes);
        ((TextView) way.findViewById(R.id.way_desc)).setText(desc);
        TextView badgeView = way.findViewById(R.id.way_badge);
        badgeView.setText(badge);
        badgeView.setTextColor(getContext().getColor(featured ? R.color.m3_on_surface : R.color.m3_primary));
        TextView noteView = way.findViewById(R.id.way_note);
        noteView.setVisibility(note == null ? View.GONE : View.VISIBLE);
        noteView.setText(note);
        View hit = way.findViewById(R.id.way_hit);
        hit.setVisibility(showHit ? View.VISIBLE : View.GONE);
        if (featured) {
            way.setBackgroundResource(R.drawable.bg_option_card_selected);
        }
        way.setOnClickListener(v -> onClick.run());
        ways.addView(way);
    }

    public final void updateRank() {
        boolean isSponsor = !Prefs.instance.sharedPreferences.getString("sponsor_tier", "").isEmpty();
        // Sponsor state and manage button only for sponsors: regular users see just the rank card.
        findViewById(R.id.tv_hub_sponsor_state).setVisibility(isSponsor ? View.VISIBLE : View.GONE);
        View manage = findViewById(R.id.btn_hub_manage);
        manage.setVisibility(isSponsor ? View.VISIBLE : View.GONE);
        // Replaced on every updateRank call, so repeated calls leave a single handler.
        manage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSponsorRequested();
            }
        });
        int coffees = Prefs.instance.sharedPreferences.getInt("coffee_count", 0);
        int rank = CoffeeRanks.indexOf(coffees);
        ((TextView) findViewById(R.id.tv_hub_rank)).setText(CoffeeRanks.name(getContext(), rank));

        float density = getResources().getDisplayMetrics().density;
        GradientDrawable rankIcon = new GradientDrawable();
        rankIcon.setShape(GradientDrawable.OVAL);
        // The rank indexes RANK_BACKGROUNDS, RANK_COLORS and RANK_GLYPHS, so CoffeeRanks.indexOf
        // must return 0 to 4.
        rankIcon.setColor(getContext().getColor(RANK_BACKGROUNDS[rank]));
        // The 2dp stroke becomes whole pixels; at density 2.625 that is round(5.25) = 5 px.
        rankIcon.setStroke(Math.round(2 * density), getContext().getColor(RANK_COLORS[rank]));
        ImageView rankIconView = findViewById(R.id.iv_hub_rank_icon);
        rankIconView.setBackground(rankIcon);
        rankIconView.setImageTintList(ColorStateList.valueOf(getContext().getColor(RANK_GLYPHS[rank])));

        ProgressBar rankBar = findViewById(R.id.pb_hub_rank);
        TextView rankProgress = findViewById(R.id.tv_hub_progress);
        // Rank 4 is the last index of the five-entry rank arrays, so the top rank reads no higher
        // threshold and shows a full bar.
        if (rank >= 4) {
            rankBar.setProgress(100);
            rankProgress.setText(getContext().getString(R.string.support_hub_rank_max, coffees));
        } else {
            int next = CoffeeRanks.THRESHOLDS[rank + 1];
            // Progress runs from zero to the next threshold, not from the current rank's
            // threshold, so 15 coffees with a next threshold of 20 fills 75% even if the current
            // rank started at 10.
            rankBar.setProgress(Math.round(coffees * 100f / next));
            rankProgress.setText(getContext().getString(R.string.support_hub_rank_progress,
                coffees, next, CoffeeRanks.name(getContext(), rank + 1),
                next - coffees));
        }
    }
}

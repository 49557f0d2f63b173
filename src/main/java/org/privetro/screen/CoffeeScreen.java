/*
 * Counts watched rewarded videos as coffees stored in Prefs, and each reward adds one hour without
 * ads. update reads that state and the rewarded-ad state, enables or disables the watch button,
 * and redraws a five-rank row with a progress bar. update runs on attach, on show, on each
 * rewarded-state change and after each reward. It does nothing until btnWatch and tvWatch are
 * assigned. The host, set in onAttached, gives access to the ads and the screen stack.
 */
package org.privetro.screen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import androidx.appcompat.app.AlertDialog;

import org.privetro.ChoiceClickListener;
import org.privetro.CoffeeRanks;
import org.privetro.MainActivity;
import org.privetro.Prefs;
import org.privetro.R;
import org.privetro.ads.AdmobAds;

public final class CoffeeScreen extends Screen {

    /**
     * Parallel colour tables indexed by rank 0 to 4, used for unlocked ranks.
     */
    public static final int[] RANK_COLORS = {
        R.color.rank_0, R.color.rank_1, R.color.rank_2, R.color.rank_3, R.color.rank_4
    };

    public static final int[] RANK_BACKGROUNDS = {
        R.color.rank_0_bg, R.color.rank_1_bg, R.color.rank_2_bg,
        R.color.rank_3_bg, R.color.rank_4_bg
    };

    public static final int[] RANK_GLYPHS = {
        R.color.rank_0_glyph, R.color.rank_1_glyph, R.color.rank_2_glyph,
        R.color.rank_3_glyph, R.color.rank_4_glyph
    };

    /**
     * These views are not assigned in this class; update returns early while btnWatch or tvWatch
     * is null, and skips the rank row while ranksRow is null.
     */
    public View btnWatch;
    public TextView tvWatch;
    public TextView tvStatus;
    public CoffeeScreenListener listener;
    public LinearLayout ranksRow;
    public ProgressBar ranksBar;
    public TextView tvRankNow;
    public TextView tvRankNext;

    public CoffeeScreen(Context context) {
        super(context);
    }

    public void setListener(CoffeeScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAttached(MainActivity host) {
        this.host = host;
        update();
    }

    @Override
    public final boolean onBack() {
        // Back runs the close action, which pops this screen when a host is set; returning true
        // consumes the event in every case.
        new CoffeeScreenClickListener(this, 0).onClick(this);
        return true;
    }

    @Override
    public final void onShown() {
        update();
    }

    @Override
    public final void onRewardedStateChanged() {
        update();
    }

    /**
     * The reward of a watched video: one more coffee and an hour without ads, added to the time
     * still left.
     */
    public final void onRewardEarned() {
        Prefs prefs = Prefs.instance;
        int count = prefs.sharedPreferences.getInt("coffee_count", 0) + 1;
        prefs.setValue("coffee_count", count);
        long now = System.currentTimeMillis();
        // The hour is added to whichever is later, now or the stored end. If 30 minutes are still
        // left, the new end is 90 minutes from now; if the time has already run out, it is one
        // hour from now.
        prefs.setValue("ads_free_until", Math.max(now, prefs.sharedPreferences.getLong("ads_free_until", 0L)) + 3600000L);
        update();
        // The hub under this screen shows the rank too.
        if (host != null && host.getSupportHub() != null) {
            host.getSupportHub().updateRank();
        }
        // The share offer appears only on the reward that crosses a threshold, where count and
        // count-1 fall into different ranks.
        if (CoffeeRanks.indexOf(count) > CoffeeRanks.indexOf(count - 1)) {
            showRankShare(count);
        }
    }

    /** A new rank is reached: offer to share it. */
    public final void showRankShare(int count) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(CoffeeRanks.name(getContext(), CoffeeRanks.indexOf(count)))
                .setPositiveButton(R.string.coffee_share_achievement, null)
                .setNegativeButton(R.string.ok, null)
                .show();
        // The listener is set after show because getButton needs a shown dialog; this replaces the
        // button's default handler, which would dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ChoiceClickListener(this, dialog, count, 2));
    }

    public final void update() {
        if (btnWatch == null || tvWatch == null) return;
        int count = Prefs.instance.sharedPreferences.getInt("coffee_count", 0);
        long adsFreeUntil = Prefs.instance.sharedPreferences.getLong("ads_free_until", 0L);
        boolean adsFree = adsFreeUntil > System.currentTimeMillis();
        tvStatus.setVisibility(adsFree ? VISIBLE : GONE);
        if (adsFree) {
            // Relative text such as "in 42 minutes", rounded to whole minutes.
            CharSequence until = DateUtils.getRelativeTimeSpanString(
                adsFreeUntil, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            tvStatus.setText(getContext().getString(R.string.coffee_active, until));
        }
        boolean adReady = false;
        if (host != null) {
            AdmobAds ads = (AdmobAds) host.adsManager.currentAds;
            if (ads.rewardedAdUnit != null) {
                long loadedAt = ads.rewardedLoadedAt;
                // A load time of zero or less counts as fresh. Otherwise an ad loaded 61 minutes
                // ago fails the one-hour test and is replaced.
                if (loadedAt <= 0L || System.currentTimeMillis() - loadedAt <= 3600000L) {
                    adReady = true;
                } else {
                    // a rewarded ad loaded more than an hour ago is dropped and a new one requested
                    RewardedAd staleAd = ads.rewardedAdUnit;
                    if (staleAd != null) {
                        // The old ad is detached from the shared callback so its events no longer
                        // reach it after it is dropped.
                        staleAd.setFullScreenContentCallback(null);
                    }
                    ads.rewardedAdUnit = null;
                    ads.rewardedLoadedAt = 0L;
                    ads.loadRewarded();
                }
            }
        }
        btnWatch.setEnabled(adReady);
        btnWatch.setAlpha(adReady ? 1.0f : 0.5f);
        tvWatch.setText(adReady ? R.string.coffee_watch : R.string.coffee_loading);
        if (adReady) {
            // The button pulses between full and 90% size around its centre, 500 ms each way,
            // after a 200 ms delay, for as long as an ad is ready.
            ScaleAnimation anim = new ScaleAnimation(
                1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            );
            anim.setDuration(500);
            anim.setStartOffset(200);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            btnWatch.startAnimation(anim);
        } else {
            btnWatch.clearAnimation();
        }
        if (ranksRow == null) return;
        // Chips are rebuilt on every update, so old ones are removed first.
        ranksRow.removeAllViews();
        int rank = CoffeeRanks.indexOf(count);
        // A stroke of one density-independent pixel, rounded to whole pixels.
        int strokePx = Math.round(getResources().getDisplayMetrics().density);
        // five ranks, indexed 0..4
        for (int i = 0; i < 5; i++) {
            View chip = LayoutInflater.from(getContext()).inflate(R.layout.item_coffee_rank, ranksRow, false);
            // Ranks up to the current one are coloured; the current one also gets its rank colour
            // and a bold name.
            boolean unlocked = i <= rank;
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getContext().getColor(unlocked ? RANK_BACKGROUNDS[i] : R.color.m3_surface_container));
            dot.setStroke(strokePx, getContext().getColor(unlocked ? RANK_COLORS[i] : R.color.m3_outline_variant));
            ImageView dotView = chip.findViewById(R.id.rank_dot);
            dotView.setBackground(dot);
            dotView.setImageTintList(ColorStateList.valueOf(
                getContext().getColor(unlocked ? RANK_GLYPHS[i] : R.color.m3_outline)));
            TextView nameView = chip.findViewById(R.id.rank_name);
            nameView.setText(getContext().getString(CoffeeRanks.SHORT_NAMES[Math.min(Math.max(i, 0), 4)]));
            nameView.setTextColor(getContext().getColor(i == rank ? RANK_COLORS[i]
                : unlocked ? R.color.m3_on_surface_variant
                : R.color.m3_outline));
            nameView.setTypeface(null, i == rank ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) chip.findViewById(R.id.rank_threshold))
                .setText(String.valueOf(CoffeeRanks.THRESHOLDS[i]));
            ranksRow.addView(chip);
        }
        // Each of the four gaps between ranks fills a quarter of the bar. For example, at rank 1
        // with thresholds 5 and 15 and count 10, inRank is 0.5 and progress is round(1.5 × 25) =
        // 38. Equal thresholds give 0 and avoid division by zero.
        int progressPct;
        if (rank >= 4) {
            progressPct = 100;
        } else {
            int from = CoffeeRanks.THRESHOLDS[rank];
            int to = CoffeeRanks.THRESHOLDS[rank + 1];
            float inRank = to == from ? 0 : (float) (count - from) / (to - from);
            progressPct = Math.round((rank + inRank) * 100f / 4f);
        }
        ranksBar.setProgress(progressPct);
        tvRankNow.setText(getContext().getString(R.string.coffee_rank_now, count, CoffeeRanks.name(getContext(), rank)));
        boolean maxed = rank >= 4;
        if (maxed) {
            tvRankNext.setText(R.string.coffee_rank_max);
        } else {
            // Here rank is below 4, so the number shown is the next rank's threshold minus the
            // current count.
            tvRankNext.setText(getContext().getString(R.string.coffee_rank_next,
                CoffeeRanks.name(getContext(), rank + 1),
                CoffeeRanks.indexOf(count) >= 4 ? 0 : CoffeeRanks.THRESHOLDS[CoffeeRanks.indexOf(count) + 1] - count));
        }
    }
}

/*
 * Displays the donation screen: one counter and one price label per donation tier, filled from the
 * shared Prefs.instance counters and from a map of product IDs to prices. checkDonateCounters
 * refreshes the counts, the description text and the total, and updatePrices writes the prices.
 * Both read the public binding field without a null check, so it must be assigned before either is
 * called. SupportProjectClickListener reads the listener field and forwards tier clicks to it, or
 * ignores them when it is null.
 */
package org.privetro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.privetro.databinding.SupportLayoutBinding;

public final class SupportProject extends FrameLayout {
    public SupportLayoutBinding binding;
    public AdsListener listener;

    /**
     * Has no methods; the donate screen takes an AdsListener (MainActivityListener) instead.
     */
    public interface ViewListener {

    }

    public SupportProject(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds up the eight tier counters, so it counts donations rather than money: 2 in
     * donate1DollarCounter and 1 in donate100DollarsCounter give 3, not 102.
     */
    private int getDonatesTotal() {
        Prefs p = Prefs.instance;
        return p.donate1DollarCounter
                + p.donate3DollarsCounter
                + p.donate5DollarsCounter
                + p.donate10DollarsCounter
                + p.donate15DollarsCounter
                + p.donate30DollarsCounter
                + p.donate50DollarsCounter
                + p.donate100DollarsCounter;
    }

    /**
     * True as soon as any one counter is positive, and picks the thanks text over the intro text
     * in checkDonateCounters.
     */
    private boolean getHaveAtLeastOneDonate() {
        Prefs p = Prefs.instance;
        return p.donate1DollarCounter > 0
                || p.donate3DollarsCounter > 0
                || p.donate5DollarsCounter > 0
                || p.donate10DollarsCounter > 0
                || p.donate15DollarsCounter > 0
                || p.donate30DollarsCounter > 0
                || p.donate50DollarsCounter > 0
                || p.donate100DollarsCounter > 0;
    }

    /**
     * The selected state is set only for a positive count, so a count of zero clears it on a
     * reused view; the text is the plain number, "0" included.
     */
    public static void updateDonateCounter(@NonNull TextView textView, int counter) {
        textView.setSelected(counter > 0);
        textView.setText(String.valueOf(counter));
    }

    public void setListener(@Nullable AdsListener listener) {
        this.listener = listener;
    }

    public void checkDonateCounters() {
        var binding = this.binding;
        TextView tvDonate1Counter = binding.tvDonate1Counter;
        TextView tvDonateTotal = binding.tvDonateTotal;
        updateDonateCounter(tvDonate1Counter, Prefs.instance.donate1DollarCounter);
        updateDonateCounter(binding.tvDonate2Counter, Prefs.instance.donate3DollarsCounter);
        updateDonateCounter(binding.tvDonate3Counter, Prefs.instance.donate5DollarsCounter);
        updateDonateCounter(binding.tvDonate4Counter, Prefs.instance.donate10DollarsCounter);
        updateDonateCounter(binding.tvDonate5Counter, Prefs.instance.donate15DollarsCounter);
        updateDonateCounter(binding.tvDonate6Counter, Prefs.instance.donate30DollarsCounter);
        updateDonateCounter(binding.tvDonate7Counter, Prefs.instance.donate50DollarsCounter);
        updateDonateCounter(binding.tvDonate8Counter, Prefs.instance.donate100DollarsCounter);

        binding.tvSupportProjectDesc.setText(getHaveAtLeastOneDonate() ? R.string.donate_thanks : R.string.donate_intro);
        int donateTotal = getDonatesTotal();
        // With no donations the total view is GONE, but its text is still formatted, so it holds
        // the current value whenever it is shown.
        tvDonateTotal.setVisibility(donateTotal > 0 ? VISIBLE : GONE);
        tvDonateTotal.setText(getContext().getString(R.string.donate_total, donateTotal));
    }

    /**
     * Slots 1 to 8 take the same product IDs that SupportProjectClickListener sends for classId 1
     * to 7 and its default branch. A key missing from the map yields null from get, which goes to
     * setText as is.
     */
    public void updatePrices(@NonNull Map<String, String> productPrices) {
        var binding = this.binding;
        binding.tvDonate1.setText(productPrices.get("donate_1_5_v2"));
        binding.tvDonate2.setText(productPrices.get("donate_3_v2"));
        binding.tvDonate3.setText(productPrices.get("donate_5_v2"));
        binding.tvDonate4.setText(productPrices.get("donate_10_v2"));
        binding.tvDonate5.setText(productPrices.get("donate_15_v2"));
        binding.tvDonate6.setText(productPrices.get("donate_30_v2"));
        binding.tvDonate7.setText(productPrices.get("donate_50_v2"));
        binding.tvDonate8.setText(productPrices.get("donate_100_v2"));
    }
}

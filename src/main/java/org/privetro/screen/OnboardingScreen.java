package org.privetro.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.privetro.AdsListener;
import org.privetro.MainActivity;
import org.privetro.MainActivity$$ExternalSyntheticLambda16;
import org.privetro.MainActivity$$ExternalSyntheticLambda23;
import org.privetro.R;

/**
 * Three-slide first-run introduction shown in a horizontal {@link RecyclerView} pager. Skip, Back
 * or the forward button on the last slide finishes it and hands off to the projects screen.
 */
public final class OnboardingScreen extends Screen {

    /** Per-slide (title, description) string resources; the illustration is picked by index. */
    public static final int[][] SLIDES = {
            {R.string.onboarding_1_title, R.string.onboarding_1_desc},
            {R.string.onboarding_2_title, R.string.onboarding_2_desc},
            {R.string.onboarding_3_title, R.string.onboarding_3_desc},
    };

    public RecyclerView pager;
    public LinearLayout dots;
    public TextView btnSkip;
    public TextView btnNext;

    public AdsListener listener;
    /**
     * Index of the slide on screen, starting at 0. The pager's scroll listener keeps it in step,
     * not the buttons.
     */
    public int current;

    public OnboardingScreen(Context context) {
        super(context);
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onBack() {
        // Back never falls through to the host: it finishes onboarding like Skip, and returning
        // true stops the host's default handling.
        finish();
        return true;
    }

    /** Refresh the dots and the forward button for the current page. */
    public void updateChrome() {
        // Highlight the dot of the current slide.
        var on = getContext().getColor(R.color.m3_primary);
        var off = getContext().getColor(R.color.m3_outline_variant);
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).getBackground().setTint(i == current ? on : off);
        }
        // Only the last slide shows the start label. Skip is made INVISIBLE there rather than
        // GONE, so it keeps its space and the bar does not shift.
        boolean last = current == SLIDES.length - 1;
        btnNext.setText(last ? R.string.onboarding_start : R.string.onboarding_next);
        btnSkip.setVisibility(last ? INVISIBLE : VISIBLE);
    }

    /** Close onboarding and continue to the projects home. */
    public void finish() {
        // With no listener set, finishing does nothing and onboarding stays on top.
        if (listener == null) return;
        // The listener must be this MainActivity lambda type; any other implementation throws
        // ClassCastException here.
        MainActivity host = (MainActivity) ((MainActivity$$ExternalSyntheticLambda16) listener).f$0;
        // Onboarding is popped first, then projects is shown, then the support hub opens over it.
        host.screenHost.pop();
        host.showProjects();
        host.showSupportHub(new MainActivity$$ExternalSyntheticLambda23(host, 5));
    }

    public void setSlide(int position) {
    }

    public void advance() {
    }

    /** Binds the onboarding slides to the pager. */
    public static final class SlideAdapter extends RecyclerView.Adapter<OnboardingScreen$SlideHolder> {

        @Override
        public int getItemCount() {
            // The count follows SLIDES, as does updateChrome's last-slide check.
            return OnboardingScreen.SLIDES.length;
        }

        @Override
        public OnboardingScreen$SlideHolder onCreateViewHolder(ViewGroup parent) {
            // attachToRoot is false because the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onboarding, parent, false);
            // Each slide fills the whole pager.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new OnboardingScreen$SlideHolder(view);
        }

        @Override
        public void onBindViewHolder(OnboardingScreen$SlideHolder holder, int position) {
            // The position is both the illustration index and the SLIDES row, so both must keep the
            // same slide order.
            holder.illustration.setSlide(position);
            holder.title.setText(OnboardingScreen.SLIDES[position][0]);
            holder.desc.setText(OnboardingScreen.SLIDES[position][1]);
        }
    }
}

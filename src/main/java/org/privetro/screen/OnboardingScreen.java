package org.privetro.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.privetro.AdsListener;
import org.privetro.MainActivity;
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

    /** Called by the pager's scroll listener with the fully visible slide. */
    public void setSlide(int position) {
        // updateChrome runs only on an actual page change, not on every scrolled pixel.
        if (position != current) {
            current = position;
            updateChrome();
        }
    }

    /** Next slide, or finish on the last one. */
    public void advance() {
        // current is not changed here; the scroll listener updates it once the new slide settles.
        if (current < SLIDES.length - 1) {
            pager.smoothScrollToPosition(current + 1);
        } else {
            finish();
        }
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
        // Highlight the dot of the current slide. The dots share one drawable state, so each is
        // mutated before its tint is set.
        var on = getContext().getColor(R.color.m3_primary);
        var off = getContext().getColor(R.color.m3_outline_variant);
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).getBackground().mutate().setTint(i == current ? on : off);
        }
        // Only the last slide shows the start label. Skip is made INVISIBLE there rather than
        // GONE, so it keeps its space and the bar does not shift.
        boolean last = current == SLIDES.length - 1;
        btnNext.setText(last ? R.string.onboarding_start : R.string.onboarding_next);
        btnSkip.setVisibility(last ? INVISIBLE : VISIBLE);
    }

    /** Close onboarding and continue to the projects home. */
    public void finish() {
        // With no listener set, or once detached, finishing does nothing.
        MainActivity host = this.host;
        if (listener == null || host == null) return;
        // Onboarding is popped first, then projects is shown, then the support hub opens over it;
        // leaving the hub returns to the projects list.
        host.screenHost.pop();
        host.showProjects();
        host.showSupportHub(host::showProjects);
    }

    /** Binds the onboarding slides to the pager. */
    public static final class SlideAdapter extends RecyclerView.Adapter<SlideHolder> {

        @Override
        public int getItemCount() {
            // The count follows SLIDES, as does updateChrome's last-slide check.
            return OnboardingScreen.SLIDES.length;
        }

        @Override
        public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onboarding, parent, false);
            // Each slide fills the whole pager.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new SlideHolder(view);
        }

        @Override
        public void onBindViewHolder(SlideHolder holder, int position) {
            // The position is both the illustration index and the SLIDES row, so both must keep the
            // same slide order.
            holder.illustration.setSlide(position);
            holder.title.setText(OnboardingScreen.SLIDES[position][0]);
            holder.desc.setText(OnboardingScreen.SLIDES[position][1]);
        }
    }

    /** Holds the views of one onboarding slide. */
    public static final class SlideHolder extends RecyclerView.ViewHolder {
        public final OnboardingIllustrationView illustration;
        public final TextView title;
        public final TextView desc;

        public SlideHolder(View view) {
            super(view);
            // The views are looked up once per holder, not on every bind. A layout lacking one of
            // these ids leaves a null field, and binding then throws.
            this.illustration = (OnboardingIllustrationView) view.findViewById(R.id.onboarding_illustration);
            this.title = (TextView) view.findViewById(R.id.onboarding_title);
            this.desc = (TextView) view.findViewById(R.id.onboarding_desc);
        }
    }

    /** Notified when onboarding finishes. */
    public interface Listener {
    }
}

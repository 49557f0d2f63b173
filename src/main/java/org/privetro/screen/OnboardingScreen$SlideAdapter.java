package org.privetro.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.privetro.R;

/** Binds the onboarding slides to the pager. */
public final class OnboardingScreen$SlideAdapter extends RecyclerView.Adapter<OnboardingScreen$SlideHolder> {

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

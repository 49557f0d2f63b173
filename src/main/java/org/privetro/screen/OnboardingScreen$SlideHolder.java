package org.privetro.screen;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.privetro.R;

/** Holds the views of one onboarding slide. */
public final class OnboardingScreen$SlideHolder extends RecyclerView.ViewHolder {
    public final OnboardingIllustrationView illustration;
    public final TextView title;
    public final TextView desc;

    public OnboardingScreen$SlideHolder(View view) {
        super(view);
        // The views are looked up once per holder, not on every bind. A layout lacking one of
        // these ids leaves a null field, and binding then throws.
        this.illustration = (OnboardingIllustrationView) view.findViewById(R.id.onboarding_illustration);
        this.title = (TextView) view.findViewById(R.id.onboarding_title);
        this.desc = (TextView) view.findViewById(R.id.onboarding_desc);
    }
}

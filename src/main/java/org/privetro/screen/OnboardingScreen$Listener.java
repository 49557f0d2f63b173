package org.privetro.screen;

/** Notified when onboarding finishes. */
public interface OnboardingScreen$Listener {
}

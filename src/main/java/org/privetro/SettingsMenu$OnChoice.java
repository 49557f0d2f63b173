package org.privetro;

/**
 * Callback with the index of the chosen entry in the list that was shown.
 */
public interface SettingsMenu$OnChoice {
  void onPicked(int which);
}

package org.privetro;

/**
 * Has no methods. SettingsMenuClickListener casts it to a MainActivity lambda to reach the
 * activity.
 */
public interface SettingsMenu$ViewListener {

}

package org.privetro;

/**
 * Has no methods; the donate screen takes an AdsListener (MainActivityListener) instead.
 */
public interface SupportProject$ViewListener {

}

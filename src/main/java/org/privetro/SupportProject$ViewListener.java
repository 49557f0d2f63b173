package org.privetro;

/**
 * Has no methods. Clicks cast implementations to MainActivity$5, so other implementations fail.
 */
public interface SupportProject$ViewListener {

}

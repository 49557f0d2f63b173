/*
 * Marker type for CoffeeScreen's listener; the offer dialog opens only when one is set.
 */
package org.privetro.screen;

public interface CoffeeScreenListener {

}

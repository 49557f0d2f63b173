package org.privetro;

/**
 * Declares no methods; item clicks cast it to Privetro$2 to reach the privetro.
 */
public interface FileGallery$ViewListener {

}

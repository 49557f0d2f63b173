/*
 * Declares an empty final class with no fields or methods.
 */
package org.privetro;

public final class TracerApplicationManifest {

}

package org.privetro.surface;

/** Thrown by a touch method the device cannot run. */
public class NotSupportedException extends Exception {
}

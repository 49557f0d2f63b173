/*
 * Checked exception that carries an OutOfMemoryError as its cause.
 */
package org.privetro;

public class OutOfMemoryException extends Exception {
    public OutOfMemoryException(OutOfMemoryError e) {
        super(e);
    }
}

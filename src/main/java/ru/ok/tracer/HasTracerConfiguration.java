/*
 * Marker interface with no members, so implementing it requires no methods.
 */
package ru.ok.tracer;

public interface HasTracerConfiguration {

}

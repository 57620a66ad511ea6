/*
 * Deprecated interface exposing a single check of whether something is still active.
 */
package net.io;

@Deprecated
public interface Checkable {

    boolean isActive();

}

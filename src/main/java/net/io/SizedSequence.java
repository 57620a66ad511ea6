/*
 * Minimal contract for anything that can report its length as an int.
 */
package net.io;

public interface SizedSequence {

    int length();
}

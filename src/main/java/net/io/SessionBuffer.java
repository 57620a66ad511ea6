package net.io;

/**
 * The buffer behind a session's input or output.
 */
public interface SessionBuffer {
}

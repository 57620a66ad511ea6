/*
 * Read side of a buffered HTTP session: transport metrics, line reads into a char buffer,
 * single-byte and ranged byte reads, and a deprecated input wait with a timeout.
 */
package net.io;

import cz.msebera.android.httpclient.io.HttpTransportMetrics;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.IOException;

public interface SessionInput {

    HttpTransportMetrics getBuffer();

    @Deprecated
    boolean awaitInput(int timeout) throws IOException;

    int readLine(final CharArrayBuffer buffer) throws IOException;

    int read() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

}

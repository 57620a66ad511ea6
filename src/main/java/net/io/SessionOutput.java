/*
 * Write-side counterpart to the session input: ranged byte writes, single bytes, lines from
 * strings or char buffers, explicit flushing and access to transport metrics.
 */
package net.io;

import cz.msebera.android.httpclient.io.HttpTransportMetrics;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.IOException;

/**
 * Session output buffer.
 */
public interface SessionOutput {

    HttpTransportMetrics getBuffer();

    void write(byte[] b, int off, int len) throws IOException;

    void writeLine(final String s) throws IOException;

    void writeBuffer(final CharArrayBuffer b) throws IOException;

    void writeByte(int b) throws IOException;

    void flush() throws IOException;

}

/*
 * Callback contract that accepts one HTTP message of type T and may throw I/O or HTTP errors.
 */
package net.io;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpMessage;

import java.io.IOException;

public interface ResponseConsumer<T extends HttpMessage> {
    void consume(T input) throws IOException,
            HttpException;

}

/*
 * Supplies one HTTP message of type T per call; I/O and HTTP failures propagate as checked
 * exceptions.
 */
package net.io;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpMessage;

import java.io.IOException;

/**
 * {@link HttpMessage} generator.
 */
public interface ResponseProducer <T extends HttpMessage> {
    T produce() throws IOException,
            HttpException;

}

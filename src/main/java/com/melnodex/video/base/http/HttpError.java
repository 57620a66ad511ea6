package com.melnodex.video.base.http;

/**
 * Why a request to the server failed.
 */
public class HttpError extends Exception {

    /**
     * The message names the url that got no answer, as NetworkClient builds it.
     */
    public HttpError(String message) {
        super(message);
    }
}

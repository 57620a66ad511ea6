package com.melnodex.video.base.network;

/**
 * A request to the app's server.
 */
public class ApiRequest {

    /**
     * The url is the whole identity of a request; NetworkClient keys its kept bodies by it.
     */
    private final String url;

    public ApiRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

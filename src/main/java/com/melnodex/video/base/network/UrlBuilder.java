package com.melnodex.video.base.network;

/**
 * The app server's requests.
 */
public class UrlBuilder {

    /** The server's base address. */
    public static String HOST = "http://api-host.example";

    private static final String CONFIG_PATH = "/config";

    public static ApiRequest buildConfigRequest() {
        return new ApiRequest(HOST + CONFIG_PATH);
    }

    /** The config request on a fallback host, given as ip or ip:port. */
    public static ApiRequest buildConfigRequestForHost(String ip) {
        return new ApiRequest("http://" + ip + CONFIG_PATH);
    }
}

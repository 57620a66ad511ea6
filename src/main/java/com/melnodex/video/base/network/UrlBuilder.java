package com.melnodex.video.base.network;

/**
 * The app server's requests.
 */
public class UrlBuilder {

    /** The server's base address. */
    public static String HOST = "http://api-host.example";

    private static final String CONFIG_PATH = "/config";

    public static ApiRequest buildConfigRequest() {
        // HOST is read at call time, so a changed HOST applies to every later request.
        return new ApiRequest(HOST + CONFIG_PATH);
    }

    /** The config request on a fallback host, given as ip or ip:port. */
    public static ApiRequest buildConfigRequestForHost(String ip) {
        // Always plain http, whatever scheme HOST uses.
        return new ApiRequest("http://" + ip + CONFIG_PATH);
    }

    /** The list the play screen opens with: its first category, with the category tabs. */
    public static ApiRequest defaultListUrl() {
        return new ApiRequest(HOST + "/list");
    }

    /** A page of the list of category rid. */
    public static ApiRequest listUrl(int rid, int page, int size) {
        return new ApiRequest(HOST + "/list?rid=" + rid + "&page=" + page + "&size=" + size);
    }

    public static ApiRequest homeUrl() {
        return new ApiRequest(HOST + "/home");
    }

    public static ApiRequest logUrl(String type, String event, String params) {
        // type and event go in unencoded. params must start with & to form its own pair.
        return new ApiRequest(HOST + "/log?type=" + type + "&event=" + event + params);
    }
}

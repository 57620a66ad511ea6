/*
 * Fetches a URL's body as text with a blocking GET and turns every failure into null; the callers
 * shown run it on background threads.
 */
package com.melnodex.video.base.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Applied to connect and to read separately, so one call can take longer than ten seconds in
     * all.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * GETs url and returns the body; null on any failure or a status other than 2xx.
     */
    public static String fetchString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; integer division keeps the status class, so 204
            // passes while 304 or 404 return null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every return, the early null included, so each connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

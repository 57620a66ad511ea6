package com.melnodex.video.analysis;

import com.melnodex.core.thread.ThreadUtils;
import com.melnodex.video.base.http.HttpUtils;
import com.melnodex.video.base.network.UrlBuilder;

public class Analytics {

    /**
     * Sends the event to the app's server off the main thread; params is appended to the query
     * as given ("&rid=3"). Failures are ignored.
     */
    public static void logEvent(final String type, final String event, final String params) {
        ThreadUtils.run(ThreadUtils.ExecutionMode.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                // The body is discarded and a null from a failure is never checked, so nothing is
                // retried or reported.
                HttpUtils.fetchString(UrlBuilder.logUrl(type, event, params).getUrl());
            }
        });
    }
}

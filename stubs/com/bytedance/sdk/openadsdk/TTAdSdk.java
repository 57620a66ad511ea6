/*
 * Stand-in for the ad SDK's entry point (the SDK is not served and ads are out of this project):
 * init keeps the config; start reports success once init was called, else failure. It shows no ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    private static TTAdConfig config;

    /**
     * Ignores context, unlike the real SDK.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config != null) {
            callback.success();
        } else {
            callback.fail(4000, "init was not called");
        }
    }
}

/*
 * Starts the ad SDK and remembers a successful start in a shared static flag. The start result
 * arrives asynchronously through a callback, so the call that starts the SDK returns false, and
 * only calls made after a success return true.
 */
package com.melnodex.video.base.utils;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.melnodex.video.config.VBannerConfig;

public class AdSdkInitializer {

    public static boolean isInitADSdk;

    public static boolean init(Context context) {
        if (isInitADSdk) {
            return true;
        }
        // TT_APP_ID is read here, so VBannerConfig must have parsed its server values before init
        // for them to take effect; the custom controller denies location and phone-state access
        // and supplies no device identifiers.
        TTAdConfig config = new TTAdConfig.Builder().appId(VBannerConfig.TT_APP_ID)
                .useTextureView(true).allowShowNotify(true)
                .directDownloadNetworkType(4, 3, 5)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        return null;
                    }

                    @Override
                    public String getDevOaid() {
                        return null;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }
                })
                .build();
        TTAdSdk.init(context, config);
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i("TTAdSdk", "success");
                // Set only inside the success callback, which is why the first init call cannot
                // report success itself.
                isInitADSdk = true;
            }

            @Override
            public void fail(int code, String message) {
                // Failure only logs and leaves the flag false, so the next init call runs the
                // whole setup again.
                Log.i("fail", code + "  " + message);
            }
        });
        return false;
    }
}

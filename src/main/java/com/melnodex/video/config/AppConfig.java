/*
 * Holds app-wide settings in static fields and fills them from a JSON config. fetchConfig first
 * applies the copy cached in preferences, then requests a fresh one and caches and applies it; on
 * an error or an unusable response it falls back to fixed hosts through loadDefaultConfig.
 * applyConfig writes the settings and starts a 30-second ticker that adds to the stored play time
 * until it reaches the ad-skip time, then notifies the listener. shouldShowAd combines the ad flag
 * with that play time.
 */
package com.melnodex.video.config;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnodex.core.thread.ThreadUtils;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.base.http.HttpError;
import com.melnodex.video.base.http.HttpUtils;
import com.melnodex.video.base.network.ApiRequest;
import com.melnodex.video.base.network.NetworkClient;
import com.melnodex.video.base.network.NetworkCallbacks.OnErrorCallback;
import com.melnodex.video.base.network.NetworkCallbacks.OnResponseCallback;
import com.melnodex.video.base.network.NetworkCallbacks.OnSuccessCallback;
import com.melnodex.video.base.network.UrlBuilder;
import com.melnodex.video.base.utils.PrefsHelper;

import app.util.UrlHelper;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class AppConfig {
    private static final String CONFIG_JSON_KEY = "DUO_CONFIG_JSON";

    public static String DEF_IP_1 = "203.0.113.1";
    public static String DEF_IP_2 = "203.0.113.2";
    public static String DEF_IP_3 = "203.0.113.3";

    public static OnSkipTimeEndListener onSkipTimeEndListener;

    public static VBannerConfig V_BANNER_CONF = new VBannerConfig();
    public static AntiAddictConfig ANTI_ADDICT_CONF = new AntiAddictConfig();

    public static boolean AD_ENABLE = false;
    public static boolean PRAISE_ENABLE = false;
    public static boolean SEND_APP_LIST = false;
    public static int INSTALL_TYPE = 0;
    public static boolean IS_SHOW_BANNER = false;
    private static int adSkipTime = 0;
    public static boolean IS_LOCK_VIDEO = false;
    public static int LOCK_VIDEO_INDEX = 0;
    public static boolean VENABLE = false;

    public static void fetchConfig() {
        // Applying the cached copy first puts settings in place before the network answers; with
        // no cache, the field defaults stay.
        final String configString = PrefsHelper.getString2(CONFIG_JSON_KEY);
        if (!UrlHelper.isNullOrEmpty(configString)) {
            parseConfigString(configString, true);
        }
        ApiRequest request = UrlBuilder.buildConfigRequest();
        // Both the success and response callbacks apply and cache the JSON; the response path
        // treats a null body as a failure and falls back to the fixed hosts.
        NetworkClient.getInstance().fetchWithResponse(request, new OnSuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    PrefsHelper.putString(CONFIG_JSON_KEY, json.toString());
                    applyConfig(json, true);
                }
            }
        }, true, new OnResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (applyConfig(json, false)) {
                    PrefsHelper.putString(CONFIG_JSON_KEY, json.toString());
                } else {
                    loadDefaultConfig();
                }
            }

            @Override
            public void onStart() {

            }
        }, new OnErrorCallback() {
            @Override
            public void onError(HttpError error) {
                loadDefaultConfig();
            }
        }, false);
    }

    /**
     * Ads show only when enabled and the accumulated play time has reached the skip time; when
     * ad_skip_time is 0 or absent, the second test always passes.
     */
    public static boolean shouldShowAd() {
        return AppConfig.AD_ENABLE && PrefsHelper.getPlayTime() >= adSkipTime;
    }

    /**
     * Returns false for an empty string or for text that is not valid JSON, so callers can try the
     * next source.
     */
    private static boolean parseConfigString(String configString, boolean cache) {
            if (UrlHelper.isNullOrEmpty(configString)) {
                return false;
            }
        try {
            return applyConfig(new JSONObject(configString), cache);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false only for null input. Keys missing from the JSON fall back to defaults, so a
     * partial config resets absent settings instead of keeping their earlier values. Absent flags
     * become false, except praise and venable, which default to true.
     */
    private static boolean applyConfig(JSONObject json, boolean cache) {
        if (json == null) {
            return false;
        }
        AppConfig.AD_ENABLE = JsonUtils.getInt(json, "adEnable", 0) == 1;
        AppConfig.adSkipTime = JsonUtils.getInt(json, "ad_skip_time", 0);
        AppConfig.PRAISE_ENABLE = JsonUtils.getInt(json, "praise", 1) == 1;
        AppConfig.VENABLE = JsonUtils.getInt(json, "venable", 1) == 1;
        AppConfig.SEND_APP_LIST = JsonUtils.getInt(json, "applist", 0) == 1;
        AppConfig.INSTALL_TYPE = JsonUtils.getInt(json, "installtype", 0);
        AppConfig.IS_SHOW_BANNER = JsonUtils.getBoolean(json, "showbanner", false);
        final JSONObject videoLockJson = JsonUtils.getJSONObject(json, "videolock");
        AppConfig.IS_LOCK_VIDEO = JsonUtils.getInt(videoLockJson, "enable", 0) == 1;
        AppConfig.LOCK_VIDEO_INDEX = JsonUtils.getInt(videoLockJson, "skip", 0);
        JSONObject vBannerJson = JsonUtils.getJSONObject(json, "vbanner");
        if (vBannerJson != null) {
            V_BANNER_CONF.parse(vBannerJson);
        }
        JSONObject antiAddict = JsonUtils.getJSONObject(json, "addiction");
        if (antiAddict != null) {
            ANTI_ADDICT_CONF.parse(antiAddict);
        }

        //当前播放的时间在免广告时间之前，则初始化一个handler，30秒之后，添加免广告的时间
        if (PrefsHelper.getPlayTime()<adSkipTime){
            // Clearing pending ticks first keeps a single chain running when config is applied
            // more than once, as happens with the cached copy and then the fetched one.
            skipTimeHandler.removeCallbacksAndMessages(null);
            skipTimeHandler.sendEmptyMessageDelayed(0,30000);
        }
        return true;
    }

    /**
     * Each tick adds 30 seconds and reschedules itself while the total is below the skip time.
     * With ad_skip_time 90 and nothing stored, the ticks store 30, 60 and then 90, and the third
     * tick fires the listener instead of rescheduling.
     */
    private static Handler skipTimeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            PrefsHelper.addPlayTime(30);
            long timeDuration = PrefsHelper.getPlayTime();
            if (timeDuration < adSkipTime) {
                skipTimeHandler.sendEmptyMessageDelayed(0, 30000);
            }else {
                if (onSkipTimeEndListener!=null){
                    onSkipTimeEndListener.onSkipTimeEnd();
                }
            }
            Log.i("playTime",timeDuration+"秒");
        }
    };

    public static void setOnSkipTimeEndListener(OnSkipTimeEndListener onSkipTimeEndListener) {
        AppConfig.onSkipTimeEndListener = onSkipTimeEndListener;
    }

    public interface OnSkipTimeEndListener{
        void onSkipTimeEnd();
    }

    /**
     * Runs off the calling thread and tries each fixed host in order, caching the first response
     * that parses. Each response is applied on skipTimeHandler's (the main) thread, where the
     * settings are read, and the loop waits for the result.
     */
    private static void loadDefaultConfig() {
        ThreadUtils.run(ThreadUtils.ExecutionMode.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                String[] ips = new String[]{DEF_IP_1, DEF_IP_2, DEF_IP_3};
                for (int i = 0; i < 3; i++) {
                    // A failed parse moves on to the next host; after the third host the loop ends
                    // and leaves the cache unchanged.
                    final String result = HttpUtils.fetchString(UrlBuilder.buildConfigRequestForHost(ips[i]).getUrl());
                    FutureTask<Boolean> apply = new FutureTask<>(() -> parseConfigString(result, false));
                    skipTimeHandler.post(apply);
                    try {
                        // An exception from get stops the loop without trying the remaining hosts.
                        if (apply.get()) {
                            PrefsHelper.putString(CONFIG_JSON_KEY, result);
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        });
    }
}

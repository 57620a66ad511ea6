/*
 * Extends the channel-gated config with per-network ad flags and ad-unit ids, and overrides parse
 * to read its own keys.
 */
package com.melnodex.video.config;

import com.melnodex.core.utils.JsonUtils;

import org.json.JSONObject;

public class VBannerConfig extends BlacklistConfig {

    public boolean enabled2 = true;

    public boolean oppoEnabled = true;

    public boolean miEnabled = true;

    public boolean ttEnabled = false;

    /**
     * These ids are static, so all instances share them; parse replaces one only when the JSON
     * carries its key.
     */
    public static String TT_APP_ID = "YOUR_TT_APP_ID";
    public static String TT_SPLASH_ID = "YOUR_TT_SPLASH_ID";
    public static String TT_BANNER_ID = "YOUR_TT_BANNER_ID";
    public static String TT_INTER_ID = "YOUR_TT_INTER_ID";


    /**
     * This parse does not call the parent's, so the inherited enable flag and blacklist are not
     * read from this JSON; enabled2 holds the enable key instead.
     */
    @Override
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        enabled2 = 1 == JsonUtils.getInt(json, "enable", 0);
        oppoEnabled = 1 == JsonUtils.getInt(json, "oppoenable", 0);
        miEnabled = 1 == JsonUtils.getInt(json, "mienable", 0);
        ttEnabled = 1 == JsonUtils.getInt(json, "ttenable", 0);
        TT_APP_ID = JsonUtils.getString(json, "ttappid", TT_APP_ID);
        TT_SPLASH_ID = JsonUtils.getString(json, "ttsplash", TT_SPLASH_ID);
        TT_BANNER_ID = JsonUtils.getString(json, "ttbanner", TT_BANNER_ID);
        TT_INTER_ID = JsonUtils.getString(json, "ttinter", TT_INTER_ID);

    }
}

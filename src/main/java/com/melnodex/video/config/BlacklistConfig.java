/*
 * Gates a feature by an enable flag and a set of excluded distribution channels parsed from JSON.
 */
package com.melnodex.video.config;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.DuoVideoLib;

import app.util.UrlHelper;

import java.util.HashSet;

import org.json.JSONObject;

public class BlacklistConfig {

    private boolean enabled = false;
    private HashSet<String> blacklist = new HashSet<String>();

    public boolean isEnabledForChannel() {
        // True when enabled and the channel is unset or not listed; with the blacklist a|b,
        // channel b gives false and channel c gives true.
        return enabled && (UrlHelper.isNullOrEmpty(DuoVideoLib.UMENG_CHANNEL) || !blacklist.contains(DuoVideoLib.UMENG_CHANNEL));
    }

    public void parse(JSONObject object) {
        if (object == null) {
            return;
        }
        enabled = 1 == JsonUtils.getInt(object, "enable", 0);
        String blacklistValue = JsonUtils.getString(object, "blacklist", "");
        if (!UrlHelper.isNullOrEmpty(blacklistValue)) {
            // Splits on a literal pipe; entries join the existing set and none are removed, so
            // repeated parse calls accumulate channels.
            String[] blist = blacklistValue.split("\\|");
            if (blist != null) {
                for (String channel : blist) {
                    blacklist.add(channel);
                }
            }
        }
    }
}

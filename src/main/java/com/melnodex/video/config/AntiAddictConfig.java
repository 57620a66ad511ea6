/*
 * Holds anti-addiction settings; the field defaults apply until parse overwrites them from JSON.
 */
package com.melnodex.video.config;

import com.melnodex.core.utils.JsonUtils;

import org.json.JSONObject;

public class AntiAddictConfig {
    // 是否启用防沉迷
    public boolean enabled = true;
    // 是否限制时间段
    public boolean timeRestricted = true;
    // 是否退出
    public boolean quitOnLimit = true;
    // 提示语句
    public String message = "根据国家防沉迷通知的相关要求和最新强化的防沉迷策略，由于您是未成年人，您仅能在周五、周六、周日及法定节假日20时至21时进入。";

    public void parse(JSONObject json) {
        // Each flag is true only when its key holds 1, so a missing key turns the flag off, while
        // the message keeps its current text when msg is absent.
        enabled = 1 == JsonUtils.getInt(json, "enable", 0);
        timeRestricted = 1 == JsonUtils.getInt(json, "time", 0);
        quitOnLimit = 1 == JsonUtils.getInt(json, "quit", 0);
        message = JsonUtils.getString(json, "msg", message);
    }
}

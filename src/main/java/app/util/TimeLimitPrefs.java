/*
 * Wraps the "config" preferences file that stores the chosen time-limit option index.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.javascript.App;

public class TimeLimitPrefs {

    public static SharedPreferences prefs() {
        // MODE_PRIVATE is 0, so the sum is just MODE_MULTI_PROCESS.
        return App.getInstance().getSharedPreferences(ConfigKeys.CONFIG, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences.Editor edit2() {
        return prefs().edit();
    }

    public static int getTimeLimit() {
//        默认20分钟
        return prefs().getInt(ConfigKeys.TIME_LIMIT_KEY, ConfigKeys.TWENTY_MINS);
    }

    public static void setTimeLimit(int time) {
        // apply updates the in-memory values at once and writes to disk in the background.
        edit2().putInt(ConfigKeys.TIME_LIMIT_KEY, time).apply();
    }
}

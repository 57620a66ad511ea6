package com.melnodex.video.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class ClickThrottle {

    /**
     * Shared by all keys and never pruned; access is guarded by the synchronized method.
     */
    private static final Map<String, Long> lastAllowed = new HashMap<>();

    /** False while ms have not passed since key was last allowed. */
    public static synchronized boolean allow(String key, long ms) {
        // elapsedRealtime, so changes to the wall clock do not shorten or lengthen the wait.
        long now = SystemClock.elapsedRealtime();
        Long last = lastAllowed.get(key);
        if (last != null && now - last < ms) {
            return false;
        }
        lastAllowed.put(key, now);
        return true;
    }
}

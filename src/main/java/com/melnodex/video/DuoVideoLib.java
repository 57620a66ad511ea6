package com.melnodex.video;

import android.content.Context;

/**
 * What the host app hands to the video library at start-up.
 */
public class DuoVideoLib {

    /**
     * Set in App.onCreate, so it is null until the Application is created.
     */
    public static Context CONTEXT;

    public static String UMENG_CHANNEL;
}

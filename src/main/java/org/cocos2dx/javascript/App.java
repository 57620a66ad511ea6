/*
 * Publishes the app at start-up: its static instance, the library's context and channel, and the
 * prefs context, all set in onCreate before other components use them.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.base.utils.PrefsHelper;

/**
 * The game's Application: hands itself and its channel to the video library.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DuoVideoLib.CONTEXT = this;
        // Copied once, so later changes to AppInfo's channel don't reach the library.
        DuoVideoLib.UMENG_CHANNEL = getChannel();
        PrefsHelper.setAppContext(this);
    }

    public String getChannel() {
        return AppInfo.UMENG_CHANNEL;
    }
}

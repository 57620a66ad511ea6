package org.cocos2dx.javascript;

import app.config.AppBuildConfig;

/**
 * Build values the game hands to its Java code.
 */
public class AppInfo {

    /**
     * Not final: App passes it on to DuoVideoLib, and tests reassign it.
     */
    public static String UMENG_CHANNEL = AppBuildConfig.FLAVOR;

    public static int VERSION_CODE = AppBuildConfig.VERSION_CODE;
}

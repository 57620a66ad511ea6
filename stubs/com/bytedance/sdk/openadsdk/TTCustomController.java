/*
 * Stand-in for the ad SDK's privacy hooks (the SDK is not served): what the app lets the SDK read.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public abstract boolean isCanUseLocation();

    public abstract String getDevImei();

    public abstract String getDevOaid();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean alist();
}

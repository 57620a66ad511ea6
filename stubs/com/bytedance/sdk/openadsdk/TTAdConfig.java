/*
 * Stand-in for the ad SDK's settings (the SDK is not served): holds what AdSdkInitializer sets.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    String appId;
    boolean useTextureView;
    boolean allowShowNotify;
    int[] directDownloadNetworkTypes;
    boolean supportMultiProcess;
    TTCustomController customController;

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            config.useTextureView = use;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkTypes = types;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}

/*
 * Holds user-facing Chinese tip messages for a missing network and for playback failing on the SD
 * card.
 */
package app.tips;

/**
 * 提示文案
 */
public final class AppTips {

    public static final class TipStrings {

        public static String TIP_NO_NETWORD = "网络不可用，您可以看\"我的下载\"中的视频哦";
        public static String TIP_NO_SDCARD_PLAY = "抱歉，无法正常播放，请检查您的SD卡。";
    }
}

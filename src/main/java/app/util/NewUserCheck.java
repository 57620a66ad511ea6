/*
 * Decides the new-user flag from the analytics channel and, on the xiaomi channel, from the time
 * since this version first ran. isNewUser returns true at once for every other channel. For xiaomi
 * it uses the timed check, which stores the first-run time under a version-specific preference key
 * and caches its answer in a static field. containsChannel matches the channel against a
 * pipe-separated list.
 */
package app.util;

import java.util.List;

import com.melnodex.video.base.utils.PrefsHelper;

import org.cocos2dx.javascript.AppInfo;

public class NewUserCheck {
	// 首次运行时间key的前缀，实际存储时会附带版本号以区分不同版本
    private static String firstTimePrefix = "first_time_";
    /**
     * Null until the first timed check. Once set, the answer holds for the rest of the process,
     * even after the two hours pass.
     */
    private static Boolean cachedResult = null;

    public static boolean isNewUser() {
		// 非xiaomi渠道直接返回true
        if (!containsChannel(AppInfo.UMENG_CHANNEL, "xiaomi")) return true;
		// xiaomi渠道，判断首次运行是否超过2小时
        return isInstalledOverTwoHours();
    }

	/**
	 * 判断当前版本首次运行距今是否超过2小时
	 * 首次运行时记录当前时间，后续运行计算时间差
	 */
    private static boolean isInstalledOverTwoHours() {
        synchronized (NewUserCheck.class) {
			// 优先返回缓存结果
            if (cachedResult != null) {
                return cachedResult;
            }

            String currentKey = firstTimePrefix + AppInfo.VERSION_CODE;
			// 获取首次运行时间
            long firstRun = PrefsHelper.getLong2(currentKey, 0);
            long now = System.currentTimeMillis();

			// 首次运行，记录当前时间并返回false
            if (firstRun == 0) {
                PrefsHelper.putLong(currentKey, now);
                cachedResult = false;
                return false;
            }

			// 计算时间差（毫秒），2小时 = 2 * 60 * 60 * 1000 = 7200000ms
            long diff = now - firstRun;
            // Example: a first run stored at 1,000,000 ms and now at 8,200,000 ms give a diff of
            // 7,200,000, exactly the threshold, so the result is true.
            cachedResult = diff >= 2 * 60 * 60 * 1000;
            return cachedResult;
        }
    }

	/**
	 * 判断指定渠道是否在渠道列表中
	 * @param currentChannel 当前渠道
	 * @param targetChannel 目标渠道（支持|分隔的多渠道字符串）
	 * @return 如果当前渠道在目标渠道列表中返回true
	 */
    public static boolean containsChannel(String currentChannel, String targetChannel) {
        if (UrlHelper.isNullOrEmpty(targetChannel)) return false;
        // Example: "xiaomi|hw" splits into "xiaomi" and "hw"; the empty pieces that "a||b"
        // produces are skipped below.
        String[] targetChannelList = targetChannel.split("\\|");
        if (targetChannelList == null || targetChannelList.length == 0) return false;
        for (String channel : targetChannelList) {
            if (UrlHelper.isNullOrEmpty(channel)) continue;
            if (!channel.equals(currentChannel)) continue;
            return true;
        }
        return false;
    }

	/**
	 * 判断List是否为空
	 * @param list 待检查的List
	 * @return 如果为null或大小为0返回true
	 */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
}

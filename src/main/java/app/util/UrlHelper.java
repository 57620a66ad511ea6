/*
 * Builds privacy, user-agreement and child-protection page URLs by appending the running app's
 * package name to fixed bases. The privacy and user-policy lookups switch to the south-region
 * pages only when the package is listed in HW_TONG_QU_ARR and the app channel is "hw". Otherwise
 * they use the bases from AppBuildConfig. The class also holds the null-or-empty string test that
 * other util classes call.
 */
package app.util;

import android.content.Context;

import app.config.AppBuildConfig;

import org.cocos2dx.javascript.App;

public class UrlHelper {
    public final static String EMPTY = "";
    public final static String CHILD_PROTECT_URL = "http://docs-host.example/app_privacy/privacy_guide.html?pkg=";

    public final static String YOU_LIANG_URL = "http://www.docs-host.example/app_privacy/privacy_policy_east.html?pkg=";
    public final static String TONGLE_URL = "http://www.docs-host.example/app_privacy/privacy_policy_north.html?pkg=";
    public final static String QI_LIANG_URL = "http://www.docs-host.example/app_privacy/privacy_policy_west.html?pkg=";
    public final static String TONGQU_URL = "http://docs-host.example/app_privacy/privacy_policy_south.html?pkg=";

    //    用户协议
    public final static String USER_YOU_LIANG_URL = "http://www.docs-host.example/app_privacy/usr_policy_east.html?pkg=";
    public final static String USER_QILIANG_URL = "http://www.docs-host.example/app_privacy/usr_policy_west.html?pkg=";
    public final static String USER_TONGQU_URL = "http://www.docs-host.example/app_privacy/usr_policy_south.html?pkg=";

    public final static String USER_TONGLE_URL = "http://www.docs-host.example/app_privacy/usr_policy_north.html?pkg=";

    public final static String GOOGLE_URL = "http://www.docs-host.example/privacy/privacy_policy_east.html?pkg=";


    /**
     * Neither this array nor TONG_QU_ARR is read by this class's methods.
     */
    public final static String[] TONG_LE_ARR = {
            "com.melnodex.games.ddtown",
            "com.melnodex.games.digger",
            "com.melnodex.games.dragon",
            "com.melnodex.games.decorate",
            "com.melnodex.games.candyroom",
            "com.melnodex.games.ddcolor",
            "com.melnodex.bblearn",
            "com.melnodex.games.figurecolor",
            "com.melnodex.games.carbrand",
            "com.melnodex.games.bbword",
            "com.melnodex.games.farmanimal",
            "com.melnodex.games.puzzingzoo",
    };


    public final static String[] TONG_QU_ARR = {
            "com.melnodex.games.seadoctor",
    };

    /**
     * hw渠道下需使用单独链接的应用列表
     */
    public final static String[] HW_TONG_QU_ARR = {
            "com.melnodex.games.digger2",
            "com.melnodex.games.dragon2",
            "com.melnodex.games.ddtown2",
            "com.melnodex.games.seaanimalnew2",
            "com.melnodex.games.ddcolor2",
            "com.melnodex.games.puzzingzoo2"
    };

    /**
     * There is no channel check here: every package gets the same guide page with its package name
     * appended.
     */
    public static String getChildProtectUrl(Context context) {
        String pkg = context.getPackageName();
        return CHILD_PROTECT_URL + pkg;
    }

    /**
     * Example: package "com.melnodex.games.dragon2" on channel "hw" gets TONGQU_URL plus that
     * package. The same package on another channel, or "com.melnodex.games.dragon" on "hw", falls
     * through to AppBuildConfig.PRIVACY_URL plus the package.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        String pkg = context.getPackageName();

        for (int i = 0; i < HW_TONG_QU_ARR.length; i++) {
            if (HW_TONG_QU_ARR[i].equals(pkg) && "hw".equals(App.getInstance().getChannel())) {
                return TONGQU_URL + pkg;
            }
        }

        return AppBuildConfig.PRIVACY_URL + pkg;
    }

    public static String getUserPolicyUrl(Context context) {
        String pkg = context.getPackageName();

        // The channel is read once here, whereas the privacy lookup asks App for it on each match
        // attempt. Both compare it against the literal "hw" first, so a null channel simply fails
        // the match.
        String channel = App.getInstance().getChannel();
        for (int i = 0; i < HW_TONG_QU_ARR.length; i++) {
            if (HW_TONG_QU_ARR[i].equals(pkg) && "hw".equals(channel)) {
                return USER_TONGQU_URL + pkg;
            }

        }

        return AppBuildConfig.USER_URL + pkg;
    }

    /**
     * Whitespace-only strings such as " " are not treated as empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return null == str || "".equals(str);
    }
}

package app.config;

/**
 * 应用构建配置
 */
public final class AppBuildConfig {

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 渠道名称
     */
    public static final String FLAVOR = "vivo";

    /**
     * 应用包名
     */
    public static final String APPLICATION_ID = "com.melnodex.games.seaanimalnew";

    /**
     * 应用版本号
     */
    public static final int VERSION_CODE = 2402;

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "2.4.02";

    /**
     * 广告开关
     */
    public static final boolean AD_ENABLE = true;

    /**
     * Read as a plain boolean flag; nothing in this class branches on it.
     */
    public static final boolean CHILD_APP = true;

    public static final boolean TT_AD = true;

    /**
     * 是否调试
     */
    public static final boolean DEBUG = false;

    /**
     * Constant false, so any check on it folds at compile time.
     */
    public static final boolean ABROAD = false;

    /**
     * 隐私政策链接
     */
    public static final String PRIVACY_URL = "https://www.docs-host.example/app_privacy/privacy_policy_north.html?pkg=";

    /**
     * 用户协议链接
     */
    public static final String USER_URL = "https://www.docs-host.example/app_privacy/usr_policy_north.html?pkg=";
}

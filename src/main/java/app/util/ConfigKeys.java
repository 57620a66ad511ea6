/*
 * Shared constants: the preference file and key names, the three time-limit choices stored as
 * indexes, and fixed album and audio resource ids.
 */
package app.util;

public class ConfigKeys {
    public static final String CUR_ACTIVITY_KEY = "cur_activity_key";

    public static final String CONFIG = "config";
    public static final String REQUEST_PERMISSION_KEY = "is_request_permisson";
    public static final String TIME_LIMIT_KEY = "time_limit_key";
    public static final String ALBUM_RES_ID_KEY = "album_res_id";
    public static final String LOCK_KEY = "isLock";
    public static final String CUR_MAIN_PAGE_KEY = "cur_main_page";
    public static final String SWITCH_PER_REC_KEY = "switch_per_rec";
    public static final String TOTAL_PLAY_COUNT_KEY = "total_play_count";

    /**
     * Time-limit options are stored as these indexes, not as minutes; TimeLimitPrefs reads index 1
     * (twenty minutes) when nothing has been saved.
     */
    public static final int TEN_MINS = 0;
    public static final int TWENTY_MINS = 1;
    public static final int THIRTY_MINS = 2;

    public final static int ENGLISH_ALBUM_RESID = 38;
    public final static int CHINESE_ALBUM_RESID = 39;
    public final static int CARTOON_ALBUM_RESID = 26;
    public final static int AUDIO_ROOT_ID = 46;
}

/*
 * Robolectric tests of the calls the host game makes, run with the App the manifest names so
 * App.getInstance and prefs are live. Several tests change the static channel fields and reset a
 * private cache by reflection; the @After method puts the channels back to the build flavor.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import app.config.AppBuildConfig;

import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.base.utils.PrefsHelper;
import com.melnodex.video.config.AntiAddictConfig;
import com.melnodex.video.config.BlacklistConfig;
import com.melnodex.video.config.VBannerConfig;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.AppInfo;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls the host game makes, through the App that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    @After
    public void restoreChannel() {
        // Both are reset because App copies the channel into DuoVideoLib once, so changing one
        // does not change the other.
        AppInfo.UMENG_CHANNEL = AppBuildConfig.FLAVOR;
        DuoVideoLib.UMENG_CHANNEL = AppBuildConfig.FLAVOR;
    }

    @Test
    public void prefsKeepPlayTimeDenialAndConsent() {
        // Play time accumulates: 60 then 30 read back as 90.
        PrefsHelper.addPlayTime(60);
        PrefsHelper.addPlayTime(30);
        assertEquals(90, PrefsHelper.getPlayTime());

        assertEquals(0, PrefsHelper.getPermissionDeniedTime());
        PrefsHelper.recordPermissionDenied();
        assertTrue(PrefsHelper.getPermissionDeniedTime() > 0);

        assertFalse(PrefsHelper.isPrivacyPolicyAdmitted());
        PrefsHelper.admitPrivacyPolicy();
        assertTrue(PrefsHelper.isPrivacyPolicyAdmitted());
    }

    @Test
    public void newUserIsTimeGatedOnXiaomiOnly() throws Exception {
        // Under the build's own channel a fresh install counts as new.
        assertTrue(NewUserCheck.isNewUser());

        AppInfo.UMENG_CHANNEL = "xiaomi";
        // isNewUser keeps its answer in a private static field; clearing it makes the next call
        // recompute under the changed channel.
        Field cache = NewUserCheck.class.getDeclaredField("cachedResult");
        cache.setAccessible(true);
        cache.set(null, null);
        // With this channel, an install first checked just now is not new.
        assertFalse(NewUserCheck.isNewUser());
        // a later process, two hours after the first check of this version
        cache.set(null, null);
        String key = "first_time_" + AppInfo.VERSION_CODE;
        // Subtracts 2*60*60*1000 = 7,200,000 ms from the value stored under first_time_ plus the
        // version code.
        PrefsHelper.putLong(key, PrefsHelper.getLong2(key, 0) - 2 * 60 * 60 * 1000);
        assertTrue(NewUserCheck.isNewUser());
        cache.set(null, null);

        // The channel list is pipe-separated; an empty channel against an empty list is no match.
        assertTrue(NewUserCheck.containsChannel("hw", "vivo|hw"));
        assertFalse(NewUserCheck.containsChannel("hw", "vivo|huawei"));
        assertFalse(NewUserCheck.containsChannel("", ""));
    }

    @Test
    public void adSlotOfPackage() {
        // This build's application id maps to SeaAnimal with ad id 10007; any other, empty or null
        // id gives Null.
        assertEquals(GameAdSlot.SeaAnimal, GameAdSlot.parse(AppBuildConfig.APPLICATION_ID));
        assertEquals("10007", GameAdSlot.parse(AppBuildConfig.APPLICATION_ID).getAdId());
        assertEquals(GameAdSlot.Null, GameAdSlot.parse("com.example.other"));
        assertEquals(GameAdSlot.Null, GameAdSlot.parse(""));
        assertEquals(GameAdSlot.Null, GameAdSlot.parse(null));
    }

    @Test
    public void policyLinks() {
        App app = App.getInstance();
        String pkg = app.getPackageName();
        // Each link is its base address with the package name appended.
        assertEquals(AppBuildConfig.PRIVACY_URL + pkg, UrlHelper.getPrivacyPolicyUrl(app));
        assertEquals(AppBuildConfig.USER_URL + pkg, UrlHelper.getUserPolicyUrl(app));
        assertEquals(UrlHelper.CHILD_PROTECT_URL + pkg, UrlHelper.getChildProtectUrl(app));

        ContextWrapper listed = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.melnodex.games.dragon2";
            }
        };
        assertEquals(AppBuildConfig.PRIVACY_URL + "com.melnodex.games.dragon2", UrlHelper.getPrivacyPolicyUrl(listed));
        AppInfo.UMENG_CHANNEL = "hw";
        // The changed channel switches the listed package to the other bases, while the app's own
        // package keeps USER_URL.
        assertEquals(UrlHelper.TONGQU_URL + "com.melnodex.games.dragon2", UrlHelper.getPrivacyPolicyUrl(listed));
        assertEquals(UrlHelper.USER_TONGQU_URL + "com.melnodex.games.dragon2", UrlHelper.getUserPolicyUrl(listed));
        assertEquals(AppBuildConfig.USER_URL + pkg, UrlHelper.getUserPolicyUrl(app));
    }

    @Test
    public void timeLimitDefaultsToTwentyMinutes() {
        // Nothing stored yet gives twenty minutes; a stored value is read back.
        assertEquals(ConfigKeys.TWENTY_MINS, TimeLimitPrefs.getTimeLimit());
        TimeLimitPrefs.setTimeLimit(ConfigKeys.THIRTY_MINS);
        assertEquals(ConfigKeys.THIRTY_MINS, TimeLimitPrefs.getTimeLimit());
    }

    @Test
    public void bundledPackageList() {
        // Contents and order are both checked, so adding or reordering an entry fails this test.
        assertEquals(Arrays.asList("com.melnodex.games.carbrand", "com.melnodex.bblearn",
                        "com.melnodex.games.figurecolor", "com.melnodex.games.dragon",
                        "com.melnodex.games.seaanimalnew", "com.melnodex.games.decorate"),
                PackageListLoader.loadPackageList());
    }

    @Test
    public void channelSwitchesAndConfigParts() throws Exception {
        BlacklistConfig sw = new BlacklistConfig();
        // Enabled with a channel blacklist; the test expects the build flavor not to be listed, so
        // the switch is on.
        sw.parse(new JSONObject("{\"enable\":1,\"blacklist\":\"oppo|xiaomi\"}"));
        assertTrue(sw.isEnabledForChannel());
        DuoVideoLib.UMENG_CHANNEL = "xiaomi";
        assertFalse(sw.isEnabledForChannel());
        sw.parse(null);
        assertFalse(sw.isEnabledForChannel());

        VBannerConfig banner = new VBannerConfig();
        // Absent keys leave oppoEnabled false; ttappid lands in a static field shared by all
        // instances.
        banner.parse(new JSONObject("{\"enable\":1,\"ttenable\":1,\"ttappid\":\"5001\"}"));
        assertTrue(banner.enabled2);
        assertFalse(banner.oppoEnabled);
        assertTrue(banner.ttEnabled);
        assertEquals("5001", VBannerConfig.TT_APP_ID);

        AntiAddictConfig anti = new AntiAddictConfig();
        String msg = anti.message;
        // Missing keys keep defaults: timeRestricted stays false and message unchanged.
        anti.parse(new JSONObject("{\"enable\":1,\"quit\":1}"));
        assertTrue(anti.enabled);
        assertFalse(anti.timeRestricted);
        assertTrue(anti.quitOnLimit);
        assertEquals(msg, anti.message);
    }
}

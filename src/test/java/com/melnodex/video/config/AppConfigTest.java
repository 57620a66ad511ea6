/*
 * Tests remote config loading and the ad SDK start under Robolectric. Before each test, an
 * ApiServer starts on a free loopback port and UrlBuilder.HOST points at it, while all three
 * fallback addresses point at a closed port. The tests cover four things: a config kept in prefs
 * is applied at once and then replaced and saved by the server's answer; fallback hosts are tried
 * in order when the main host is down; play time counts up to the skip time; and the ad SDK start.
 * The tests share AppConfig, UrlBuilder and AdSdkInitializer static fields and prefs, so each test
 * sets the fields it relies on.
 */
package com.melnodex.video.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import com.melnodex.video.Waits;
import com.melnodex.video.base.network.UrlBuilder;
import com.melnodex.video.base.utils.AdSdkInitializer;
import com.melnodex.video.base.utils.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.javascript.App;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote config and the ad SDK start, against the API server replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * Prefs key under which the fetched config JSON is saved; the tests wait for it to be non-null
     * to know a fetch has finished and been stored.
     */
    private static final String KEPT = "DUO_CONFIG_JSON";
    private ApiServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port; address() then reports the real host:port.
        server = new ApiServer(0);
        UrlBuilder.HOST = "http://" + server.address();
        // With every fallback set to a closed port, only HOST can answer a config request unless a
        // test re-points a fallback itself.
        AppConfig.DEF_IP_1 = AppConfig.DEF_IP_2 = AppConfig.DEF_IP_3 = deadAddress();
    }

    @After
    public void stop() {
        server.stop();
        // The skip-time listener is set through a static call, so it is cleared here to stop one
        // test's counter from being called during the next test.
        AppConfig.setOnSkipTimeEndListener(null);
    }

    private static String deadAddress() throws Exception {
        // Binding port 0 finds a free port; leaving the try closes the socket, so nothing listens
        // there and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void keptConfigFirstThenTheServers() throws Exception {
        PrefsHelper.putString(KEPT, "{\"adEnable\":0,\"installtype\":7,\"vbanner\":{\"ttappid\":\"kept\"}}");
        // The asserts below run straight after fetchConfig without waiting, so the kept JSON must
        // be applied synchronously, before any network answer.
        AppConfig.fetchConfig();
        assertFalse(AppConfig.AD_ENABLE);
        assertEquals(7, AppConfig.INSTALL_TYPE);
        assertEquals("kept", VBannerConfig.TT_APP_ID);

        // Waits for the served installtype 2 to replace the kept 7; the values checked after this
        // come from the server's config, not from the kept JSON.
        assertTrue(Waits.until(() -> AppConfig.INSTALL_TYPE == 2));
        assertTrue(AppConfig.AD_ENABLE);
        assertFalse(AppConfig.PRAISE_ENABLE);
        assertTrue(AppConfig.VENABLE);
        assertTrue(AppConfig.SEND_APP_LIST);
        assertTrue(AppConfig.IS_SHOW_BANNER);
        assertTrue(AppConfig.IS_LOCK_VIDEO);
        assertEquals(3, AppConfig.LOCK_VIDEO_INDEX);
        assertTrue(AppConfig.V_BANNER_CONF.miEnabled);
        assertFalse(AppConfig.V_BANNER_CONF.oppoEnabled);
        assertEquals("5100001", VBannerConfig.TT_APP_ID);
        assertEquals("946000002", VBannerConfig.TT_INTER_ID);
        assertTrue(AppConfig.ANTI_ADDICT_CONF.timeRestricted);
        assertFalse(AppConfig.ANTI_ADDICT_CONF.quitOnLimit);
        assertEquals("Time for a break.", AppConfig.ANTI_ADDICT_CONF.message);
        // The saved JSON is replaced with the server's answer, so the next start begins from
        // installtype 2.
        assertEquals(2, new JSONObject(PrefsHelper.getString2(KEPT)).getInt("installtype"));
    }

    @Test
    public void serverDownTriesTheFallbackHostsInOrder() throws Exception {
        // Here HOST and DEF_IP_1 both refuse connections, DEF_IP_2 is the normal server
        // (installtype 2) and DEF_IP_3 answers installtype 9.
        UrlBuilder.HOST = "http://" + deadAddress();
        HttpServer third = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        third.createContext("/", exchange -> {
            // Any path on this server gets installtype 9, so a result of 9 would mean the third
            // fallback answered before the second.
            byte[] body = "{\"installtype\":9}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        third.start();
        AppConfig.DEF_IP_2 = server.address();
        AppConfig.DEF_IP_3 = "127.0.0.1:" + third.getAddress().getPort();
        // Reset so the 2 checked below can only come from this fetch.
        AppConfig.INSTALL_TYPE = 0;
        try {
            AppConfig.fetchConfig();
            assertTrue(Waits.until(() -> PrefsHelper.getString2(KEPT) != null));
            // Getting 2 rather than 9 shows the second fallback answered and its result was the
            // one applied and saved.
            assertEquals(2, AppConfig.INSTALL_TYPE);
            assertEquals(2, new JSONObject(PrefsHelper.getString2(KEPT)).getInt("installtype"));
        } finally {
            // Stopped in finally so its port is released even when an assert fails.
            third.stop(0);
        }
    }

    @Test
    public void playTimeTicksUpToTheSkipTime() throws Exception {
        AtomicInteger ends = new AtomicInteger();
        AppConfig.setOnSkipTimeEndListener(ends::incrementAndGet);
        AppConfig.fetchConfig();
        assertTrue(Waits.until(() -> PrefsHelper.getString2(KEPT) != null));
        // Before any play time has passed, no ad is due.
        assertFalse(AppConfig.shouldShowAd());

        for (int tick = 1; tick <= 3; tick++) {
            // idleFor moves the main looper's clock forward 30 s and runs the posts that fall due,
            // so the ticks happen without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(30 * tick, PrefsHelper.getPlayTime());
        }
        // After 90 s the listener has fired exactly once and an ad is due.
        assertEquals(1, ends.get());
        assertTrue(AppConfig.shouldShowAd());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Another 90 s leaves play time at 90 and the listener count at 1, so counting stops once
        // the skip time is reached.
        assertEquals(90, PrefsHelper.getPlayTime());
        assertEquals(1, ends.get());
    }

    @Test
    public void adSdkStartsOnce() {
        // Reset so this test sees a first start; the first call returns false and the second
        // returns true.
        AdSdkInitializer.isInitADSdk = false;
        assertFalse(AdSdkInitializer.init(App.getInstance()));
        assertTrue(AdSdkInitializer.init(App.getInstance()));
    }
}

/*
 * Tests VideoPlayActivity under Robolectric on a 640x360 dp landscape screen. Before each test, an
 * ApiServer starts on a free loopback port, HOST points at it, and the PlayerManager singleton's
 * list is cleared. open() builds the activity with a "cid" extra and waits until the manager holds
 * a play list. The helpers read the shadow of the VideoView shown in the player fragment, the play
 * list, and clicks followed by a looper idle. The tests cover the default and per-category lists,
 * the no-network tip, a player for another source, resuming the saved category and entry,
 * navigation, paging, and pause, back and exit handling.
 */
package com.melnodex.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import apiserver.ApiServer;

import app.tips.AppTips;

import com.melnodex.video.Waits;
import com.melnodex.video.base.network.UrlBuilder;
import com.melnodex.video.base.utils.PrefsHelper;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.mgr.PlayerManager;

import java.time.Duration;

import model.VideoSource;

import org.cocos2dx.javascript.App;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import shoujiduoduo.duovideolib.R;

/** The play screen as the game starts it, against the API server replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VideoPlayActivityTest {

    private ApiServer server;
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;

    @Before
    public void start() throws Exception {
        server = new ApiServer(0);
        UrlBuilder.HOST = "http://" + server.address();
        // open() waits for getPlayList() to become non-null, so a list left from an earlier test
        // would let that wait pass too early.
        PlayerManager.getInstance().setList(null, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open(int cid) throws InterruptedException {
        // cid 0 gives the server's default list; another value opens that category.
        Intent intent = new Intent(App.getInstance(), VideoPlayActivity.class).putExtra("cid", cid);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
        assertTrue(Waits.until(() -> PlayerManager.getInstance().getPlayList() != null));
    }

    private int playingRid() {
        return PlayerManager.getInstance().getCurrentEntry().rid;
    }

    private ShadowVideoView video() {
        // The Robolectric shadow records the URI set on the VideoView and the prepared and
        // completion listeners, which the tests call by hand.
        return shadowOf((VideoView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.melnodex_player_holder).getView());
    }

    private ListView playList() {
        return activity.findViewById(R.id.play_list);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main thread before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int position) {
        // No item view is passed; the position also serves as the row id.
        playList().performItemClick(null, position, position);
    }

    private View loading() {
        return activity.findViewById(R.id.loading);
    }

    @Test
    public void opensDefaultListPlaysCountsAndLogs() throws Exception {
        open(0);
        ViewGroup tabs = activity.findViewById(R.id.nav_tabs);
        // Three categories appear as tabs; 100 entries is the first page of the default list.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Ocean Stories", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(100, playList().getCount());
        assertEquals(11001, playingRid());
        assertEquals("Sea Song 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("http://media-host.example/v/11001.mp4", video().getVideoURIString());
        // The loading view stays up until the player reports prepared; calling the listener by
        // hand hides it.
        assertEquals(View.VISIBLE, loading().getVisibility());
        video().getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loading().getVisibility());

        // After one play, the counter is 1 and the saved rid and pid are 11001 and 11, the
        // category this entry came from.
        assertEquals(1, PrefsHelper.getInt2("key_video_play_times", 0));
        assertEquals(11001, PrefsHelper.getInt2("last_play_rid", 0));
        assertEquals(11, PrefsHelper.getInt2("last_play_pid", 0));
        // The play is also reported to the server as a game_play_video log request with the
        // entry's rid.
        assertTrue(Waits.until(() -> server.logged.contains("type=&event=game_play_video&rid=11001")));
    }

    @Test
    public void opensTheCategoryOfCid() throws Exception {
        open(13);
        // cid 13 opens that category's four entries, starting at the first.
        assertEquals(4, playList().getCount());
        assertEquals(13001, playingRid());
        assertEquals("http://media-host.example/v/13001.mp4", video().getVideoURIString());
    }

    @Test
    public void firstLoadWithoutNetworkShowsTheTip() throws Exception {
        // With the server stopped, the first list request fails and the activity shows the
        // no-network toast; waiting on the toast text covers a failure that arrives
        // asynchronously.
        server.stop();
        Robolectric.buildActivity(VideoPlayActivity.class, new Intent(App.getInstance(), VideoPlayActivity.class)).setup();
        assertTrue(Waits.until(() -> AppTips.TipStrings.TIP_NO_NETWORD.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void entryOfAnotherSourcePlaysInItsOwnPlayer() throws Exception {
        open(13);
        // Registers a player for VideoSource.Other whose duration is fixed at 42000 ms.
        activity.createPlayer(new VideoPlayer() {
            public void stop() {
            }

            public int getDuration() {
                return 42000;
            }

            public int getPlayProgress() {
                return 0;
            }
        }, VideoSource.Other);
        pick(3);   // 13004 comes from the server with source Other
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The progress bar's maximum comes from the Other player's duration, not from the
        // VideoView.
        assertEquals(42000, ((ProgressBar) activity.findViewById(R.id.progress)).getMax());
    }

    @Test
    public void nextOpeningResumesSavedPidAndRid() throws Exception {
        open(0);
        ((ViewGroup) activity.findViewById(R.id.nav_tabs)).getChildAt(1).performClick();
        assertTrue(Waits.until(() -> playList().getCount() == 4));
        // the saved rid is not in this category: its first entry plays
        assertEquals(12001, playingRid());
        assertEquals("http://media-host.example/v/12001.mp4", video().getVideoURIString());
        // Position 2 is the third entry, rid 12003; picking it saves it as the last played.
        pick(2);
        assertEquals(12003, playingRid());
        controller.pause().stop().destroy();

        open(0);
        assertTrue(Waits.until(() -> playList().getCount() == 4));
        // The reopened screen restores category 12 and rid 12003 even though cid 0 was asked for.
        assertEquals(12003, playingRid());
        // Four plays so far: 11001, 12001, 12003 and 12003 again on reopening.
        assertEquals(4, PrefsHelper.getInt2("key_video_play_times", 0));
        controller.pause().stop().destroy();

        // the game opens another category, which does not hold the saved rid 12003
        PlayerManager.getInstance().setList(null, 0);
        // Category 13 does not hold 12003, so its first entry 13001 plays.
        open(13);
        assertEquals(13001, playingRid());
        assertEquals("Fish Cartoon 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void nextPreviousPickAndCompletion() throws Exception {
        open(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of playing, next moves from 11001 to 11002.
        click(R.id.btn_next);
        assertEquals(11002, playingRid());
        video().getOnCompletionListener().onCompletion(null);
        // A completion reported right after the switch leaves 11002 playing, while the same
        // callback 500 ms later moves on to 11003.
        assertEquals(11002, playingRid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(11003, playingRid());
        assertEquals("http://media-host.example/v/11003.mp4", video().getVideoURIString());
        // Previous steps back from 11003 to 11002.
        click(R.id.btn_previous);
        assertEquals(11002, playingRid());

        click(R.id.btn_list);
        assertEquals(View.VISIBLE, playList().getVisibility());
        // Picking a row hides the list and plays that row: position 7 is rid 11008, "Sea Song 8".
        pick(7);
        assertEquals(View.GONE, playList().getVisibility());
        assertEquals(11008, playingRid());
        assertEquals("Sea Song 8", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void endOfListAppendsNextPage() throws Exception {
        open(0);
        click(R.id.btn_list);
        // Scrolling to the last of the 100 rows loads the next page, which adds five entries.
        playList().setSelection(99);
        assertTrue(Waits.until(() -> playList().getCount() == 105));
        // Position 103 is rid 11104, an entry from the appended page.
        pick(103);
        assertEquals(11104, playingRid());
        assertEquals("http://media-host.example/v/11104.mp4", video().getVideoURIString());
    }

    @Test
    public void backExitPauseAndResume() throws Exception {
        open(0);
        ProgressBar progress = activity.findViewById(R.id.progress);
        video().setDuration(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time is enough for the progress bar to pick up the 60000 ms
        // duration.
        assertEquals(60000, progress.getMax());
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        video().setDuration(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While paused, the bar keeps the old 60000 even though the duration is now 30000, so
        // updates stop on pause.
        assertEquals(60000, progress.getMax());
        controller.resume();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idle();
        // After resume and one idle, the bar takes the new 30000.
        assertEquals(30000, progress.getMax());

        click(R.id.btn_list);
        // With the list open, back is consumed and only hides the list.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, playList().getVisibility());
        assertFalse(activity.isFinishing());
        // A second back, with the list closed, stops the video and finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertTrue(activity.isFinishing());

        open(0);
        // The exit button finishes the activity as well.
        click(R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs a full-screen video list player. onCreate sets immersive window flags, builds the
 * controller and an overlay, then loadInitialList fetches a list that applyPlayList either
 * redirects to a saved nav category through loadRid or hands to the controller and PlayerManager.
 * startPlayback plays PlayerManager's current entry, and next, onPrevious and onPlayIndex move
 * that index first. Player views register through createPlayer into playersBySource, and
 * bindPlayer picks one per entry's source. playSource, set by playVideo, decides which pause,
 * resume, back and stop paths also touch the fragment. currentRid and pageIndex drive paging, and
 * PrefsHelper keeps the last rid and pid across launches.
 */
package com.melnodex.video.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.tips.AppTips;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.analysis.Analytics;
import com.melnodex.video.base.http.HttpError;
import com.melnodex.video.base.network.ApiRequest;
import com.melnodex.video.base.network.NetworkCallbacks;
import com.melnodex.video.base.network.NetworkClient;
import com.melnodex.video.base.network.UrlBuilder;
import com.melnodex.video.base.utils.PrefsHelper;
import com.melnodex.video.player.PlaybackListener;
import com.melnodex.video.player.PlayerImpl;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.mgr.PlayerManager;
import com.melnodex.video.ui.frg.DuoMvFrg;
import com.melnodex.video.utils.ClickThrottle;
import com.melnodex.video.utils.DensityUtils;

import java.util.HashMap;

import org.json.JSONObject;

import java.util.function.Predicate;

import model.CacheEntry;
import model.VideoList;
import model.VideoSource;

import parser.JsonListParser;
import parser.ParserFactory;

import shoujiduoduo.duovideolib.R;

/**
 * Full-screen player screen. It loads a play list from the network, routes each entry to the
 * player registered for its source, and keeps the last played rid and nav pid in PrefsHelper so
 * the next launch resumes there.
 */
public class VideoPlayActivity extends FragmentActivity implements PlaybackListener {
    /**
     * Preference keys for the last played entry rid and the last selected nav pid. Both are read
     * by applyPlayList on the next list load.
     */
    private static String LAST_RID_KEY = "last_play_rid";
    private static String LAST_PID_KEY = "last_play_pid";
    /**
     * Entries asked for per request by loadRid, loadInitialList and loadNextPage.
     */
    private static int PAGE_SIZE = 100;

    /**
     * Created lazily by getPlayer, but onCreate assigns it early, because showList, onPause and
     * onResume read the field directly.
     */
    private PlayerController player;

    /**
     * Found in the layout in onCreate. It is the fallback player in bindPlayer and is paused and
     * resumed when the source is Melnodex.
     */
    private DuoMvFrg playerFragment;

    private FrameLayout playerLayout;

    /**
     * Created and added to the layout in onCreate. It is hidden when each video starts and shown
     * again only through setOverlayVisible.
     */
    private ViewGroup overlayView = null;
    private ImageView coverView = null;
    private boolean loading = false;

    /**
     * Source of the entry most recently passed to playVideo, Melnodex before any. It is the key
     * currentPlayer looks up and it picks the lifecycle and back-key paths.
     */
    private VideoSource playSource = VideoSource.Melnodex;
    private String tag = "VideoPlayActivity";
    /**
     * Cleared by playVideo for each new entry. While it is true, setOverlayVisible(true) leaves
     * the overlay hidden.
     */
    private boolean userHidden = false;

    /**
     * Filled by createPlayer; one player per source, and a later registration replaces an earlier
     * one.
     */
    HashMap<VideoSource, VideoPlayer> playersBySource = new HashMap<>();
    /**
     * Category used for paging. loadInitialList, loadRid and applyPlayList set it, and loadRid
     * puts the old value back if its request fails.
     */
    private int currentRid = 0;
    private int categoryId = 0;
    /**
     * Page of currentRid last asked for. A category load resets it to 0 and loadNextPage advances
     * it.
     */
    private int pageIndex = 0;

    private void startPlayback() {
        // The controller is marked preparing before the entry lookup, so with no current entry it
        // stays in that state and nothing plays. getPlayer never returns null, so the check always
        // passes.
        PlayerController playController = getPlayer();
        if (playController != null) {
            playController.setPlayState(PlayState.PREPAREING);
        }
        CacheEntry current = PlayerManager.getInstance().getCurrentEntry();
        if (current == null) {
            return;
        }
        playVideo(current);
    }

    private void stopPlayer() {
        // Looks up only by playSource, so nothing is stopped when no player is registered under
        // that source.
        VideoPlayer videoPlayer = currentPlayer();
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    // 加入列表
    private void appendList(JSONObject response) {
        // Parses the "list" array of the next page response into entries.
        VideoList playList = new JsonListParser<>().parse(response, "list", ParserFactory.create(), null, null);
        // Only a "hasmore" value of 1 means more pages; any other value or a missing key gives
        // false.
        boolean hasMore = (1 == JsonUtils.getInt(response, "hasmore", 0));

        this.getPlayer().appendPage(playList, hasMore);
    }

    // 初始化列表
    private void applyPlayList(JSONObject response, boolean autoPlay) {
        // One response carries both the play list and a "nav" list of categories, parsed the same
        // way.
        VideoList playList = new JsonListParser<>().parse(response, "list", ParserFactory.create(), null, null);
        VideoList navList = new JsonListParser<>().parse(response, "nav", ParserFactory.create(), null, null);

        PlayerController playController = this.getPlayer();

        int savedRid;
        int savedPid;

        // Nav handling runs only when there are at least two categories. A saved pid that is
        // non-zero, differs from the server's curpid and appears in nav wins. For example, saved
        // 12, curpid 5 and a nav entry with rid 12 select 12 and refetch it through loadRid, and
        // the return drops this response's play list.
        if (navList != null && navList.size() > 1) {
            savedPid = PrefsHelper.getInt2(LAST_PID_KEY, 0);
            int curPid = JsonUtils.getInt(response, "curpid", 0);
            if (savedPid != 0 && savedPid != curPid &&
                    ListUtils.indexOf(navList, new Predicate<CacheEntry>() {
                        @Override
                        public boolean test(CacheEntry element) {
                            if (element != null && element.rid == savedPid) {
                                return true;
                            }
                            return false;
                        }
                    }) >= 0) {
                playController.setNavList(navList, savedPid);
                loadRid(savedPid, true);
                return;
            } else {
                playController.setNavList(navList, curPid);
                PrefsHelper.putInt(LAST_PID_KEY, curPid);
                currentRid = curPid;
            }
        }
        // Playback resumes at the first entry whose rid matches the last played rid. With no saved
        // rid it starts at position 0.
        savedRid = PrefsHelper.getInt2(LAST_RID_KEY, 0);
        int index;
        if (savedRid != 0) {
            index = ListUtils.indexOf(playList, new Predicate<CacheEntry>() {
                @Override
                public boolean test(CacheEntry element) {
                    if (element != null && element.rid == savedRid) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            index = 0;
        }
        boolean hasMore = (1 == JsonUtils.getInt(response, "hasmore", 0));
        playController.setPlayList(playList, index, hasMore);

        // With autoPlay false only the controller's list changes; PlayerManager keeps its old list
        // and index, and nothing starts.
        if (autoPlay) {
            PlayerManager.getInstance().setList(playList, index);
            startPlayback();
        }
    }

    // 显示列表
    private void showList(JSONObject response) {
        VideoList playList = new JsonListParser<>().parse(response, "list", ParserFactory.create(), null, null);

        // The parsed list only reaches the controller's display; PlayerManager and playback are
        // left alone.
        player.showList(playList);
    }

    // 根据不同播放源, 创建对应播放器
    private void bindPlayer(CacheEntry entry) {
        // The lookup is by the entry's source. The fragment is the fallback when no player has been
        // registered for it through createPlayer.
        VideoPlayer player = playersBySource.get(entry.source);
        if (player != null) {
            // A registered player takes priority; the fragment is attached only when it implements
            // VideoPlayer.
            this.getPlayer().attachPlayer(player);
        } else if (playerFragment instanceof VideoPlayer) {
            this.getPlayer().attachPlayer(playerFragment);
        }
        // Runs whichever player was attached, so playerFragment must already be set by onCreate
        // before any entry plays.
        playerFragment.refreshPlayer();
    }

    // 当前播放器
    private VideoPlayer currentPlayer() {
        // Returns null when nothing was registered for the current source.
        return playersBySource.get(playSource);
    }

    // 默认播放器
    private PlayerController getPlayer() {
        // Created on first use, with the activity passed for both constructor arguments.
        if (this.player == null) {
            this.player = new PlayerImpl(this, this);
        }
        return player;
    }

    /**
     * Lays content out behind the status and navigation bars and hides navigation. onResume calls
     * this again so the bars are hidden once more after the activity returns to the foreground.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    private void playVideo(CacheEntry entry) {
        // Each new entry lets the overlay be shown again.
        userHidden = false;

        PlayerController player = getPlayer();
        player.setPlayState(PlayState.PREPAREING);
        player.setVisible(true);

        // playSource must change before bindPlayer and the visibility switch, since the lifecycle
        // and back paths read it too.
        playSource = entry.source;
        overlayView.setVisibility(View.GONE);
        getPlayer().setYoukuMode(playSource == VideoSource.Youku);
        // The player container shows only for Melnodex and Other sources; other sources use the
        // controller's own view, with Youku mode toggled on the line above.
        playerLayout.setVisibility(playSource == VideoSource.Melnodex || playSource == VideoSource.Other
                ?View.VISIBLE
                : View.GONE);

        // The rid is saved before the player is bound, so a later launch resumes at this entry
        // even if playback never starts.
        PrefsHelper.putInt(LAST_RID_KEY, entry.rid);
        bindPlayer(entry);

        // Running count of started videos, kept in preferences.
        int playTimes = PrefsHelper.getInt2("key_video_play_times", 0) + 1;
        PrefsHelper.putInt("key_video_play_times", playTimes);
        Analytics.logEvent("", "game_play_video", "&rid=" + entry.rid);

    }

    private void exitPlayer() {
        // Only the Melnodex source is stopped through the registered player; the controller's
        // stopPlayback always runs.
        if (this.playSource == VideoSource.Melnodex) {
            stopPlayer();
        }
        PlayerController pc = getPlayer();
        if (pc != null) {
            pc.stopPlayback();
        }

        finish();
    }

    protected void loadDefaultData() {
        // Both the success and the response callbacks route to showList, so whichever one
        // NetworkClient calls updates the controller. Errors are dropped and leave the list as it
        // was.
        ApiRequest apiRequest = UrlBuilder.homeUrl();
        NetworkClient.getInstance().fetchWithResponse(
                apiRequest,
                new NetworkCallbacks.OnSuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        showList(response);
                    }
                },
                true,
                new NetworkCallbacks.OnResponseCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        showList(response);
                    }
                },
                new NetworkCallbacks.OnErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                    }
                },
                false
        );
    }

    /**
     * An empty override, so every orientation request made through this activity is ignored.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    @Override
    public void onNextClick() {
        // Shares the "videoplaynext" throttle key and its 500 ms window with next(), so a click
        // and a next() call inside that window count as one.
        if (ClickThrottle.allow("videoplaynext", 500)) {
            stopPlayer();
            int index = PlayerManager.getInstance().getIndex();
            PlayerManager.getInstance().setIndex(index + 1);
            startPlayback();
        }
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        // Hiding always applies; showing is held back while userHidden is set.
        if (visible) {
            if (!userHidden) {
                overlayView.setVisibility(View.VISIBLE);
            }
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayIndex(int index) {
        stopPlayer();
        PlayerManager.getInstance().setIndex(index);
        startPlayback();
    }

    @Override
    public void onExit() {
        // Only the controller is stopped here; the player registered for the source is not
        // stopped, unlike in exitPlayer.
        PlayerController pc = getPlayer();
        if (pc != null) {
            pc.stopPlayback();
        }
        finish();
    }

    @Override
    public void loadRid(int rid, final boolean autoPlay) {
        // 请求失败时恢复原来的分类
        final int lastRid = currentRid;
        // The saved pid is captured before it is overwritten, so the error path can write it back.
        final int lastPid = PrefsHelper.getInt2(LAST_PID_KEY, 0);
        // The new category is applied before the request, so loadNextPage and the next launch use
        // it right away.
        currentRid = rid;
        PrefsHelper.putInt(LAST_PID_KEY, rid);
        ApiRequest apiRequest = UrlBuilder.listUrl(rid, 0, PAGE_SIZE);
        NetworkClient.getInstance().fetch(apiRequest,
                new NetworkCallbacks.OnSuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // pageIndex resets only after the list is applied, so a later loadNextPage
                        // asks for page 1.
                        applyPlayList(response, autoPlay);
                        pageIndex = 0;
                    }
                },
                true,
                new NetworkCallbacks.OnDataCallback<JSONObject>() {
                    @Override
                    public void onData(JSONObject response) {
                        applyPlayList(response, autoPlay);
                        pageIndex = 0;
                    }
                },
                new NetworkCallbacks.OnErrorCallback() {
                    @Override
                    public void onError(HttpError err) {
                        // Both the in-memory category and the saved pid go back to their values
                        // from before the call, and the user sees a no-network tip.
                        currentRid = lastRid;
                        PrefsHelper.putInt(LAST_PID_KEY, lastPid);
                        Toast.makeText(VideoPlayActivity.this, AppTips.TipStrings.TIP_NO_NETWORD, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    public PlayerController createPlayer(VideoPlayer v, VideoSource source) {
        // A null view or source is not registered, but the shared controller is still returned.
        if (source != null && v != null) {
            playersBySource.put(source, v);
        }
        return this.getPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen hides the status bar, and keep-screen-on stops the display from sleeping
        // during playback.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN | 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 设置透明全屏
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Android requires window features to be requested before setContentView, which is called
        // below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        VideoPlayActivity.setFullScreen(this);

        // 适配刘海屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Short-edge mode lets content extend into the cutout area. The API check keeps the
            // field from being written below Android P, where it does not exist.
            CutoutHelper.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }

        // The controller must exist before the layout is filled, because its plugin view is added
        // next.
        player = this.getPlayer();

        setContentView(R.layout.activity_video);
        // 加载主UI
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        // Added at the end of the child list, so it draws above the layout's existing children.
        mainLayout.addView(player.getPlugin(),
                mainLayout.getChildCount(),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The holder must contain a DuoMvFrg, or this cast throws.
        playerFragment = (DuoMvFrg) getSupportFragmentManager()
                .findFragmentById(R.id.melnodex_player_holder);

        playerLayout = findViewById(R.id.layout_melnodex_player);
        // The overlay is 320 by 48 dp, pinned to the top with a 120 dp left margin. It is added
        // after the plugin view, so it draws above it.
        overlayView = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(this, 320),
                DensityUtils.dpToPx(this, 48));

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        params.setMargins(DensityUtils.dpToPx(this, 120), 0, 0, 0);
        mainLayout.addView(overlayView,
                params);

        // 当前播放列表
        Intent data = getIntent();
        if (data != null) {
            // A cid of 0, or a missing extra, selects the default list in loadInitialList.
            categoryId = data.getIntExtra("cid", 0);
        }

        loadInitialList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getPlayer() != null) {
            // getPlayer creates a controller if none exists, so destruction is always forwarded to
            // one.
            getPlayer().onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlayerController playCtl = getPlayer();
            // The controller gets the Back key first; a true result consumes it.
            if (playCtl != null && playCtl.handleBackPressed()) {
                return true;
            }
            // For the Melnodex source the default Back handling finishes the activity; for other
            // sources the controller is stopped and the activity finishes explicitly.
            if (this.playSource == VideoSource.Melnodex) {
                stopPlayer();
                return super.onKeyDown(keyCode, event);
            }
            if (playCtl != null) {
                playCtl.stopPlayback();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.playSource == VideoSource.Melnodex) {
            // Pausing happens whenever the Melnodex source is active, even when no list has loaded
            // yet.
            playerFragment.pausePlayback();
        }
        // The controller is stopped on every pause, whatever the source; onResume resumes it.
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the system bars again, since they can come back while the activity is away.
        setFullScreen(this);

        VideoList playList = PlayerManager.getInstance().getPlayList();
        // Resumes only once PlayerManager holds a non-empty list, so a pause before the first load
        // resumes nothing.
        if (playList != null && playList.size() != 0) {
            if (player != null) {
                player.resumePlayback();
            }
            if (this.playSource == VideoSource.Melnodex) {
                playerFragment.resumePlayback();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void loadInitialList() {
        ApiRequest apiRequest = null;
        // With no category the default URL is used, and currentRid stays 0 unless the response's
        // nav list sets it.
        if (categoryId == 0) {
            apiRequest = UrlBuilder.defaultListUrl();
        } else {
            currentRid = categoryId;
            // A given category becomes currentRid and is fetched at the current pageIndex, which
            // is 0 on first load.
            apiRequest = UrlBuilder.listUrl(currentRid, pageIndex, PAGE_SIZE);
        }

        NetworkClient.getInstance().fetchWithResponse(apiRequest,
                new NetworkCallbacks.OnSuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The initial list always starts playing, as does the response callback
                        // below.
                        applyPlayList(response, true);
                    }
                },
                true,
                new NetworkCallbacks.OnResponseCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        applyPlayList(response, true);
                    }
                },
                new NetworkCallbacks.OnErrorCallback() {
                    @Override
                    public void onError(HttpError err) {
                        // Only a tip is shown; nothing retries the request.
                        Toast.makeText(VideoPlayActivity.this, AppTips.TipStrings.TIP_NO_NETWORD, Toast.LENGTH_SHORT).show();
                    }
                },
                false
        );

    }

    @Override
    public void loadNextPage() {
        // Incremented before the request; a failed fetch steps it back, so that page is asked for
        // again on the next call.
        pageIndex++;
        // Pages within currentRid, so it follows whatever loadRid or applyPlayList last selected.
        ApiRequest apiRequest = UrlBuilder.listUrl(currentRid, pageIndex, PAGE_SIZE);
        NetworkClient.getInstance().fetch(apiRequest,
                new NetworkCallbacks.OnSuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        appendList(response);
                    }
                },
                true,
                new NetworkCallbacks.OnDataCallback<JSONObject>() {
                    @Override
                    public void onData(JSONObject response) {
                        appendList(response);
                    }
                },
                new NetworkCallbacks.OnErrorCallback() {
                    @Override
                    public void onError(HttpError err) {
                        pageIndex--;
                    }
                }
        );
    }

    @Override
    public void next() {
        // Same steps and shared throttle key as onNextClick.
        if (ClickThrottle.allow("videoplaynext", 500)) {
            stopPlayer();
            int index = PlayerManager.getInstance().getIndex();
            PlayerManager.getInstance().setIndex(index + 1);
            startPlayback();
        }
    }

    @Override
    public void onPrevious() {
        // Unlike next, this step back has no throttle, and the index is lowered with no check
        // here.
        stopPlayer();
        int index = PlayerManager.getInstance().getIndex();
        PlayerManager.getInstance().setIndex(index - 1);
        startPlayback();
    }
}

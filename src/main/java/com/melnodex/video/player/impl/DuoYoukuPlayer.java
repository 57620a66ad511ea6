/*
 * Adapts the Youku cloud SDK player to the app's VideoPlayer interface, with this layout as the
 * SDK's UI container. attach must be called first: it binds to the host as PlayerType.Youku, takes
 * the SDK player from PlayerUiUtile, hands it this library's resource ids, initializes it on this
 * view, attaches the activity, picks a preferred definition and installs a YoukuPlayerListener.
 * Most other methods forward to youkuPlayer and fall back to a fixed default when it is null,
 * which is the case before attach, when the SDK returns no player, and after destroyPlayer.
 * pausePlayer, resumePlayer and destroyPlayer follow the host's lifecycle.
 */
package com.melnodex.video.player.impl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.melnodex.base.util.QualityUtils;
import com.melnodex.video.data.PlayerType;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerHost;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.state.PlayState;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;

import java.util.List;

import shoujiduoduo.duovideolib.R;

/**
 * 优酷视频播放器。
 */
public class DuoYoukuPlayer extends YoukuRelativeLayout implements VideoPlayer {

    private static final String TAG = "DuoYoukuPlayer";
    /**
     * Null before attach, when the SDK returns none, and after destroyPlayer; every forwarding
     * method checks it, so calls then do nothing or return a default.
     */
    private IYoukuPlayer youkuPlayer;
    private SurfaceView surfaceView = null;
    PlayerController playerController;
    private PlayerHost host;
    private Activity activity;
    private boolean pendingFlag = false;
    /**
     * Stays true until the first resumePlayer call with a live player, so that first resume
     * reports no play state.
     */
    private boolean firstResume = true;

    public DuoYoukuPlayer(Context context) {
        super(context);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The activity must implement PlayerHost; the host binding happens even when the SDK has no
     * player, so the controller exists either way.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        this.host = (PlayerHost) activity;
        playerController = this.host.bindPlayer(this, PlayerType.Youku);
        youkuPlayer = PlayerUiUtile.getInstance().getYoukuPlayer();
        if (youkuPlayer != null) {
            // 设置界面资源ID

            youkuPlayer.setResId(buildResId());

            // 初始化播放器
            youkuPlayer.init(this);
            // 关联Ui播放用的Activity
            youkuPlayer.attachActivity(activity);

            // The lower-quality preference picks VIDEO_HD2; otherwise VIDEO_HD3 is preferred.
            if (QualityUtils.preferLowerQuality()) {
                youkuPlayer.setPreferVideoDefinition(VideoDefinition.VIDEO_HD2);
            } else {
                youkuPlayer.setPreferVideoDefinition(VideoDefinition.VIDEO_HD3);
            }
        }
        // Called outside the null check; bindPlayerListener returns early itself when there is no
        // player.
        bindPlayerListener();
    }

    @Override
    public boolean supportsFullScreen() {
        return true;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public View getVideoView() {
        return this;
    }

    public void changeSurfaceSize(int width, int height) {
        if (youkuPlayer != null) {
            youkuPlayer.changeSurfaceViewSize(width, height);
        }
    }

    public void adaptVideoSize() {
        if (youkuPlayer != null) {
            youkuPlayer.adaptVideoSize();
        }
    }

    public void setUIListener(YoukuUIListener uiListener) {
        if (youkuPlayer != null) {
            youkuPlayer.setUIListener(uiListener);
        }
    }


    private void bindPlayerListener() {
        if (youkuPlayer == null)
            return;

        // Each call installs a new listener wrapping this view in place of the SDK player's
        // current one.
        youkuPlayer.setPlayerListener(new YoukuPlayerListener(this));
    }

    public void pausePlayer() {
        if (youkuPlayer != null) {
            youkuPlayer.onPause();
        }
    }

    /**
     * Trace: first call with a player runs onResume and only clears firstResume; the second and
     * later calls also set PLAYING on the controller. With no player, nothing happens and
     * firstResume stays true.
     */
    public void resumePlayer() {
        if (youkuPlayer != null) {
            youkuPlayer.onResume();
            // 首次恢复时不通知播放状态
            if (firstResume) {
                firstResume = false;
            } else {
                if (playerController != null) {
                    playerController.setPlayState(PlayState.PLAYING);
                }
            }
        }
    }

    /**
     * Dropping the reference makes all later calls no-ops and isReleased return true; playing
     * again needs a new attach.
     */
    public void destroyPlayer() {
        if (youkuPlayer != null) {
            youkuPlayer.onDestroy();
            youkuPlayer = null;
        }
    }

    public void onHostStop() {

    }

    public boolean isFullScreen() {
        return youkuPlayer == null ? false : youkuPlayer.isFullScreen();
    }

    public void onHostStart() {

    }

    public void goFullScreen() {
        if (youkuPlayer != null) {
            youkuPlayer.goFullScreen();
        }
    }

    public void setOrientionDisable() {
        if (youkuPlayer != null) {
            youkuPlayer.setUseOrientation(false);
        }
    }

    public void showSystemUI() {
        if (youkuPlayer != null) {
            youkuPlayer.showSystemUI();
        }
    }

    public void hideSystemUI() {
        if (youkuPlayer != null) {
            youkuPlayer.hideSystemUI();
        }
    }

    public void lockOrientation(boolean isEnable) {
        if (youkuPlayer != null) {
            youkuPlayer.lockOrientation(isEnable);
        }
    }

    /**
     * Maps the ad overlay layout and its views, the player layout and its controls, the definition
     * popup items vq0 to vq2, and the icon and logo drawables to this library's resources;
     * renaming any of these ids in the resources requires the matching change here.
     */
    private YoukuPlayerResId buildResId() {
        YoukuPlayerResId resId = new YoukuPlayerResId();
        resId.setLayout_ad(R.layout.youku_layout_ad);
        resId.setLayout_ad_pre(R.id.layout_ad_pre);
        resId.setLayout_ad_pause(R.id.layout_ad_pause);
        resId.setLayout_ad_sec(R.id.layout_ad_sec);
        resId.setLayout_ad_more(R.id.layout_ad_more);
        resId.setBtn_ad_back(R.id.btn_ad_back);
        resId.setBtn_ad_audio_vol(R.id.btn_ad_audio_vol);
        resId.setBtn_ad_fullscreen(R.id.btn_ad_fullscreen);
        resId.setImg_ad_pause(R.id.img_ad_pause);
        resId.setTxt_ad_pause_hint(R.id.txt_ad_pause_hint);
        resId.setBtn_ad_pause_close(R.id.btn_ad_pause_close);
        resId.setTxt_ad_sec(R.id.txt_ad_sec);

        resId.setLayout_player(R.layout.youku_layout_player);
        resId.setLayout_player_head(R.id.layout_player_head);
        resId.setLayout_loading_head(R.id.layout_loading_head);
        resId.setLayout_player_loading(R.id.layout_player_loading);
        resId.setBtn_player_back2(R.id.btn_player_back2);
        resId.setLayout_player_foot(R.id.layout_player_foot);
        resId.setBtn_player_back(R.id.btn_player_back);
        resId.setBtn_player_play(R.id.btn_player_play);
        resId.setBtn_player_fullscreen(R.id.btn_player_fullscreen);
        resId.setTxt_player_title(R.id.txt_player_title);
        resId.setTxt_player_vq(R.id.txt_player_vq);
        resId.setBtn_player_replay(R.id.btn_player_replay);
        resId.setTxt_player_ctime(R.id.txt_player_ctime);
        resId.setTxt_player_ttime(R.id.txt_player_ttime);
        resId.setImg_player_headlogo(R.id.img_player_headlogo);
        resId.setSb_player_progress(R.id.sb_player_progress);
        resId.setImg_player_watermaker(R.id.img_watermarker);
        resId.setBar_loading_normal(R.id.bar_loading_normal);
        resId.setBar_loading_youku(R.id.bar_loading_youku);
        resId.setLayout_pop_vq(R.layout.vidqitem);
        resId.setVq0(R.id.vq0);
        resId.setVq1(R.id.vq1);
        resId.setVq2(R.id.vq2);

        resId.setNonedrawable(R.drawable.nonedrawable);
        resId.setAd_icon_volume_off(R.drawable.ad_icon_volume_off);
        resId.setAd_icon_volume(R.drawable.ad_icon_volume);
        resId.setIcon_pause_noband(R.drawable.icon_pause_noband);
        resId.setIcon_pause(R.drawable.icon_pause);
        resId.setIcon_play_noband(R.drawable.icon_play_noband);
        resId.setIcon_play(R.drawable.icon_play);
        resId.setVertical_logo(R.drawable.vertical_logo);
        resId.setPlayer_logo_youku(R.drawable.player_logo_youku);
        resId.setVertical_logo_tudou(R.drawable.vertical_logo_tudou);
        resId.setPlayer_logo_tudou(R.drawable.player_logo_tudou);
        resId.setIcon_smallscreen(R.drawable.icon_smallscreen);
        resId.setIcon_fullscreen(R.drawable.icon_fullscreen);
        resId.setLayout_mid(R.layout.youku_layout_mid);
        return resId;
    }

    public boolean getUseOrientation() {
        return youkuPlayer == null ? false : youkuPlayer.getUseOrientation();
    }

    /**
     * The body is empty; orientation use is turned off through setOrientionDisable, which calls
     * setUseOrientation(false) on the SDK player.
     */
    public void setUseOrientation(boolean useOrientation) {
    }

    public boolean isShowBackBtn() {
        return youkuPlayer == null ? false : youkuPlayer.isShowBackBtn();
    }

    public void setShowBackBtn(boolean isShow) {
        if (youkuPlayer != null) {
            youkuPlayer.setShowBackBtn(isShow);
        }
    }

    public List<VideoDefinition> getSupportVideoDefinitions() {
        // Returns null, not an empty list, when there is no player, so callers must check for
        // null.
        return youkuPlayer == null ? null : youkuPlayer.getSupportVideoDefinitions();
    }

    public void changeVideoDefinition(VideoDefinition definition) {
        if (youkuPlayer != null) {
            youkuPlayer.changeVideoDefinition(definition);
        }
    }

    public void setPreferVideoDefinition(VideoDefinition definition) {
        if (youkuPlayer != null) {
            youkuPlayer.setPreferVideoDefinition(definition);
        }
    }

    public VideoDefinition getCurrentVideoDefinition() {
        // Without a player it reports VIDEO_HD2.
        return youkuPlayer == null ? VideoDefinition.VIDEO_HD2 : youkuPlayer.getCurrentVideoDefinition();
    }

    public void playPrivateVideo(String videoId, String pwd) {
        if (youkuPlayer != null) {
            youkuPlayer.playYoukuPrivateVideo(videoId, pwd);
        }
    }

    public void playVideo(String playUrl) {
        if (youkuPlayer != null) {
            youkuPlayer.playYoukuVideo(playUrl);
        }
    }

    public void playLocalVideo(String videoId, String name, String uid, int password, VideoDefinition vq, int playTime) {
        if (youkuPlayer != null) {
            youkuPlayer.playLocalVideo(videoId, name, uid, password, vq, playTime);
        }
    }


    /**
     * Asks the SDK whether it is playing: if so it pauses, otherwise it plays.
     */
    @Override
    public void togglePlay() {
        if (youkuPlayer != null) {
            if (youkuPlayer.isPlaying()) {
                youkuPlayer.pause();
            } else {
                youkuPlayer.play();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return youkuPlayer == null ? false : youkuPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (youkuPlayer != null) {
            youkuPlayer.pause();
            // stop follows pause, so this ends playback instead of only suspending it.
            youkuPlayer.stop();
        }
    }

    @Override
    public void replay() {
        if (youkuPlayer != null) {
            youkuPlayer.replay();
        }
    }

    @Override
    public void restart() {
        if (youkuPlayer != null) {
            // Restart and replay both call the SDK's replay.
            youkuPlayer.replay();
        }
    }

    @Override
    public int getDuration() {
        // The SDK duration is cast to int, so a value beyond int range would be truncated.
        return youkuPlayer == null ? 0 : (int) youkuPlayer.getDuration();
    }

    @Override
    public boolean seekTo(int seekTime) {
        if (youkuPlayer != null) {
            youkuPlayer.seekTo(seekTime);
            // True only means the seek was passed to the SDK, not that it succeeded.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getPlayProgress() {
        return youkuPlayer == null ? 0 : youkuPlayer.getCurrentPosition();
    }

    public void release() {
        if (youkuPlayer != null) {
            // Unlike destroyPlayer, the reference is kept, so isReleased then asks the SDK.
            youkuPlayer.release();
        }
    }

    public boolean isReleased() {
        // A missing player counts as released.
        return youkuPlayer == null ? true : youkuPlayer.isReleased();
    }

    /**
     * 获取片头时间
     */
    public int getHeadPosition() {
        // Zero when there is no player.
        return youkuPlayer == null ? 0 : youkuPlayer.getHeadPosition();
    }

    /**
     * 获取片尾时间
     */
    public int getTailPosition() {
        // Zero when there is no player.
        return youkuPlayer == null ? 0 : youkuPlayer.getTailPosition();
    }


    public String getTitle() {
        // Empty string when there is no player.
        return youkuPlayer == null ? "" : youkuPlayer.getTitle();
    }

    /**
     * 设定是否直接跳过片头。
     */
    public void setSkipHead(boolean skip) {
        if (youkuPlayer != null) {
            youkuPlayer.setSkipHead(skip);
        }
    }

}

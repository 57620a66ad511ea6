package com.melnodex.video.player;

import android.view.View;

import com.melnodex.video.player.data.PlayState;

import model.VideoList;

/**
 * The controls laid over the player: title, loading mark, buttons, play list, category tabs and
 * progress.
 */
public interface PlayerController {

    /** The controls' view. */
    View getPlugin();

    void setPlayState(PlayState state);

    void setVisible(boolean visible);

    void setYoukuMode(boolean youku);

    /**
     * index may be -1; the list then scrolls to its top and no row is marked.
     */
    void setPlayList(VideoList list, int index, boolean hasMore);

    /** Adds page to the play list. */
    void appendPage(VideoList page, boolean hasMore);

    /** Opens the play list with list. */
    void showList(VideoList list);

    /**
     * pid is the rid of the category tab to mark as current.
     */
    void setNavList(VideoList nav, int pid);

    void attachPlayer(VideoPlayer player);

    /**
     * Stops only the progress updates; the player itself keeps playing.
     */
    void stopPlayback();

    void resumePlayback();

    /** True when Back closed something of the controls. */
    boolean handleBackPressed();

    void onDestroy();
}

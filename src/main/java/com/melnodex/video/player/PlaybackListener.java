package com.melnodex.video.player;

import model.VideoSource;

/**
 * What the controls and the players ask of the play screen.
 */
public interface PlaybackListener {

    /**
     * From the next button. next() is the call made at the end of a video.
     */
    void onNextClick();

    void onPrevious();

    /** Next at the end of a video; throttled together with onNextClick. */
    void next();

    /**
     * index is a row position in the controls' play list, as clicked.
     */
    void onPlayIndex(int index);

    /** Loads the list of category rid. */
    void loadRid(int rid, boolean autoPlay);

    /**
     * Called by the controls when the last row is shown and more pages remain.
     */
    void loadNextPage();

    void setOverlayVisible(boolean visible);

    void onExit();

    /** Registers player for source and gives it the controls. */
    PlayerController createPlayer(VideoPlayer player, VideoSource source);
}

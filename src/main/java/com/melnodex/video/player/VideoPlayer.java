package com.melnodex.video.player;

/**
 * A player that the play screen drives and whose progress the controls show.
 */
public interface VideoPlayer {

    /**
     * DuoMvFrg implements this with VideoView.stopPlayback.
     */
    void stop();

    /** Length of the current video in ms; -1 while unknown. */
    int getDuration();

    /** Position in the current video in ms. */
    int getPlayProgress();
}

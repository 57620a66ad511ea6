package com.melnodex.video.player.data;

/**
 * What the player is doing, as the controls show it.
 */
public enum PlayState {
    /**
     * The only state in which the controls show the loading mark and refresh the title and marked
     * row.
     */
    PREPAREING,
    PLAYING
}

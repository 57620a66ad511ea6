package com.melnodex.video.player.mgr;

import model.CacheEntry;
import model.VideoList;

/**
 * The list being played and the index of its current entry.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private VideoList playList;
    /**
     * setIndex does not check this, so it may lie outside the list; getCurrentEntry allows for
     * that.
     */
    private int index;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** An index outside the new list (indexOf's -1) starts it at its first entry. */
    public void setList(VideoList list, int index) {
        this.playList = list;
        // E.g. index 5 on a 3-entry list gives 0; a null list also gives 0.
        this.index = list != null && index >= 0 && index < list.size() ? index : 0;
    }

    public VideoList getPlayList() {
        return playList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The entry at the index; null when the index lies outside the list. */
    public CacheEntry getCurrentEntry() {
        if (playList == null || index < 0 || index >= playList.size()) {
            return null;
        }
        return playList.get(index);
    }
}

/*
 * A serializable record of one album entry, holding an id, a name, a picture string, counts, a
 * type string, and a history flag with a timestamp. The fields are public and also exposed through
 * getter and setter pairs, so either style of access reads and writes the same state.
 */
package com.melnodex.video.bean;

import java.io.Serializable;

public class VideoAlbum implements Serializable {
    /**
     * A fixed serial version keeps previously serialized instances readable while the field layout
     * stays compatible; changing it makes old data fail to deserialize.
     */
    private static final long serialVersionUID = -6545845431100776483L;
    /**
     * Boxed, so an album can have no id yet, in which case getId returns null.
     */
    public Long id;
    public String name;
    public String pic;
    public int method;
    public String restype;
    public int tracks;
    public int playcnt;
    public boolean isHistory;
    public long timestamp;
    public VideoAlbum(Long id, String name, String pic, int method, String restype, int tracks, int playcnt, boolean isHistory, long timestamp) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.method = method;
        this.restype = restype;
        this.tracks = tracks;
        this.playcnt = playcnt;
        this.isHistory = isHistory;
        this.timestamp = timestamp;
    }

    /**
     * Leaves every other field at its Java default: null for references and 0 for the numbers.
     */
    public VideoAlbum() {
        isHistory = false;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public String getRestype() {
        return restype;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTracks() {
        return tracks;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }
}

package model;

/**
 * One entry of a list from the server: a video, or a category in the nav list.
 */
public class CacheEntry {
    /**
     * For nav entries this is the category id, used in list requests and for marking tabs.
     */
    public int rid;
    public String name;
    public String url;
    public VideoSource source = VideoSource.Melnodex;
}

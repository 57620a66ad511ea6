package model;

import java.util.ArrayList;

/**
 * A list of entries, as the server sends it.
 */
public class VideoList extends ArrayList<CacheEntry> {
}

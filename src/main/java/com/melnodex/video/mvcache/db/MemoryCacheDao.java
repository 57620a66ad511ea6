/*
 * Keeps an in-memory list that init creates empty and that getItems and size expose, while the
 * lookups do not consult it: find and findAlternate give null, hasEntry only checks info for null,
 * and isReady is true. getCacheUri is the only method that looks at disk, first for the file named
 * from the entry's video id and file key, then for a file matching the video id in a storage
 * directory.
 */
package com.melnodex.video.mvcache.db;

import android.net.Uri;

import com.melnodex.base.io.FileUtils;
import com.melnodex.video.download.DownloadPaths;
import com.melnodex.video.mgr.StorageManager;
import model.CacheEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemoryCacheDao implements CacheDao {

    /**
     * Null until init runs, which is why size guards against null and returns 0.
     */
    List<CacheEntry> items;

    private void resetItems() {

    }

    @Override
    public CacheEntry find(CacheEntry info, String type) {
        return null;
    }

    @Override
    public CacheEntry findAlternate(CacheEntry info, String type) {
        return null;
    }

    @Override
    public boolean hasEntry(CacheEntry info, String key, String excludeKey) {
        // Neither key is looked at; any non-null info counts as present.
        return info != null;
    }

    @Override
    public boolean isReady(CacheEntry info, String entryKey) {
        return true;
    }

    @Override
    public Uri getCacheUri(CacheEntry info, String entryKey) {
        if (info == null) {
            return null;
        }
        // For example, videoId 42 and fileKey "abc" give "42-abc", which DownloadPaths.buildPath
        // turns into a path with the "mp4" extension.
        String oriName = info.videoId + "-" + info.fileKey;
        File file = new File(DownloadPaths.buildPath(oriName, "mp4"));
        if (file.exists()) {
            // A file of 1024 bytes or less is deleted rather than returned, and the search falls
            // through to the directory scan below.
            if (file.length() > 1024) {
                return Uri.fromFile(file);
            } else {
                file.delete();
            }
        }
        try {
            File dir = StorageManager.getStorageDir(2);
            // For videoId 42 the pattern is "42-.*.mp4"; the dash keeps ids such as 420 from
            // matching. The first file returned is used, and any exception during the scan leaves
            // the result null.
            String reg = info.videoId + "-" + ".*.mp4";
            File[] files = FileUtils.listFiles(dir, reg, null);
            if (files != null && files.length > 0) {
                return Uri.fromFile(files[0]);
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void remove(CacheEntry info, String entryKey) {

    }

    @Override
    public List<CacheEntry> getItems() {
        return items;
    }

    @Override
    public int size() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * For example, vid 7 and url "u" give "7_u".
     */
    public static String buildKey(long vid, String url) {
        return "" + vid + "_" + url;
    }

    @Override
    public void init() {
        // The list is created fresh on every init, so entries from an earlier init are dropped.
        items = new ArrayList<CacheEntry>();
        resetItems();
    }

    @Override
    public void release() {

    }
}

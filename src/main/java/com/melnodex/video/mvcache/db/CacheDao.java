/*
 * Declares the cache lookup contract: find an entry or its alternate by type, check presence and
 * readiness by key, resolve a playable Uri, remove entries, and list or count them.
 */
package com.melnodex.video.mvcache.db;

import android.net.Uri;

import lifecycle.Lifecycle;
import model.CacheEntry;

import java.util.List;

public interface CacheDao extends Lifecycle {

    CacheEntry find(CacheEntry info, String type);

    CacheEntry findAlternate(CacheEntry info, String type);

    boolean hasEntry(CacheEntry info, String entryKey, String excludeKey);

    boolean isReady(CacheEntry info, String entryKey);

    Uri getCacheUri(CacheEntry info, String entryKey);

    void remove(CacheEntry info, String entryKey);

    List<CacheEntry> getItems();

    int size();

}

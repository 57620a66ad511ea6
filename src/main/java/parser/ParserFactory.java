/*
 * Supplies the item parser that turns one JSON object into a CacheEntry.
 */
package parser;

import model.CacheEntry;
import model.VideoSource;

import org.json.JSONObject;

public class ParserFactory {

    /** Reads rid, name, url and source (Melnodex when absent) of an item. */
    public static JsonListParser.ItemParser<CacheEntry> create() {
        return new JsonListParser.ItemParser<CacheEntry>() {
            @Override
            public CacheEntry parse(JSONObject item) {
                CacheEntry entry = new CacheEntry();
                // Missing keys give 0 and empty strings, as org.json's opt methods do.
                entry.rid = item.optInt("rid");
                entry.name = item.optString("name");
                entry.url = item.optString("url");
                String source = item.optString("source");
                // Exact, case-sensitive name match; any other text, even empty, keeps the field's
                // default source.
                for (VideoSource s : VideoSource.values()) {
                    if (s.name().equals(source)) {
                        entry.source = s;
                    }
                }
                return entry;
            }
        };
    }
}

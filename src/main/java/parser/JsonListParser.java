package parser;

import model.CacheEntry;
import model.VideoList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a list of entries from a server answer.
 */
public class JsonListParser<T extends CacheEntry> {

    /** Makes one entry of a JSON item. */
    public interface ItemParser<T> {
        T parse(JSONObject item);
    }

    /**
     * The entries of the JSON array under key; empty when there is none. The last two arguments
     * are null at every call and not read.
     */
    public VideoList parse(JSONObject json, String key, ItemParser<? extends T> itemParser, Object reserved1, Object reserved2) {
        VideoList list = new VideoList();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        // A null json, a missing key or a non-array value all give an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Items that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(itemParser.parse(item));
            }
        }
        return list;
    }
}

package com.melnodex.video.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseUtils {

    /**
     * The items of a JSON array as the given type; an empty list when the text is no such array.
     */
    public static <T> List<T> parseList(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        try {
            // Text that is not a JSON array throws here and leaves the list empty.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // type.cast throws ClassCastException on an item of another type; that exception
                // is not caught here.
                list.add(type.cast(array.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}

package com.melnodex.base.utils;

import java.util.List;
import java.util.function.Predicate;

/**
 * Static helpers over plain lists.
 */
public class ListUtils {

    /** Index of the first element that passes predicate; -1 when none does. */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        // Scans from the front, so with duplicates the lowest matching index wins.
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}

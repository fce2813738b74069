/*
 * Null-tolerant list helpers: where filters with an IWhere condition and getCollectSize counts,
 * and both treat null as empty.
 */
package com.evlanix.valtevo.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small helpers for lists that may be null.
 */
public class CollectionUtil {

    public interface IWhere {
        /**
         * Takes Object, so implementations cast the item themselves.
         */
        boolean where(Object item);
    }

    private CollectionUtil() {
    }

    /**
     * The items the condition accepts, in order. A null list gives an empty list.
     */
    public static <T> List<T> where(List<T> list, IWhere condition) {
        // A new list is always returned and the input is left unchanged; condition is never called
        // when list is null.
        List<T> ret = new ArrayList<T>();
        if (list != null) {
            for (T item : list) {
                if (condition.where(item))
                    ret.add(item);
            }
        }
        return ret;
    }

    /** 0 for null. */
    public static int getCollectSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}

/*
 * Null-tolerant emptiness checks: a null collection counts as empty.
 */
package com.meltavex.estate.android.utils;

import java.util.Collection;

public final class CollectionUtils {


    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Exact negation, so null gives false.
     */
    public static boolean isNotEmpty(Collection collection){
        return !isEmpty(collection);
    }
}

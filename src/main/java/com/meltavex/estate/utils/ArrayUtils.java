/*
 * A static holder that cannot be instantiated, and its only member is an empty generic Closure
 * interface.
 */
package com.meltavex.estate.utils;

public class ArrayUtils {

    private ArrayUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    //=========================================== 遍历 ===========================================

    public static interface Closure<E> {
    }
}

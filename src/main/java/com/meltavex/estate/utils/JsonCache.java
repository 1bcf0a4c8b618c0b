/*
 * Declares no methods; JsonCacheImpl implements it.
 */
package com.meltavex.estate.utils;

public interface JsonCache {

}

/*
 * Empty implementation of JsonCache that declares no fields or methods.
 */
package com.meltavex.estate.utils;

public class JsonCacheImpl implements JsonCache {

}

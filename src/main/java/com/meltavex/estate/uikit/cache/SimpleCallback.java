package com.meltavex.estate.uikit.cache;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result);
}

package com.meltavex.estate.uikit;

/** Supplies the chat screen's location actions (marker type). */
public interface LocationProvider {
}

package com.meltavex.estate.uikit.common.media.audioplayer;

/** Something the audio control can play: a file and its length. */
public interface Playable {
    long getDuration();

    String getPath();
}

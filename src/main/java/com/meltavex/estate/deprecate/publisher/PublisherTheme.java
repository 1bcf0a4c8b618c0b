package com.meltavex.estate.deprecate.publisher;

/**
 * Themes receive the publisher fragment in attach. setup and reset are optional hooks that do
 * nothing by default.
 */
public abstract class PublisherTheme {


    /**
     * set up and prepare this theme
     */
    public void setup() {
    }

    /**
     * attach to the target in this theme mode.
     * do the setting and preparing of this theme here.
     */
    public abstract void attach(InputPublisherFragment fragment);

    /**
     * Do some cleaning job when detach to the target.
     */
    public void reset() {
    }

}

/*
 * Holds the ServerEnv enum, whose three constants each carry a short tag.
 */
package com.meltavex.estate.im.config;

public final class ServerConfig {

    public enum ServerEnv {
        TEST("t"), PRE_REL("p"), REL("r");
        String tag;

        ServerEnv(String tag) {
            this.tag = tag;
        }
    }
}

/*
 * Gives the package a default server environment, fixed at REL.
 */
package com.meltavex.estate.im.config;

final class ServerEnvs {
    static final ServerConfig.ServerEnv defaultEnv = ServerConfig.ServerEnv.REL;
}

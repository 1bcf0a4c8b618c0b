// Stand-in for the NIM instant-messaging SDK (not served): a pending result that can be aborted.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}

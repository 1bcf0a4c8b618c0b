// Stand-in for the NIM instant-messaging SDK (not served): an event observer registered with an SDK service.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}

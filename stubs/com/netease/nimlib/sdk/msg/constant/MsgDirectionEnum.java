// Stand-in for the NIM instant-messaging SDK (not served): sent or received.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}

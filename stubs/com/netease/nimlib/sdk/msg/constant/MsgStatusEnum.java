// Stand-in for the NIM instant-messaging SDK (not served): the states of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    draft, sending, success, fail, read, unread
}

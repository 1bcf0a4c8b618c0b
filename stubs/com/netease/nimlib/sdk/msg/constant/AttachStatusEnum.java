// Stand-in for the NIM instant-messaging SDK (not served): the transfer state of an attachment.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}

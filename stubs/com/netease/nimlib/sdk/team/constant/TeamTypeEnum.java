// Stand-in for the NIM instant-messaging SDK (not served): the kinds of team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}

// Stand-in for the NIM instant-messaging SDK (not served): the team fields that can be set.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, ICON, Introduce, Announcement, Extension, MaxMemberCount
}

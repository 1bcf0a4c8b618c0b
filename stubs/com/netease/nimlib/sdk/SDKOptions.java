// Stand-in for the NIM instant-messaging SDK (not served): the options the client is started with.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String sdkStorageRootPath;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}

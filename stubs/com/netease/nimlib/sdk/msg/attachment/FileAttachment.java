// Stand-in for the NIM instant-messaging SDK (not served): a file kept on this machine.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NIMClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String url;
    protected String displayName;
    protected String extension;

    public String getPath() {
        return path != null && new File(path).exists() ? path : null;
    }

    public void setPath(String path) {
        this.path = path;
        if (path != null) {
            File file = new File(path);
            size = file.length();
            if (displayName == null) {
                displayName = file.getName();
            }
            int dot = file.getName().lastIndexOf('.');
            extension = dot < 0 ? null : file.getName().substring(dot + 1);
        }
    }

    /** Where a downloaded copy is kept. */
    public String getPathForSave() {
        if (path != null) {
            return path;
        }
        String name = displayName != null ? displayName : Integer.toHexString(String.valueOf(url).hashCode());
        return NIMClient.getStorageRoot() + "/file/" + name;
    }

    public String getThumbPath() {
        return getPath();
    }

    public String getThumbPathForSave() {
        return getPathForSave();
    }

    public String getUrl() {
        return url != null ? url : (path != null ? "file://" + path : null);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    protected void save(JSONObject o) throws JSONException {
        o.put("path", path);
        o.put("size", size);
        o.put("url", url);
        o.put("name", displayName);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            save(o);
        } catch (JSONException e) {
            return "{}";
        }
        return o.toString();
    }
}

/*
 * Reports an upload starting from a local path and finishing with its remote path.
 */
package com.meltavex.estate.android.transaction;

/**
 * 跟item相关的回调
 *
 */

public interface IUploadPhotoToServerListener {
    public void onUploadStart(String localPath);
    public void onUploadFinished(String localPath, String remotePath);
}

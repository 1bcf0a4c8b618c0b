/*
 * Callbacks reporting a photo added by remote path or removed by id.
 */
package com.meltavex.estate.android.transaction;

/**
 * 跟item相关的回调
 *
 */

public interface IAddPhotoToTransactionListener {
    public void onPhotoAdded(String remotePath);
    public void onPhotoRemoved(String id);
}

/*
 * Receives the chosen photo path, then either the uploaded file name or an error message.
 */
package com.meltavex.estate.android.people.lead.util;

public interface IUploadHead {

    void onPhotoPathSelected(String path);

    void onUploadSuccess(String url);

    void onUploadFailed(String message);
}

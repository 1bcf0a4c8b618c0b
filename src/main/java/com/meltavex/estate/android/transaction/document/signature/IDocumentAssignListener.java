package com.meltavex.estate.android.transaction.document.signature;

/**
 * Callbacks of an assign result: the signer must log in first, the signing page url is ready,
 * assigned, or failed with the server's message and code.
 */
public interface IDocumentAssignListener{
    void onNeedLogin();
    void onSignUrlReady(String url);
    void onAssignSuccess();
    void onAssignFailed(String errorMessage, long errorCode);
}

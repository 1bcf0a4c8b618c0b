package com.meltavex.estate.android.transaction.document.signature;

/**
 * Callbacks around assigning a document: start, success with member name and user id, failure with
 * a reason, and finish.
 */
public interface IDocumentAssignListener{
    void onAssignStarted();
    void onAssignSucceeded(String memberName, long userId);
    void onAssignFailed(String reason);
    void onAssignFinished();
}

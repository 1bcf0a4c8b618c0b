/*
 * Lets a host start a call-log dialog, dismiss it, and check incoming numbers.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

public interface IRequestCallInterface {

    boolean startLogCall(InstantCallModel instantCallModel, int requestCode);

    void dismissDialog();

    boolean handleIncomingNumber(String number);
}

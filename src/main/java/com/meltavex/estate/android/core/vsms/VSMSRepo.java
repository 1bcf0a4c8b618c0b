/*
 * Contract for reading SMS template tags as a continuing Observable, a possibly cached single
 * value, or a freshly fetched single value; clearing comes from Repository.
 */
package com.meltavex.estate.android.core.vsms;

import com.meltavex.estate.android.core.Repository;
import com.meltavex.estate.android.network.entity.SMSTemplateTags;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface VSMSRepo extends Repository {

    Observable<SMSTemplateTags> observeTemplateTags();

    Single<SMSTemplateTags> getTemplateTags();

    Single<SMSTemplateTags> getFreshTemplateTags();
}

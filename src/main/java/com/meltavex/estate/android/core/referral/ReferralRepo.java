/*
 * Exposes the referral web page address as a one-shot asynchronous result.
 */
package com.meltavex.estate.android.core.referral;

import com.meltavex.estate.android.core.Repository;

import io.reactivex.Single;

public interface ReferralRepo extends Repository {

    Single<String> getReferralPageUrl();
}

/*
 * Derives the referral web page address from the configured API base URL, and keeps nothing
 * between calls.
 */
package com.meltavex.estate.android.core.referral;

import com.meltavex.estate.android.network.NetworkConfig;

import io.reactivex.Completable;
import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReferralRepoImpl implements ReferralRepo {

    @Inject
    ReferralRepoImpl() {
    }

    /** The URL is built on each call, so there is nothing cached. */
    @Override
    public Completable clear() {
        return Completable.complete();
    }

    @Override
    public Single<String> getReferralPageUrl() {
        // fromCallable defers the lookup until subscription, so a base URL changed after this call
        // still counts. A null base URL makes equals throw, and the subscriber receives that as an
        // error.
        return Single.fromCallable(() -> {
            final String baseWebUrl;
            String baseUrl = NetworkConfig.getBaseUrl();
            // Only exact matches count: the production API base maps to the main web host, the
            // staging base to the prerelease host, and any other value goes to the third host,
            // even one that differs only by a trailing slash. The page path is then appended.
            if (baseUrl.equals("https://app.service.example/")) {
                baseWebUrl = "https://service.example/";
            } else if (baseUrl.equals("https://stage.service.example/")) {
                baseWebUrl = "https://prerelease.service.example/";
            } else {
                baseWebUrl = "https://crm2.service.example/";
            }
            return baseWebUrl + "page/m_referral.html";
        });
    }
}

/*
 * User account contract: cached and fresh profile reads, a synchronous current user, streams of
 * profile, site, dialer and payment address data, and password and profile edits.
 */
package com.meltavex.estate.android.core.user;

import com.meltavex.estate.android.core.Repository;
import com.meltavex.estate.android.network.entity.DialerInfoEntity;
import com.meltavex.estate.android.network.entity.PaymentAddressInfo;
import com.meltavex.estate.android.network.entity.SiteInfo;
import com.meltavex.estate.android.network.entity.UserInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface UserRepo extends Repository {
    Single<UserInfo> getUserInfo();

    /**
     * Unlike getUserInfo, the implementation goes to the network and applies the result to app
     * settings.
     */
    Single<UserInfo> fetchUserInfo();

    /**
     * The implementation may block the calling thread until a profile is loaded, and returns an
     * empty user when logged out.
     */
    UserInfo getCurrentUser();

    /** The signed-in user's record (id, names, team); the same as getCurrentUser(). */
    UserInfo getSessionStore();

    Observable<UserInfo> observeUserInfo();

    Observable<SiteInfo> observeSiteInfo();

    Single<DialerInfoEntity> fetchDialerInfo();

    Observable<DialerInfoEntity> observeDialerInfo();

    Observable<PaymentAddressInfo> observePaymentAddressInfo();

    Single<PaymentAddressInfo> getPaymentAddressInfo();

    Completable changePassword(String oldPassword, String newPassword);

    Completable editUserInfo(String fullName,
                             String signature,
                             String state,
                             String phone,
                             String city,
                             boolean shouldSendWelcomeMsg);
}

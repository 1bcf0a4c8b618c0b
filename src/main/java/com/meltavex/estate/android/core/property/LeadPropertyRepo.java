/*
 * Declares the lead-property operations: reading a lead's property list from cache or network,
 * observing it, writing changes, loading property type names, and building address strings. It
 * extends Repository, whose clear method the implementation overrides.
 */
package com.meltavex.estate.android.core.property;

import com.meltavex.estate.android.core.Repository;
import com.meltavex.estate.android.network.entity.PropertyInfos.PropertyInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Repository for managing Lead Property data.
 */
public interface LeadPropertyRepo extends Repository {

    Single<List<PropertyInfo>> getLeadProperties(long leadClientUserId);

    Observable<List<PropertyInfo>> observeLeadProperties(long leadClientUserId);

    /**
     * Bypasses any cached copy; the implementation's add, update and delete methods call this
     * afterward to reload the list.
     */
    Single<List<PropertyInfo>> fetchFreshLeadProperties(long leadClientUserId);

    Completable addLeadProperty(PropertyInfo propertyInfo);

    Completable updateLeadProperty(PropertyInfo propertyInfo);

    Completable deleteProperty(PropertyInfo propertyInfo);

    Single<List<String>> getPropertyTypes();

    Single<List<String>> fetchPropertyTypes();

    String formatAddress(PropertyInfo propertyInfo);

    String buildFullDescription(PropertyInfo propertyInfo);

    String buildShortDescription(PropertyInfo propertyInfo);

    String buildListingTitle(PropertyInfo propertyInfo);
}

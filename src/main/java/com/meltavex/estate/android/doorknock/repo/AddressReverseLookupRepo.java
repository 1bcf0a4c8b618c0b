/*
 * Contract for a reverse lookup that yields, once, the list of people found for a record id.
 */
package com.meltavex.estate.android.doorknock.repo;

import com.meltavex.estate.android.doorknock.model.AddressReverseLookupInfo;

import io.reactivex.Single;

import java.util.List;

public interface AddressReverseLookupRepo {
    Single<List<AddressReverseLookupInfo>> reverseLookup(long id, boolean lookupNew);
}

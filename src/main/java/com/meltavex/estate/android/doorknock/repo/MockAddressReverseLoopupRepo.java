/*
 * Test double for reverse lookup that ignores the id and the lookupNew flag and, seven seconds
 * after subscription, emits eight fixed entries numbered 0 to 7 whose last names end in their
 * number. No request is made, and the delay runs on RxJava's computation scheduler, the default
 * for Single.timer.
 */
package com.meltavex.estate.android.doorknock.repo;

import com.meltavex.estate.android.doorknock.model.AddressReverseLookupInfo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MockAddressReverseLoopupRepo implements AddressReverseLookupRepo {

    @Override
    public Single<List<AddressReverseLookupInfo>> reverseLookup(long id, boolean lookupNew) {
        return Single.timer(7000L, TimeUnit.MILLISECONDS)
                .map(o -> {
                    List<AddressReverseLookupInfo> ret = new ArrayList<>(8);
                    for (int i = 0; i < 8; i++) {
                        AddressReverseLookupInfo addressReverseLookupInfo = AddressReverseLookupInfo.create(i, "Hector ",
                                "Lsbel" + i,
                                "Male",
                                "10-30",
                                "12121212");
                        ret.add(addressReverseLookupInfo);
                    }
                    return ret;
                });
    }

}

/*
 * Stateless RxJava BiFunction, shared through instance, that hands both list arguments to
 * AddLeadFragment.mergeLists and returns the first list object as the combined result.
 */
package com.meltavex.estate.android.people.ui;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class MergeListsFunction implements BiFunction {
    public static final MergeListsFunction instance = new MergeListsFunction();

    private MergeListsFunction() {}

    @Override
    public final Object apply(Object first, Object second) throws Exception {
        List list = (List) first;
        AddLeadFragment.mergeLists(list, (List) second);
        return list;
    }
}

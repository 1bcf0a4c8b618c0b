/*
 * Lead data: assigned roles as a stream or as a one-shot load, plus URLs for the alert and lead
 * web pages.
 */
package com.meltavex.estate.android.core.lead;

import com.meltavex.estate.android.core.Repository;
import com.meltavex.estate.android.network.entity.AssignedRole;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface LeadRepo extends Repository {
    Observable<List<AssignedRole>> observeAssignedRoles();

    Single<List<AssignedRole>> getAssignedRoles();

    /**
     * The order of the type parameters differs from getLeadPageUrl, so check call sites argument
     * by argument.
     */
    Single<String> getEditAlertUrl(long alertId, int leadType, long leadId, int realLeadType);

    Single<String> getLeadPageUrl(long leadId, int realLeadType, int leadType);
}

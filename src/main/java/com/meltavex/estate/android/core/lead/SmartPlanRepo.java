/*
 * Smart plans of a lead. It offers resume, apply, pause and delete as Completables, plus a stream
 * and a one-shot load of the lead's plans.
 */
package com.meltavex.estate.android.core.lead;

import com.meltavex.estate.android.core.Repository;
import com.meltavex.estate.android.network.entity.SmartPlanInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Set;

public interface SmartPlanRepo extends Repository {
    Completable resumeSmartPlan(long smartPlanId, long leadId);

    /**
     * campaignIds holds the plan ids to apply to the lead in one request.
     */
    Completable applySmartPlans(long leadId, Set<Long> campaignIds);

    Completable pauseSmartPlan(long smartPlanId, long leadId);

    Completable deleteSmartPlan(long smartPlanId, long leadId);

    Observable<List<SmartPlanInfo>> observeSmartPlans(long leadId);

    Single<List<SmartPlanInfo>> getSmartPlans(long leadId);
}

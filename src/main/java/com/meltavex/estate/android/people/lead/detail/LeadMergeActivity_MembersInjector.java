/*
 * Puts a LeadApi into LeadMergeActivity. create stores a Provider, and each injectMembers call
 * takes a value from it and writes it to the activity's leadApi field through injectLeadApi.
 */
package com.meltavex.estate.android.people.lead.detail;

import com.meltavex.estate.android.network.api.LeadApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LeadMergeActivity_MembersInjector implements MembersInjector<LeadMergeActivity> {
  @Override
  public void injectMembers(LeadMergeActivity instance) {
    LeadMergeActivity_MembersInjector.injectLeadApi(instance, leadApiProvider.get());
  }

  public static MembersInjector<LeadMergeActivity> create(
      Provider<LeadApi> leadApiProvider) {
    return new LeadMergeActivity_MembersInjector(leadApiProvider);
  }

  private final Provider<LeadApi> leadApiProvider;

  private LeadMergeActivity_MembersInjector(Provider<LeadApi> leadApiProvider) {
    this.leadApiProvider = leadApiProvider;
  }

  /**
   * Writes the field directly, so leadApi must stay non-private and this class must stay in the
   * activity's package.
   */
  public static void injectLeadApi(LeadMergeActivity instance, LeadApi leadApi) {
    instance.leadApi = leadApi;
  }
}

/*
 * Fills the three injected fields of AtAgentOrLenderActivity from Dagger providers. create stores
 * the providers. injectMembers calls get on each provider every time it injects and assigns the
 * results through the static inject methods. Those methods can also be called on their own to set
 * a single field.
 */
package com.meltavex.estate.android.people.lead.detail;

import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.api.UserApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AtAgentOrLenderActivity_MembersInjector implements MembersInjector<AtAgentOrLenderActivity> {
  private final Provider<UserApi> userApiProvider;
  private final Provider<UserRepo> userRepoProvider;
  private final Provider<LeadApi> leadApiProvider;

  private AtAgentOrLenderActivity_MembersInjector(Provider<UserApi> userApiProvider,
      Provider<UserRepo> userRepoProvider, Provider<LeadApi> leadApiProvider) {
    this.userApiProvider = userApiProvider;
    this.userRepoProvider = userRepoProvider;
    this.leadApiProvider = leadApiProvider;
  }

  public static MembersInjector<AtAgentOrLenderActivity> create(Provider<UserApi> userApiProvider,
      Provider<UserRepo> userRepoProvider, Provider<LeadApi> leadApiProvider) {
    return new AtAgentOrLenderActivity_MembersInjector(userApiProvider, userRepoProvider, leadApiProvider);
  }

  @Override
  public void injectMembers(AtAgentOrLenderActivity instance) {
    // Each provider is read on every call, so whether instances are shared depends on how the
    // provider is scoped.
    injectUserApi(instance, userApiProvider.get());
    injectUserRepo(instance, userRepoProvider.get());
    injectLeadApi(instance, leadApiProvider.get());
  }

  public static void injectUserApi(AtAgentOrLenderActivity instance, UserApi userApi) {
    instance.userApi = userApi;
  }

  public static void injectUserRepo(AtAgentOrLenderActivity instance, UserRepo userRepo) {
    instance.userRepo = userRepo;
  }

  public static void injectLeadApi(AtAgentOrLenderActivity instance, LeadApi leadApi) {
    instance.leadApi = leadApi;
  }
}

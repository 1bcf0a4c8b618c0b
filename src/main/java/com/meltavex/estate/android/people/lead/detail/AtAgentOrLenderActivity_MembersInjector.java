package com.meltavex.estate.android.people.lead.detail;

import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.api.UserApi;

import dagger.MembersInjector;

public final class AtAgentOrLenderActivity_MembersInjector implements MembersInjector<AtAgentOrLenderActivity> {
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

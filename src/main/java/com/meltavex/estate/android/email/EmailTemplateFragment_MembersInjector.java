package com.meltavex.estate.android.email;

import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.TeamApi;

import dagger.MembersInjector;

public final class EmailTemplateFragment_MembersInjector implements MembersInjector<EmailTemplateFragment> {
  /**
   * Sets the field directly, so teamApi and userRepo must not be private.
   */
  public static void injectTeamApi(EmailTemplateFragment instance, TeamApi teamApi) {
    instance.teamApi = teamApi;
  }

  public static void injectUserRepo(EmailTemplateFragment instance, UserRepo userRepo) {
    instance.userRepo = userRepo;
  }
}

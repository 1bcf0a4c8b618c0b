/*
 * Dagger members injector for EmailTemplateFragment. Each injectMembers call takes a TeamApi and a
 * UserRepo from their providers and writes them into the fragment's @Inject fields. The static
 * methods let each field be set on its own.
 */
package com.meltavex.estate.android.email;

import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.TeamApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmailTemplateFragment_MembersInjector implements MembersInjector<EmailTemplateFragment> {
  private final Provider<TeamApi> teamApiProvider;

  private final Provider<UserRepo> userRepoProvider;

  public EmailTemplateFragment_MembersInjector(Provider<TeamApi> teamApiProvider,
      Provider<UserRepo> userRepoProvider) {
    this.teamApiProvider = teamApiProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public void injectMembers(EmailTemplateFragment instance) {
    injectTeamApi(instance, teamApiProvider.get());
    injectUserRepo(instance, userRepoProvider.get());
  }

  public static void injectTeamApi(EmailTemplateFragment instance, TeamApi teamApi) {
    instance.teamApi = teamApi;
  }

  public static void injectUserRepo(EmailTemplateFragment instance, UserRepo userRepo) {
    instance.userRepo = userRepo;
  }
}

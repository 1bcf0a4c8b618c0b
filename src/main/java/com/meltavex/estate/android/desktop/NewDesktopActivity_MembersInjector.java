/*
 * Dagger member injector for NewDesktopActivity. Each static method assigns one dependency
 * straight into the activity's field: the NPS or dialer API, the login or team repository, or the
 * FCM manager. injectMembers itself sets nothing, so the fields are filled only where these static
 * methods are called.
 */
package com.meltavex.estate.android.desktop;

import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.team.TeamRepo;
import com.meltavex.estate.android.fcm.FcmManager;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.api.NpsApi;

import dagger.MembersInjector;

public final class NewDesktopActivity_MembersInjector implements MembersInjector<NewDesktopActivity> {
  @Override
  public void injectMembers(NewDesktopActivity instance) {
    // Fields are set through the static inject methods below.
  }

  /**
   * Writes the field directly, so npsApi and the other injected fields in NewDesktopActivity must
   * not be private.
   */
  public static void injectNpsApi(NewDesktopActivity instance, NpsApi npsApi) {
    instance.npsApi = npsApi;
  }

  public static void injectLoginRepo(NewDesktopActivity instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }

  public static void injectDialerApi(NewDesktopActivity instance, DialerApi dialerApi) {
    instance.dialerApi = dialerApi;
  }

  public static void injectTeamRepo(NewDesktopActivity instance, TeamRepo teamRepo) {
    instance.teamRepo = teamRepo;
  }

  public static void injectFcmManager(NewDesktopActivity instance, FcmManager fcmManager) {
    instance.fcmManager = fcmManager;
  }
}

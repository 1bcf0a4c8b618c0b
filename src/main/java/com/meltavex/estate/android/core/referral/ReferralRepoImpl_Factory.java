/*
 * Dagger factory for ReferralRepoImpl. With no dependencies, one shared factory is enough, and
 * each get or provideInstance call constructs a new repository.
 */
package com.meltavex.estate.android.core.referral;

import dagger.internal.Factory;

public final class ReferralRepoImpl_Factory implements Factory<ReferralRepoImpl> {
  private static final ReferralRepoImpl_Factory INSTANCE = new ReferralRepoImpl_Factory();

  public static ReferralRepoImpl_Factory getInstance() {
    return INSTANCE;
  }

  @Override
  public ReferralRepoImpl get() {
    return provideInstance();
  }

  public static ReferralRepoImpl provideInstance() {
    return new ReferralRepoImpl();
  }
}

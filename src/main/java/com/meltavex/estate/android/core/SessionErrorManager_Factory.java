/*
 * A Dagger factory for SessionErrorManager. The factory is a single stateless instance, and each
 * get() builds a new manager through the package-private constructor.
 */
package com.meltavex.estate.android.core;

import dagger.internal.Factory;

public final class SessionErrorManager_Factory implements Factory<SessionErrorManager> {
  private static final SessionErrorManager_Factory INSTANCE = new SessionErrorManager_Factory();

  public static SessionErrorManager_Factory create() {
    return INSTANCE;
  }

  public static SessionErrorManager newInstance() {
    return new SessionErrorManager();
  }

  @Override
  public SessionErrorManager get() {
    return newInstance();
  }
}

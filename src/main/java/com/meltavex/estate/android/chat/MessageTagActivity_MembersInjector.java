package com.meltavex.estate.android.chat;

import com.meltavex.estate.android.core.vsms.VSMSRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets repo on an existing activity; the direct field write needs repo to stay non-private.
 */
public final class MessageTagActivity_MembersInjector implements MembersInjector<MessageTagActivity> {
  private final Provider<VSMSRepo> repoProvider;

  public MessageTagActivity_MembersInjector(Provider<VSMSRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public void injectMembers(MessageTagActivity instance) {
    // get() is called on every injection, so the provider's scope decides whether the repo is
    // shared.
    injectRepo(instance, repoProvider.get());
  }

  /**
   * Injects dependencies into the {@link MessageTagActivity} instance.
   *
   * @param instance MessageTagActivity instance to which dependencies are being injected.
   */
  public static void injectRepo(MessageTagActivity instance, VSMSRepo repo) {
    instance.repo = repo;
  }
}

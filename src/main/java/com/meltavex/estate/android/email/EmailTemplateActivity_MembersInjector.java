/*
 * Dagger members injector for EmailTemplateActivity. Each injectMembers call gets a
 * DispatchingAndroidInjector from the provider and passes it to the base activity's injector. That
 * fragment injector is the only member it sets.
 */
package com.meltavex.estate.android.email;

import androidx.fragment.app.Fragment;

import com.meltavex.estate.android.base.BaseActivityV2_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class EmailTemplateActivity_MembersInjector implements MembersInjector<EmailTemplateActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  public EmailTemplateActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  @Override
  public void injectMembers(EmailTemplateActivity instance) {
    BaseActivityV2_MembersInjector.injectFragmentInjector(instance, fragmentInjectorProvider.get());
  }
}

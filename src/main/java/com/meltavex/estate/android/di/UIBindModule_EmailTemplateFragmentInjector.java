package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.FragmentScope;
import com.meltavex.estate.android.email.EmailTemplateFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_EmailTemplateFragmentInjector {
	private UIBindModule_EmailTemplateFragmentInjector() {
	}

	@Subcomponent
	@FragmentScope
	public interface EmailTemplateFragmentSubcomponent extends AndroidInjector<EmailTemplateFragment> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<EmailTemplateFragment> {
		}
	}
}

package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.email.EmailTemplateActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_EmailTemplateActivityInjector {
	private UIBindModule_EmailTemplateActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface EmailTemplateActivitySubcomponent extends AndroidInjector<EmailTemplateActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<EmailTemplateActivity> {
		}
	}
}

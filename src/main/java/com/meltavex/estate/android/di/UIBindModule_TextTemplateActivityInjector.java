package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.text.TextTemplateActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_TextTemplateActivityInjector {
	private UIBindModule_TextTemplateActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface TextTemplateActivitySubcomponent extends AndroidInjector<TextTemplateActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<TextTemplateActivity> {
		}
	}
}

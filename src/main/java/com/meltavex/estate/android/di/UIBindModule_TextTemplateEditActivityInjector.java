package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.text.TextTemplateEditActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_TextTemplateEditActivityInjector {
	private UIBindModule_TextTemplateEditActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface TextTemplateEditActivitySubcomponent extends AndroidInjector<TextTemplateEditActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<TextTemplateEditActivity> {
		}
	}
}

package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.text.TextSelectActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_TextSelectActivityInjector {
	private UIBindModule_TextSelectActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface TextSelectActivitySubcomponent extends AndroidInjector<TextSelectActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<TextSelectActivity> {
		}
	}
}

package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.desktop.NewDesktopActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_NewDesktopActivityInjector {
	private UIBindModule_NewDesktopActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface NewDesktopActivitySubcomponent extends AndroidInjector<NewDesktopActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<NewDesktopActivity> {
		}
	}
}

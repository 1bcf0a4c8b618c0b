package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.splash.SplashActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_SplashActivityInjector {
	private UIBindModule_SplashActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<SplashActivity> {
		}
	}
}

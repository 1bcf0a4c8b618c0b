package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.login.LoginActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_LoginActivityInjector {
	private UIBindModule_LoginActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<LoginActivity> {
		}
	}
}

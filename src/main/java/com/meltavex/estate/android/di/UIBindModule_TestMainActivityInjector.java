package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.base.TestMainActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_TestMainActivityInjector {
	private UIBindModule_TestMainActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface TestMainActivitySubcomponent extends AndroidInjector<TestMainActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<TestMainActivity> {
		}
	}
}

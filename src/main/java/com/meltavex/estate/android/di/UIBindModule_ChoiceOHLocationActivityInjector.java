/*
 * Declares an @ActivityScope subcomponent injecting ChoiceOHLocationActivity. It is created
 * through a nested Builder that extends AndroidInjector.Builder and binds the activity instance.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.more.fragment.ChoiceOHLocationActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_ChoiceOHLocationActivityInjector {
	/**
	 * Prevents outside instantiation; the class is used only for the subcomponent declared below.
	 */
	private UIBindModule_ChoiceOHLocationActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface ChoiceOHLocationActivitySubcomponent extends AndroidInjector<ChoiceOHLocationActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<ChoiceOHLocationActivity> {
		}
	}
}

/*
 * Holds an activity-scoped subcomponent that injects DebugConfigListActivity. Its Builder,
 * inherited from AndroidInjector.Builder, receives the activity before building.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.deprecate.debugtools.DebugConfigListActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_DebugConfigListActivityInjector {
	/**
	 * Private, so the module class cannot be created from outside; only its nested types matter.
	 */
	private UIBindModule_DebugConfigListActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface DebugConfigListActivitySubcomponent extends AndroidInjector<DebugConfigListActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<DebugConfigListActivity> {
		}
	}
}

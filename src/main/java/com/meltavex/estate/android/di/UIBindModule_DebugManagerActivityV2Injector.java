/*
 * Declares the @ActivityScope subcomponent for DebugManagerActivityV2. The AndroidInjector
 * interface supplies the inject method, and the Builder seeds the activity instance.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.debugtools.DebugManagerActivityV2;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_DebugManagerActivityV2Injector {
	/**
	 * Private constructor, so no instance of this module class is created outside it.
	 */
	private UIBindModule_DebugManagerActivityV2Injector() {
	}

	@Subcomponent
	@ActivityScope
	public interface DebugManagerActivityV2Subcomponent extends AndroidInjector<DebugManagerActivityV2> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<DebugManagerActivityV2> {
		}
	}
}

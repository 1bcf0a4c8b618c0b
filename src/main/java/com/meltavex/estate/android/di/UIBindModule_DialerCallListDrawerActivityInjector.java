/*
 * Defines an activity-scoped subcomponent that member-injects DialerCallListDrawerActivity. Its
 * Builder, extending AndroidInjector.Builder, accepts the activity and builds the subcomponent.
 * The empty parentheses on @Subcomponent() behave the same as the bare form.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.dialer.view.DialerCallListDrawerActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_DialerCallListDrawerActivityInjector {
	/**
	 * Private, keeping the module from being instantiated outside this class.
	 */
	private UIBindModule_DialerCallListDrawerActivityInjector() {
	}

	@Subcomponent()
	@ActivityScope
	public interface DialerCallListDrawerActivitySubcomponent extends AndroidInjector<DialerCallListDrawerActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<DialerCallListDrawerActivity> {
		}
	}
}

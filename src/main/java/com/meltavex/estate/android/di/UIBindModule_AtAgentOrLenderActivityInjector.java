/*
 * Provides an activity-scoped subcomponent whose AndroidInjector fills the injected fields of
 * AtAgentOrLenderActivity. Its Builder takes the activity as the seed instance.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.detail.AtAgentOrLenderActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_AtAgentOrLenderActivityInjector {
	/**
	 * Private, so the outer module has no outside instances; it only carries the nested
	 * subcomponent.
	 */
	private UIBindModule_AtAgentOrLenderActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface AtAgentOrLenderActivitySubcomponent extends AndroidInjector<AtAgentOrLenderActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<AtAgentOrLenderActivity> {
		}
	}
}

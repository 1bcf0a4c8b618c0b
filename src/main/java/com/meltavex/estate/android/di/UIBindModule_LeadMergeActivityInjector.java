package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.detail.LeadMergeActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_LeadMergeActivityInjector {
	private UIBindModule_LeadMergeActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface LeadMergeActivitySubcomponent extends AndroidInjector<LeadMergeActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<LeadMergeActivity> {
		}
	}
}

package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanListActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_SmartPlanListActivityInjector {
	private UIBindModule_SmartPlanListActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface SmartPlanListActivitySubcomponent extends AndroidInjector<SmartPlanListActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<SmartPlanListActivity> {
		}
	}
}

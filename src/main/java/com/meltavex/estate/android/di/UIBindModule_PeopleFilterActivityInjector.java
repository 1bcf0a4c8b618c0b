package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.filter.PeopleFilterActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_PeopleFilterActivityInjector {
	private UIBindModule_PeopleFilterActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface PeopleFilterActivitySubcomponent extends AndroidInjector<PeopleFilterActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<PeopleFilterActivity> {
		}
	}
}

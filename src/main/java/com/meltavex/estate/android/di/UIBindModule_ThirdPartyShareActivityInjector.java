package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.document.ThirdPartyShareActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_ThirdPartyShareActivityInjector {
	private UIBindModule_ThirdPartyShareActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface ThirdPartyShareActivitySubcomponent extends AndroidInjector<ThirdPartyShareActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<ThirdPartyShareActivity> {
		}
	}
}

package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.chat.MessageTagActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_MessageTagActivityInjector {
	private UIBindModule_MessageTagActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface MessageTagActivitySubcomponent extends AndroidInjector<MessageTagActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<MessageTagActivity> {
		}
	}
}

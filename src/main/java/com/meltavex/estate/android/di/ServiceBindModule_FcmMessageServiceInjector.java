/*
 * Declares a service-scoped subcomponent that injects members into FcmMessageService. Its nested
 * builder is what dagger.android uses to seed the service instance before building.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ServiceScope;
import com.meltavex.estate.android.fcm.FcmMessageService;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class ServiceBindModule_FcmMessageServiceInjector {
	/**
	 * Private, so code outside this class cannot instantiate it.
	 */
	private ServiceBindModule_FcmMessageServiceInjector() {
	}

	@Subcomponent
	@ServiceScope
	public interface FcmMessageServiceSubcomponent extends AndroidInjector<FcmMessageService> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<FcmMessageService> {
		}
	}
}

/*
 * Defines a @ServiceScope subcomponent for FcmTokenService. Its AndroidInjector inject method
 * fills the service's injected members, and the nested Builder receives the service instance
 * first.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ServiceScope;
import com.meltavex.estate.android.fcm.FcmTokenService;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module()
public abstract class ServiceBindModule_FcmTokenServiceInjector {
	/**
	 * Blocks construction from outside, since the class only holds nested types.
	 */
	private ServiceBindModule_FcmTokenServiceInjector() {
	}

	@Subcomponent
	@ServiceScope
	public interface FcmTokenServiceSubcomponent extends AndroidInjector<FcmTokenService> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<FcmTokenService> {

		}
	}
}

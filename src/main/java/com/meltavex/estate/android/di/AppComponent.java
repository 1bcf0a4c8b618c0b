package com.meltavex.estate.android.di;

import com.meltavex.estate.android.EstateApplication;

import dagger.Component;
import dagger.android.AndroidInjector;

import javax.inject.Singleton;

/**
 * Root singleton component that injects EstateApplication. AppModule has to be handed to the
 * builder through appModule.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent extends AndroidInjector<EstateApplication> {

  @Component.Builder
  abstract class Builder extends AndroidInjector.Builder<EstateApplication> {
    public abstract Builder appModule(AppModule module);
  }
}

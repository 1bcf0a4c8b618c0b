/*
 * Provides four singleton PreferenceHelper instances, each built over its own file name from the
 * @AppContext Context and the @Debuggable flag. Three carry a qualifier and one is unqualified.
 * Injecting plain PreferenceHelper yields the default_prefs.xml helper, while @FCMSPHelper,
 * @PropertySPHelper or @SmartPlanSPHelper selects one of the others.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.meltavex.estate.android.di.qualifier.AppContext;
import com.meltavex.estate.android.di.qualifier.Debuggable;
import com.meltavex.estate.android.di.qualifier.FCMSPHelper;
import com.meltavex.estate.android.di.qualifier.PropertySPHelper;
import com.meltavex.estate.android.di.qualifier.SmartPlanSPHelper;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
class LocalModule {

  @Provides
  @Singleton
  @FCMSPHelper
  PreferenceHelper provideFcmPreferenceHelper(@AppContext Context context,
                                              @Debuggable boolean debuggable) {
    // The qualifier is what keeps these bindings of the same type apart. Two bindings with the
    // same qualifier, or two unqualified ones, would clash in the graph.
    return new PreferenceHelper(context, "fcm_prefs.xml", debuggable);
  }

  @Provides
  @Singleton
  @PropertySPHelper
  PreferenceHelper providePropertyPreferenceHelper(@AppContext Context context,
                                                   @Debuggable boolean debuggable) {
    return new PreferenceHelper(context, "property_prefs.xml", debuggable);
  }

  @Provides
  @Singleton
  PreferenceHelper provideDefaultPreferenceHelper(@AppContext Context context,
                                                  @Debuggable boolean debuggable) {
    return new PreferenceHelper(context, "default_prefs.xml", debuggable);
  }

  @Provides
  @Singleton
  @SmartPlanSPHelper
  PreferenceHelper provideSmartPlanPreferenceHelper(@AppContext Context context,
                                                   @Debuggable boolean debuggable) {
    return new PreferenceHelper(context, "smart_plan_prefs.xml", debuggable);
  }
}

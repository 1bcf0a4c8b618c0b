/*
 * Sets up an @ActivityScope subcomponent that performs member injection for AddLogNoteActivity. It
 * is built through the nested AndroidInjector.Builder, which takes the activity instance.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.detail.AddLogNoteActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_AddLogNoteActivityInjector {
	/**
	 * Private constructor keeps the module class from being instantiated elsewhere.
	 */
	private UIBindModule_AddLogNoteActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface AddLogNoteActivitySubcomponent extends AndroidInjector<AddLogNoteActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<AddLogNoteActivity> {
		}
	}
}

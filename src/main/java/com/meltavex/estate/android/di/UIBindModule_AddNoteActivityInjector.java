/*
 * Declares the subcomponent that injects AddNoteActivity under @ActivityScope.
 * AndroidInjector.Builder seeds it with the activity before build() creates the injector.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.detail.AddNoteActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_AddNoteActivityInjector {
	/**
	 * Only the nested declarations are used; the class itself is not constructed from outside.
	 */
	private UIBindModule_AddNoteActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface AddNoteActivitySubcomponent extends AndroidInjector<AddNoteActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<AddNoteActivity> {
		}
	}
}

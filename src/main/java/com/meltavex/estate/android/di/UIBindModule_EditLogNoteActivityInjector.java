package com.meltavex.estate.android.di;

import com.meltavex.estate.android.di.scope.ActivityScope;
import com.meltavex.estate.android.people.lead.detail.EditLogNoteActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class UIBindModule_EditLogNoteActivityInjector {
	private UIBindModule_EditLogNoteActivityInjector() {
	}

	@Subcomponent
	@ActivityScope
	public interface EditLogNoteActivitySubcomponent extends AndroidInjector<EditLogNoteActivity> {

		@Subcomponent.Builder
		abstract class Builder extends AndroidInjector.Builder<EditLogNoteActivity> {
		}
	}
}

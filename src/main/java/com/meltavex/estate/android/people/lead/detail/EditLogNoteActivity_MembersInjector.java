/*
 * Dagger members injector for the note editor; injectMembers does nothing, so no fields are
 * injected.
 */
package com.meltavex.estate.android.people.lead.detail;

import dagger.MembersInjector;

public final class EditLogNoteActivity_MembersInjector implements MembersInjector<EditLogNoteActivity> {
  @Override
  public void injectMembers(EditLogNoteActivity instance) {}
}

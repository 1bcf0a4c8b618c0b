/*
 * Dagger members injector for AddLogNoteActivity. It injects nothing, because injectMembers has an
 * empty body.
 */
package com.meltavex.estate.android.people.lead.detail;

import dagger.MembersInjector;

public final class AddLogNoteActivity_MembersInjector implements MembersInjector<AddLogNoteActivity> {
  @Override
  public void injectMembers(AddLogNoteActivity instance) {}

}

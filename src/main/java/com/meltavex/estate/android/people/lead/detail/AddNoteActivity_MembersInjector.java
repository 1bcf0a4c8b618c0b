package com.meltavex.estate.android.people.lead.detail;

import dagger.MembersInjector;

/**
 * This class declares no members, so nothing is injected into AddNoteActivity through it.
 */
public final class AddNoteActivity_MembersInjector implements MembersInjector<AddNoteActivity> {
  @Override
  public void injectMembers(AddNoteActivity instance) {}

}

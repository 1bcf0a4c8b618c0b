/*
 * Meets the MembersInjector contract for TextTemplateEditActivity. It has no injected fields, so
 * injectMembers does nothing.
 */
package com.meltavex.estate.android.text;

import dagger.MembersInjector;

public final class TextTemplateEditActivity_MembersInjector implements MembersInjector<TextTemplateEditActivity> {
  public TextTemplateEditActivity_MembersInjector() {
  }

  @Override
  public void injectMembers(TextTemplateEditActivity instance) {
  }
}

package com.meltavex.estate.android.email;

import dagger.MembersInjector;

public final class EmailTemplateActivity_MembersInjector implements MembersInjector<EmailTemplateActivity> {
}

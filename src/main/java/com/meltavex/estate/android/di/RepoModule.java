/*
 * Declares an empty abstract Dagger module with no members, so it contributes no bindings.
 */
package com.meltavex.estate.android.di;

import dagger.Module;

@Module
abstract class RepoModule {
}

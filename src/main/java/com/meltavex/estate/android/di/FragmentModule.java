/*
 * Empty Dagger module that declares no bindings of its own.
 */
package com.meltavex.estate.android.di;

@dagger.Module
abstract class FragmentModule {
}

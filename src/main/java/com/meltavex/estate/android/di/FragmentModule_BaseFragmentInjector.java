/*
 * Dagger module that is never instantiated, since its constructor is private. It declares a
 * FragmentScope subcomponent whose builder creates an AndroidInjector for TestMainFragment.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.base.TestMainFragment;
import com.meltavex.estate.android.di.scope.FragmentScope;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module
public abstract class FragmentModule_BaseFragmentInjector {
    private FragmentModule_BaseFragmentInjector() {
    }

    @FragmentScope
    @Subcomponent
    public interface TestMainFragmentSubcomponent extends AndroidInjector<TestMainFragment> {

        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<TestMainFragment> {

        }
    }
}

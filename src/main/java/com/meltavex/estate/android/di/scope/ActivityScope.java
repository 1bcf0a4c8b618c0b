/*
 * Declares a documented javax.inject scope annotation, retained at runtime so reflection can see
 * it.
 */
package com.meltavex.estate.android.di.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}

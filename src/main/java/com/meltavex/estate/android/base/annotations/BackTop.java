/*
 * Runtime-visible annotation for types that carries one required string named method, readable by
 * reflection on the annotated class.
 */
package com.meltavex.estate.android.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BackTop {
	String method();
}

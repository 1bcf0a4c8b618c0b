/*
 * Runtime-visible annotation for types that holds an int array, name, and a string array, onClick;
 * neither one has a default.
 */
package com.meltavex.estate.android.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FlipperHeadMenu {
	int[] name();
	String[] onClick();
}

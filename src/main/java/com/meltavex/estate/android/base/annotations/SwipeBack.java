/*
 * Runtime-retained, documented annotation for types that holds one boolean, read by reflection on
 * the annotated class.
 */
package com.meltavex.estate.android.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置“在Activity上滑动返回是否启用”
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SwipeBack {
	/**
	 * Writing the annotation with no argument gives false, the same as the default.
	 */
	boolean value() default false;
}

/*
 * Declares an empty marker annotation whose retention keeps it in source only.
 */
package com.meltavex.estate.android.me;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BusinessTypeEnum {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BusinessType {

    }

}

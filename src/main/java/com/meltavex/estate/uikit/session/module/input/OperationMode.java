/*
 * Value holding an icon drawable and an integer action code; Lombok generates accessors and the
 * all-arguments constructor.
 */
package com.meltavex.estate.uikit.session.module.input;

import android.graphics.drawable.Drawable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class OperationMode {
    private Drawable drawable;
    private int action;
}

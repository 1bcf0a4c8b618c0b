/*
 * Holds an item with a checked flag; Lombok generates getters, equality and toString.
 */
package com.meltavex.estate.android.utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class CheckableItem<T> {
    private T item;
    private boolean checked;
}

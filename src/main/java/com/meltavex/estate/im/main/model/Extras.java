/*
 * Declares an empty public interface with no methods.
 */
package com.meltavex.estate.im.main.model;

public interface Extras {
}

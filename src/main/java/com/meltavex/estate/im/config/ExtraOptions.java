/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavex.estate.im.config;

public class ExtraOptions {
}

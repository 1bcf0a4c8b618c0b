/*
 * An empty final class with no members.
 */
package com.meltavex.estate.utils;

public final class RegexConstants {
}

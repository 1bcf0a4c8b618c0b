/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavex.estate.deprecate.publisher.photo;

public class UploadImageUtil {
}

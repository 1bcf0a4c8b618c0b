/*
 * Holds at most one non-null value. Every empty result is the single EMPTY instance, cast to the
 * caller's type in empty(). get throws NoSuchElementException when the value is absent, while
 * ifPresent just skips the action.
 */
package com.meltavex.estate.utils;

import androidx.annotation.Nullable;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>();
    private final T value;

    private Optional() {
        this.value = null;
    }

    public static<T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T t) {
        return new Optional<>(t);
    }


    public static <T> Optional<T> ofNullable(@Nullable T t) {
        return t == null ? empty() : of(t);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }


    public void ifPresent(Action<T> action) {

        if (value != null) {
            action.apply(value);
        }
    }

    public boolean isPresent() {
        return this.value != null;
    }

    /**
     * requireNonNull makes of throw NullPointerException on null, whereas ofNullable checks first
     * and returns the shared empty instance.
     */
    private Optional(T value) {
        this.value = Objects.requireNonNull(value);
    }

    public interface Action<T> {
        void apply(T t);
    }
}

/*
 * Pairs a value with an error; the constructor accepts any combination of nulls.
 */
package com.zalderia.helpers;

public class Result<T> {
    public final T value;
    public final Exception error;

    public Result(T value, Exception error) {
        this.value = value;
        this.error = error;
    }
}

// Stand-in for the host's plug-in licence API: a value that may be absent.
package com.atlassian.upm.api.util;

public final class Option<T> {

    private static final Option<?> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public T getOrElse(T other) {
        return value != null ? value : other;
    }
}

/*
 * Declares helpers for asynchronous code: blocking on a CompletableFuture for its value,
 * optionally bounded by a timeout; unwrapping a throwable; and wrapping functions and consumers so
 * they run with a Context. Each wrapper has one overload that takes an explicit Context and one
 * that takes only the function or consumer.
 */
package com.obvoto.microapp.platform.common.async;

import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.model.Connect;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

public interface AsyncUtils {

    <T> T runSynchronously(final CompletableFuture<T> future);

    <T> T runSynchronously(final CompletableFuture<T> future, long timeout, TimeUnit timeUnit);

    Throwable unwrap(Throwable t);

    <T, U> Function<T, U> withContext(final Context<? extends Connect> context, final Function<? super T, ? extends U> function);

    <T, U> Function<T, U> withContext(final Function<? super T, ? extends U> function);

    <T> Consumer<? super T> acceptWithContext(final Context<? extends Connect> context, final Consumer<? super T> throwingConsumer);

    <T> Consumer<? super T> acceptWithContext(final Consumer<? super T> throwingConsumer);
}

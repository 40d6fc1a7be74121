/*
 * Bridges CompletableFuture code and blocking callers, and carries the request Context across
 * threads. The runSynchronously methods wait and pass failures through rethrow, which uses unwrap
 * to reach the real cause. withContext and acceptWithContext wrap a function so it runs with a
 * chosen Context set on whatever thread executes it. The one-argument forms capture the caller's
 * Context at wrap time. contextHolder is the only shared state.
 */
package com.obvoto.microapp.platform.common.async;

import com.obvoto.atlassian.confluence.common.exception.TimeoutException;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.model.Connect;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Blocking waits rethrow the failure of the future itself, so a JiraClientException (or any other
 * unchecked exception) reaches the caller and its exception mapper unwrapped. The context wrappers
 * run the function with the given request Context set on the running thread, then put back what
 * that thread held before.
 */
@Named("asyncUtils")
@Singleton
public class AsyncUtilsImpl implements AsyncUtils {

    private final ContextHolder contextHolder;

    @Inject
    public AsyncUtilsImpl(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public <T> T runSynchronously(final CompletableFuture<T> future) {
        try {
            // join reports failures as CompletionException, which rethrow unwraps. A cancelled
            // future throws CancellationException, which passes through unchanged.
            return future.join();
        } catch (CompletionException e) {
            throw rethrow(e);
        }
    }

    /**
     * A future still running after the timeout fails with TimeoutException (HTTP 504).
     */
    @Override
    public <T> T runSynchronously(final CompletableFuture<T> future, long timeout, TimeUnit timeUnit) {
        try {
            return future.get(timeout, timeUnit);
        } catch (ExecutionException e) {
            throw rethrow(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException("Timed out waiting for the result", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new CompletionException(e);
        }
    }

    /**
     * Strips CompletionException and ExecutionException wrappers down to the failure they carry.
     */
    @Override
    public Throwable unwrap(Throwable t) {
        Throwable result = t;
        // Stops at a wrapper with no cause and returns that wrapper. For example,
        // CompletionException(ExecutionException(IllegalStateException)) gives the
        // IllegalStateException.
        while ((result instanceof CompletionException || result instanceof ExecutionException) && result.getCause() != null) {
            result = result.getCause();
        }
        return result;
    }

    @Override
    public <T, U> Function<T, U> withContext(final Context<? extends Connect> context, final Function<? super T, ? extends U> function) {
        return value -> {
            // Read when the function runs, on the executing thread, not when it is wrapped. The
            // finally block puts it back even if the function throws.
            final Context<? extends Connect> previous = contextHolder.getContext();
            contextHolder.setContext(context);
            try {
                return function.apply(value);
            } finally {
                restore(previous);
            }
        };
    }

    /**
     * Captures the Context of the calling thread now, for a function that may run on another one.
     */
    @Override
    public <T, U> Function<T, U> withContext(final Function<? super T, ? extends U> function) {
        // Must be called on the thread that holds the Context, for example before handing the
        // function to thenApply, not inside it.
        return withContext(contextHolder.getContext(), function);
    }

    @Override
    public <T> Consumer<? super T> acceptWithContext(final Context<? extends Connect> context, final Consumer<? super T> throwingConsumer) {
        // The consumer is adapted into a function returning null, so it reuses the same
        // set-and-restore logic.
        final Function<T, Void> function = withContext(context, value -> {
            throwingConsumer.accept(value);
            return null;
        });
        return function::apply;
    }

    @Override
    public <T> Consumer<? super T> acceptWithContext(final Consumer<? super T> throwingConsumer) {
        return acceptWithContext(contextHolder.getContext(), throwingConsumer);
    }

    private void restore(Context<? extends Connect> previous) {
        // Clears rather than keeping the borrowed Context, so a pooled thread that had none is
        // left with none.
        if (previous == null) {
            contextHolder.clearContext();
        } else {
            contextHolder.setContext(previous);
        }
    }

    /**
     * Returns instead of throwing so callers can write "throw rethrow(e)" and the compiler sees
     * the path end. Errors are thrown directly, and checked causes are wrapped in a new
     * CompletionException.
     */
    private RuntimeException rethrow(Throwable t) {
        Throwable cause = unwrap(t);
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new CompletionException(cause);
    }
}

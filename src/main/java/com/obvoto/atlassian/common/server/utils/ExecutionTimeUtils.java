package com.obvoto.atlassian.common.server.utils;

import com.obvoto.microapp.platform.common.context.ContextHolder;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Singleton
public class ExecutionTimeUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionTimeUtils.class);

    @Inject
    private volatile ContextHolder contextHolder;

    /**
     * Measures the execution time of a block of code and returns its result.
     *
     * @param taskName     the name of the task being measured (used in logging)
     * @param task         the code block to execute and measure
     * @param <T>          the return type of the task
     * @param <E> the exception type that may be thrown by the task
     * @return the result of the task
     * @throws E rethrows the exception thrown by the task
     */
    public <T, E extends Exception> T measureExecutionTime(String taskName, ThrowingSupplier<T, E> task) throws E {
        // With debug logging off the task runs untimed and contextHolder is never read, so this
        // path works even when no request context is set up.
        if (!LOGGER.isDebugEnabled()) {
            return task.get();
        }
        // Wall-clock milliseconds, so a system clock change during the task also shows up in the
        // logged duration.
        long startTime = System.currentTimeMillis();
        // If the task throws, the exception propagates unchanged and nothing is logged.
        T result = task.get();
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        LOGGER.debug(String.format("%s executed in %d millis for request[%s].", taskName, duration, contextHolder.getContext().getRequestId()));
        return result;
    }

    /**
     * Measures the execution time of a block of code that does not return a value.
     *
     * @param taskName the name of the task being measured (used in logging)
     * @param task     the code block to execute and measure
     * @param <E> the exception type that may be thrown by the task
     * @throws E rethrows the exception thrown by the task
     */
    public <E extends Exception> void measureExecutionTime(String taskName, ThrowingRunnable<E> task) throws E {
        if (!LOGGER.isDebugEnabled()) {
            task.run();
            return;
        }
        long startTime = System.currentTimeMillis();
        task.run();
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        LOGGER.debug(String.format("%s executed in %d millis for request[%s].", taskName, duration, contextHolder.getContext().getRequestId()));
    }

    /**
     * Lets a lambda throw a checked exception E, which measureExecutionTime rethrows as is. E is
     * inferred from the lambda, so callers declare only what their task throws.
     */
    @FunctionalInterface
    public interface ThrowingSupplier<T, E extends Exception> {
        T get() throws E;
    }

    @FunctionalInterface
    public interface ThrowingRunnable<E extends Exception> {
        void run() throws E;
    }
}

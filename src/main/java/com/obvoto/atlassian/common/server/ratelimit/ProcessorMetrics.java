package com.obvoto.atlassian.common.server.ratelimit;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Reads CPU figures through vendor OperatingSystemMXBean extensions by reflection, so neither
 * vendor class is needed at compile time. Any figure that cannot be read comes back as NaN.
 */
@Named
@Singleton
public class ProcessorMetrics {

	/**
	 * Tried in this order, and the first class that loads is the only one used.
	 */
	private static final List<String> OPERATING_SYSTEM_BEAN_CLASS_NAMES = Arrays.asList(
		"com.ibm.lang.management.OperatingSystemMXBean",
		"com.sun.management.OperatingSystemMXBean"
	);

	private final OperatingSystemMXBean operatingSystemBean = ManagementFactory
		.getOperatingSystemMXBean();
	private final Class<?> operatingSystemBeanClass = getFirstClassFound(OPERATING_SYSTEM_BEAN_CLASS_NAMES);
	private final Method systemCpuUsage;
	private final Method processCpuUsage;

	public ProcessorMetrics() {
		Method getCpuLoad = detectMethod("getCpuLoad");
		// Prefers getCpuLoad and falls back to getSystemCpuLoad when the interface lacks it.
		systemCpuUsage = getCpuLoad != null ? getCpuLoad : detectMethod("getSystemCpuLoad");
		processCpuUsage = detectMethod("getProcessCpuLoad");
	}

	/**
	 * Returns the process CPU load, not the system load.
	 */
	public double getCpuLoad() {
		return invoke(processCpuUsage);
	}

	public double getSystemCpuUsage() {
		return invoke(systemCpuUsage);
	}

	public double getSystemLoadAverage() {
		// The standard interface returns a negative value when no load average is available.
		return operatingSystemBean.getSystemLoadAverage();
	}

	private double invoke(final Method method) {

		try {
			return method != null ? (Double) method.invoke(operatingSystemBean) : Double.NaN;
		} catch (final IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
			return Double.NaN;
		}
	}

	/**
	 * Return a {@link Method} of the operating system bean class with the {@code jvmMethod} name, or null if not found or if the class is not found.
	 *
	 * @param jvmMethod the name of the method to return
	 * @return the method with the specified {@code jvmMethod} name
	 */
	private Method detectMethod(final String jvmMethod) {

		Objects.requireNonNull(jvmMethod);

		if (operatingSystemBeanClass == null) {
			return null;
		}

		try {
			// ensure the Bean we have is actually an instance of the interface
			operatingSystemBeanClass.cast(operatingSystemBean);
			// getDeclaredMethod sees only methods declared on that interface itself, not inherited
			// ones.
			return operatingSystemBeanClass.getDeclaredMethod(jvmMethod);
		} catch (final NoSuchMethodException | SecurityException | ClassCastException e) {
			return null;
		}
	}

	/**
	 * Return the first {@link Class} in {@code classNames} that is found.
	 *
	 * @param classNames the names of the classes to find
	 * @return the first {@link Class} found
	 */
	private Class<?> getFirstClassFound(final List<String> classNames) {

		for (final String className : classNames) {
			try {
				return Class.forName(className);
			} catch (final ClassNotFoundException e) {
				// not this class, keep going
			}
		}

		// nothing found
		return null;
	}

}

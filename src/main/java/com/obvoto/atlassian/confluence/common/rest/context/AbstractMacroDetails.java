/*
 * Builds a typed parameter object from a macro's stored parameters. Each key that matches a field
 * of the target class has its value LZ-string decompressed, converted according to the field's
 * type, and then written through a Spring bean property accessor. Subclasses supply readValue,
 * which parses the JSON for every type other than String, enum and undecompressable boolean. The
 * macro's "id" parameter is read once, at construction.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

import com.obvoto.atlassian.confluence.common.utils.LZString;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.PropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.ReflectionUtils;

public abstract class AbstractMacroDetails implements MacroDetails {

	private final MacroParameters macroParameters;
	private final String paramsId;
	
	public AbstractMacroDetails(MacroParameters macroParameters) {
		this.macroParameters = macroParameters;
		paramsId = macroParameters.getValue("id");
	}

	protected abstract Object readValue(Field field, String jsonString) throws IOException;

	@Override
	public <T> T getMacroParams(Class<T> type) {
		try {
			// The target type needs an accessible no-argument constructor; any reflection failure
			// here makes the method return null rather than throw.
			T paramObject = type.getDeclaredConstructor().newInstance();
			PropertyAccessor paramObjectAccessor = PropertyAccessorFactory.forBeanPropertyAccess(paramObject);
			
			macroParameters.getKeys().stream().forEach(key -> {
				// Errors are caught per key, so an IllegalArgumentException or IOException leaves
				// just that property at its default while the other keys still apply.
				try {
					// Skip parameters that have no matching field
					Field field = ReflectionUtils.findField(type, key);
					if(field != null) {
						String rawValue = macroParameters.getValue(key);
						if(rawValue != null) {
							String jsonString = LZString.decompressFromEncodedURIComponent(rawValue);

							Object value = null;
							Class<?> rawClass = field.getType();
							if(rawClass == String.class) {
								value = jsonString;
							}
							else if(Enum.class.isAssignableFrom(field.getType())) {
								// A null here would make Enum.valueOf throw, so the default is
								// kept; an unknown constant name throws IllegalArgumentException,
								// caught below, with the same result.
								if(jsonString == null) {
									// Leave default value
									return;
								}
								value = Enum.valueOf((Class<Enum>) field.getType(), jsonString);
							}
							else {
								// Boolean values that do not decompress are read from the raw value
								if ((rawClass == Boolean.class || rawClass == Boolean.TYPE) && jsonString == null) {
									value = Boolean.valueOf(rawValue);
								}
								else {
									value = readValue(field, jsonString);
								}
							}

							paramObjectAccessor.setPropertyValue(key, value);
						}
					}
				}
				catch (IllegalArgumentException | IOException e) {
					// Leave default value
				}
			});
			
			return paramObject;
		}
		catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			return null;
		}
	}

	@Override
	public String getParamsId() {
		return paramsId;
	}
}

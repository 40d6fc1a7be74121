/*
 * Turns loosely typed values into Numbers and does arithmetic on them with type promotion. Add,
 * subtract and multiply use the widest boxed type of Double, Float and Long, and otherwise fall
 * back to int. Divide always returns a double. nonZeroDivide uses isZero to return null instead of
 * dividing by zero.
 */
package com.obvoto.atlassian.confluence.common.utils;

public final class NumberUtils {

  private NumberUtils() {
  }

  public static Number getNumber(Object value) {
    if (value instanceof String) {
      String numericString = (String) value;
      try {
        // A dot selects double parsing, so "2.0" becomes a Double and "2" a Long. A string without
        // a dot such as "1e3" fails Long parsing and yields null.
        if (numericString.contains(".")) {
          return Double.parseDouble(numericString);
        }
        return Long.parseLong(numericString);
      } catch (NumberFormatException exception) {
        return null;
      }
    }
    if (value instanceof Number) {
      return (Number) value;
    }
    return null;
  }

  public static Number add(Number num1, Number num2) {
    // Promotion runs Double, then Float, then Long, else int. Integer 3 plus Long 4 gives Long 7,
    // and Integer 2 plus Float 0.5 gives Float 2.5. Any other Number type is reduced through
    // intValue, dropping any fraction.
    if (num1 instanceof Double || num2 instanceof Double) {
      return num1.doubleValue() + num2.doubleValue();
    }
    if (num1 instanceof Float || num2 instanceof Float) {
      return num1.floatValue() + num2.floatValue();
    }
    if (num1 instanceof Long || num2 instanceof Long) {
      return num1.longValue() + num2.longValue();
    }
    // Two int-sized operands add as int, so a sum beyond int range wraps around.
    return num1.intValue() + num2.intValue();
  }

  public static Number subtract(Number num1, Number num2) {
    if (num1 instanceof Double || num2 instanceof Double) {
      return num1.doubleValue() - num2.doubleValue();
    }
    if (num1 instanceof Float || num2 instanceof Float) {
      return num1.floatValue() - num2.floatValue();
    }
    if (num1 instanceof Long || num2 instanceof Long) {
      return num1.longValue() - num2.longValue();
    }
    return num1.intValue() - num2.intValue();
  }

  public static Number multiply(Number num1, Number num2) {
    if (num1 instanceof Double || num2 instanceof Double) {
      return num1.doubleValue() * num2.doubleValue();
    }
    if (num1 instanceof Float || num2 instanceof Float) {
      return num1.floatValue() * num2.floatValue();
    }
    if (num1 instanceof Long || num2 instanceof Long) {
      return num1.longValue() * num2.longValue();
    }
    return num1.intValue() * num2.intValue();
  }

  public static Number nonZeroDivide(Number num1, Number num2) {
    // Null marks a zero divisor. Without this check, double division would give Infinity or NaN,
    // for example 1 / 0.0 is Infinity.
    return isZero(num2) ? null : divide(num1, num2);
  }

  public static Number divide(Number num1, Number num2) {
    return num1.doubleValue() / num2.doubleValue();
  }

  public static boolean isZero(Number number) {
    if (number instanceof Double) {
      // A negative zero (-0.0) compares equal to 0 here, so it also counts as zero.
      return Double.valueOf((Double) number) == 0;
    }
    if (number instanceof Float) {
      return Float.valueOf((Float) number) == 0;
    }
    if (number instanceof Long) {
      return Long.valueOf((Long) number) == 0;
    }
    // Every other type is cast to Integer, so a Short throws ClassCastException and null throws
    // NullPointerException when unboxed.
    return Integer.valueOf((Integer) number) == 0;
  }
}

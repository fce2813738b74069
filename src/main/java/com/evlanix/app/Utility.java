/*
 * Reflective call used by TaskManager. callObjectMethod walks up from the target's class to find
 * the first declared method whose name and number of parameters match and whose parameters accept
 * each argument under invoke's boxing and widening rules. It then invokes that method and unwraps
 * any exception it throws.
 */
package com.evlanix.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Utility {

	private Utility() {
	}

	/**
	 * Calls target's method name with args (null for none): a static method when target is a
	 * Class. Throws what the method throws, or NoSuchMethodException when no method fits.
	 */
	public static Object callObjectMethod(Object target, String name, Object... args) throws Throwable {
		// A null array means no arguments, so only methods without parameters can match.
		if (args == null) {
			args = new Object[0];
		}
		boolean isStatic = target instanceof Class;
		Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
		Method m = findMethod(cls, name, args);
		if (m == null) {
			throw new NoSuchMethodException(cls.getName() + "." + name + " for " + args.length + " arguments");
		}
		try {
			return m.invoke(isStatic ? null : target, args);
		} catch (InvocationTargetException e) {
			// Rethrows the method's own exception instead of the reflection wrapper, so callers
			// see, for example, an IOException directly.
			throw e.getCause();
		}
	}

	private static Method findMethod(Class<?> cls, String name, Object[] args) {
		// Searches the class first, then each superclass, private methods included; the first fit
		// wins, in the order getDeclaredMethods returns them.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (!m.getName().equals(name) || types.length != args.length) {
					continue;
				}
				boolean fits = true;
				for (int i = 0; i < types.length && fits; i++) {
					fits = isCompatible(types[i], args[i]);
				}
				if (fits) {
					// Needed so non-public methods can be called; it is set on every lookup
					// because nothing is cached.
					m.setAccessible(true);
					return m;
				}
			}
		}
		return null;
	}

	// For each primitive type, the wrappers Method.invoke unboxes and widens to it.
	private static final Class<?>[][] WIDENING = {
			{ boolean.class, Boolean.class },
			{ char.class, Character.class },
			{ byte.class, Byte.class },
			{ short.class, Short.class, Byte.class },
			{ int.class, Integer.class, Short.class, Byte.class, Character.class },
			{ long.class, Long.class, Integer.class, Short.class, Byte.class, Character.class },
			{ float.class, Float.class, Long.class, Integer.class, Short.class, Byte.class, Character.class },
			{ double.class, Double.class, Float.class, Long.class, Integer.class, Short.class, Byte.class,
					Character.class } };

	private static boolean isCompatible(Class<?> type, Object arg) {
		if (arg == null) {
			// null fits any reference parameter but no primitive one, since invoke could not unbox
			// it.
			return !type.isPrimitive();
		}
		if (!type.isPrimitive()) {
			return type.isInstance(arg);
		}
		// Example: an Integer argument fits a long parameter through the long row, but a Long does
		// not fit an int parameter because the int row lacks Long.
		for (Class<?>[] row : WIDENING) {
			if (row[0] == type) {
				for (int i = 1; i < row.length; i++) {
					if (row[i] == arg.getClass()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

/* Stand-in for MobTools' com.mob.tools.utils.ReflectHelper: reads an instance field by name (an array's "length" too). */
package com.mob.tools.utils;

import java.lang.reflect.Field;

public class ReflectHelper {

	public static Object getInstanceField(Object receiver, String name) throws Throwable {
		if (receiver.getClass().isArray() && "length".equals(name)) {
			return java.lang.reflect.Array.getLength(receiver);
		}
		for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(receiver);
			} catch (NoSuchFieldException ignore) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}

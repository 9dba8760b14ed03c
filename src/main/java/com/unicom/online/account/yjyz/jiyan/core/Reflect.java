/*
 * Reflection helpers that load classes, create instances through public constructors and call
 * static or instance methods by name. loadClass keeps results in a size-capped static map keyed by
 * class name. invokeMethod keeps results in one keyed by class, method name and argument count.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public final class Reflect {


	/**
	 * Failures from Class.forName propagate, and nothing is cached for that name.
	 */
	public static Class loadClass(String className) throws ClassNotFoundException {
		Class clazz = (Class)classCache.get(className);
		if(clazz == null) {
			clazz = Class.forName(className);
			classCache.put(className, clazz);
		}
		return clazz;
	}

	/**
	 * getConstructor matches only public constructors; on any failure the stack trace is printed
	 * and null is returned.
	 */
	public static Object createInstance(String className, Class[] paramTypes, Object[] initargs) {
		Object result = null;
		
		try {
			Class clazz = Reflect.loadClass(className);
			Constructor constructor = clazz.getConstructor(paramTypes);
			constructor.setAccessible(true);
			result = constructor.newInstance(initargs);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		return result;
	}

	public static Object invokeStatic(String className, String methodName, Object... params)
			throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethod(className, null, methodName, params);
	}

	public static Object invoke(Object receiver, String methodName, Object... params)
			throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethod(null, receiver, methodName, params);
	}

	// looks the method up through the class hierarchy and caches it by class, name and argument count
	private static Object invokeMethod(String className, Object receiver, String methodName, Object... params)
			throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Object result;
		String key;
		Class clazz;
		Class[] paramTypes;
		Method method;

		// A null receiver means a static call on the named class; otherwise the search starts at
		// the receiver's runtime class.
		if (receiver == null)
			clazz = Reflect.loadClass(className);
		else
			clazz = receiver.getClass();

		// For example, calling length() on a String gives the key "java.lang.String#length#0".
		// Overloads with the same argument count share one key, so the first one cached is reused.
		key = clazz.getName() + "#" + methodName + "#" + params.length;
		method = (Method) methodCache.get(key);
		paramTypes = paramTypes(params);
		if (method != null) {
			method.setAccessible(true);
			if (method.getReturnType() == Void.TYPE) {
				method.invoke(receiver, params);
				result = null;
			} else {
				result = method.invoke(receiver, params);
			}
		} else {
			// Each superclass is tried in turn, so private methods of ancestors are found too;
			// only a class without the method falls through to the next class.
			for (; clazz != null; clazz = clazz.getSuperclass()) {
				try {
					// getDeclaredMethod needs declared parameter types equal to the arguments'
					// runtime classes, so an Integer argument matches an Integer parameter but not
					// int or Number.
					method = clazz.getDeclaredMethod(methodName, paramTypes);
					methodCache.put(key, method);
					method.setAccessible(true);
					if (method.getReturnType() == Void.TYPE) {
						method.invoke(receiver, params);
						result = null;
					} else {
						result = method.invoke(receiver, params);
					}
					return result;
				} catch (NoSuchMethodException t) {
				}
			}

			// Reached only when no class in the chain declares a matching method.
			throw new NoSuchMethodException((receiver != null ? receiver.getClass() : className) + "." + methodName);
		}
		return result;
	}

	/**
	 * A null argument leaves a null entry in the type array.
	 */
	private static Class[] paramTypes(Object[] params) {
		Class[] paramTypes = new Class[params.length];
		for (int i = 0; i < paramTypes.length; i++)
			paramTypes[i] = params[i] != null ? params[i].getClass() : null;

		return paramTypes;
	}

	private static LinkedHashMap classCache = new ClassCache();
	private static LinkedHashMap methodCache = new MethodCache();
	private static LinkedHashMap constructorCache = new ConstructorCache();

}

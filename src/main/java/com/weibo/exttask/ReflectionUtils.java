/*
 * Calls methods and constructors by name through reflection, taking the parameter types either
 * from the arguments or from an explicit list.
 */
package com.weibo.exttask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
	public Object invokeMethod(Object target, String name, Object[] args) throws IllegalAccessException, 
	    NoSuchMethodException, InvocationTargetException {
	    Class<?> clazz=target.getClass();
	    // Parameter types come from each argument's runtime class, so getMethod needs an exact
	    // match: an Integer argument won't find an int or Number parameter, and a null element
	    // throws NullPointerException.
	    Class<?>[] clsArg=new Class[args.length];
		for (int i = 0, size = args.length; i < size; i++) {
			clsArg[i]=args[i].getClass();
		}
	    
	    // getMethod finds only public methods, including inherited ones.
	    Method m=clazz.getMethod(name, clsArg);
	    return m.invoke(target, args);
	}
	
    public Object newInstance(String name, Object[] args) throws ClassNotFoundException, IllegalAccessException, 
        InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz=Class.forName(name);
        Class<?>[] clsArg=new Class[args.length];
        for (int i = 0, size = args.length; i < size; i++) {
            clsArg[i]=args[i].getClass();
        }
        // getConstructor sees only public constructors and uses the same exact type matching as
        // invokeMethod.
        Constructor<?> cons=clazz.getConstructor(clsArg);
        cons.setAccessible(true);
        return cons.newInstance(args);
    }
	
	@SuppressWarnings({"rawtypes","unchecked"})
    public Object invokeMethod(Object target, String name,Class[] types, Object[] args) throws IllegalAccessException, 
	    NoSuchMethodException, InvocationTargetException {
        Class clazz = target.getClass();
        // Explicit types allow primitive parameters such as int.class, which the runtime classes
        // of boxed arguments can't express.
        Method m=clazz.getMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}

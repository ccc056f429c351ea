/*
 * Runs a method named by a string on a target object in a new thread, optionally passing one
 * argument. initWithThreadSelector resolves the Method by reflection and run invokes it. If
 * resolution fails, the error is logged, mMethod stays null and run does nothing.
 */
package com.dy.android.CoreTypes;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class NSThread extends Thread {
	
    private Object mTarget;
    private Object mUserData;
    private Method mMethod;
    
    public static void detachNewThreadSelector(String method, Object target, Object argument) {
        NSThread newThread = new NSThread();
        newThread.initWithThreadSelector(method, target, argument);
        newThread.start();
    }
    
    public void initWithThreadSelector(String method, Object target, Object argument) {
        mTarget = target;
        mUserData = argument;
        try {
            if (mUserData != null) {
            	mMethod = findMethod(target.getClass(), method, mUserData);
            } else {
            	mMethod = target.getClass().getMethod(method);
            };
        } catch (Exception e) {
        	Log.e("NSThread","NSThread initWithThreadSelector(): ", e);
        }
    }    
    
    /**
     * Tries an exact match on the argument's runtime class first. Failing that, it takes the first
     * public one-parameter method of that name whose type accepts the argument, so an Integer
     * argument can reach a method declared with long.
     */
    private static Method findMethod(Class<?> cls, String name, Object arg) throws NoSuchMethodException {
        try {
            return cls.getMethod(name, arg.getClass());
        } catch (NoSuchMethodException e) {
            for (Method m : cls.getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals(name) && params.length == 1 && accepts(params[0], arg)) {
                    return m;
                }
            }
            throw e;
        }
    }
    
    private static boolean accepts(Class<?> type, Object arg) {
        if (!type.isPrimitive()) {
            return type.isInstance(arg);
        }
        try {
            // Storing into a one-element primitive array tests unboxing and widening: an Integer
            // fits long, but a Double does not fit int.
            Array.set(Array.newInstance(type, 1), 0, arg);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * Exceptions, including ones thrown by the invoked method itself, are logged and not
     * propagated.
     */
    public void run() {
    	if (mMethod != null) {
            try {
            	if (mUserData == null) {
            		mMethod.invoke(mTarget);
                } else {
                	mMethod.invoke(mTarget, mUserData);
                }
            } catch (Exception e) {
            	Log.e("NSThread","NSThread.run(): ", e);
            }
        }
    }
}

/*
 * Gives objects a manual retain count and reflective factory helpers modeled on alloc and retain.
 * The counter starts at one in the constructor, retain and release move it up and down, and
 * reaching zero runs no extra code.
 */
package com.dy.android.CoreTypes;

import android.util.Log;

public class NSObject {

	private int retainCount;
	
	public static Class<? extends Object> self() {
		try {
			// Reads the class name from the fourth frame of the current stack trace, so the result
			// depends on how deep the call sits and on which frames the runtime reports.
			return Class.forName(Thread.currentThread().getStackTrace()[3].getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot find class: " + Thread.currentThread().getStackTrace()[3].getClassName());
		}
	}
	
	public static <T> T alloc() {
		Class<? extends Object>	classType;
		try {
			classType = Class.forName(Thread.currentThread().getStackTrace()[3].getClassName());
			T t = (T) classType.newInstance();
			return t;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot find class: " + Thread.currentThread().getStackTrace()[3].getClassName());
		} catch (InstantiationException e) {
			Log.e("NSObject", "cannot allocate object ", e);
			throw new IllegalStateException("cannot allocate object", e);
		} catch (IllegalAccessException e) {
			Log.e("NSObject", "cannot allocate object ", e);
			throw new IllegalStateException("cannot allocate object", e);
		}
	}
	
	public static <T> T alloc(Class<T> classType) {
		try {
			// Needs an accessible no-argument constructor. Reflection failures are logged and
			// rethrown as IllegalStateException.
			T t = classType.newInstance();
			return t;
		} catch (IllegalAccessException e) {
			Log.e("NSObject", "cannot allocate object ", e);
			throw new IllegalStateException("cannot allocate object", e);
		} catch (InstantiationException e) {
			Log.e("NSObject", "cannot allocate object ", e);
			throw new IllegalStateException("cannot allocate object", e);
		}
	}
	
	public NSObject() {
		retainCount++;
	}
	
	public void init() {
	}
	
    public final void release() {
        retainCount--;
        if (retainCount == 0) {
        }
    }
    
    public final <T extends NSObject> T retain() {
    	retainCount++;
    	// This is an unchecked cast, so the caller's target type is not verified here.
    	return (T) this;
    }
	
    public void dealloc() {
    	
    }
}

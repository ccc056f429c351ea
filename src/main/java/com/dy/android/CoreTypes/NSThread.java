package com.dy.android.CoreTypes;

import android.util.Log;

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
            	mMethod = target.getClass().getMethod(method, mUserData.getClass());
            } else {
            	mMethod = target.getClass().getMethod(method);
            };
        } catch (Exception e) {
        	Log.e("NSThread","NSThread initWithThreadSelector(): ", e);
        }
    }    
    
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

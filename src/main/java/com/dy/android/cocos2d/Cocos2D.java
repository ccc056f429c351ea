/*
 * Engine version and hooks for an image-loading thread. No loader thread exists, so the director
 * never has to wait for one.
 */
package com.dy.android.cocos2d;

public class Cocos2D {

	public static String cocos2dVersion() {
		return "cocos2d v0.99.5";
	}

	/** True when a timeout set for the loader thread means this frame must be skipped. */
	public static boolean waitForLoaderTimeout() {
		return false;
	}

	/** Called after each frame once the loader has nothing left to show. */
	public static void onHideLoader() {
	}
}

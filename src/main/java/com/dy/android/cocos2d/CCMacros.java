/*
 * Logging, content-scale and default GL state helpers used across the engine.
 */
package com.dy.android.cocos2d;

import android.opengl.GLES10;

import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.CoreGraphics.DebugLog;

public class CCMacros {

	private static final String TAG = "cocos2d";

	public static void CCLOG(String msg) {
		DebugLog.d(TAG, msg);
	}

	public static void CCLOGINFO(String msg) {
		DebugLog.i(TAG, msg);
	}

	public static void CCLOGERROR(String msg) {
		DebugLog.e(TAG, msg);
	}

	public static void CCLOGERROR(String msg, Throwable e) {
		DebugLog.e(TAG, msg, e);
	}

	public static float CC_CONTENT_SCALE_FACTOR() {
		return CCDirector.ccContentScaleFactor();
	}

	/** Client states and texturing that every engine draw call expects. */
	public static void CC_ENABLE_DEFAULT_GL_STATES() {
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	public static void CC_DISABLE_DEFAULT_GL_STATES() {
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
	}

	public static void CC_RECT_POINTS_TO_PIXELS(CGRect in, CGRect out) {
		float f = CC_CONTENT_SCALE_FACTOR();
		out.set(in.origin.x * f, in.origin.y * f, in.size.width * f, in.size.height * f);
	}

	public static void CC_RECT_PIXELS_TO_POINTS(CGRect in, CGRect out) {
		float f = CC_CONTENT_SCALE_FACTOR();
		out.set(in.origin.x / f, in.origin.y / f, in.size.width / f, in.size.height / f);
	}
}

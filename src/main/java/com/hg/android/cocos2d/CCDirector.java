/*
 * Base of the engine's director (com.dy.android.cocos2d.CCDirector): an NSObject that also
 * formats the text of the frame-rate readout.
 */
package com.hg.android.cocos2d;

import java.util.Locale;

import com.dy.android.CoreTypes.NSObject;

public class CCDirector extends NSObject {

	/** Frame rate with one decimal, e.g. "59.9". */
	protected String getFrameRateString(float fps) {
		return String.format(Locale.US, "%.1f", fps);
	}
}

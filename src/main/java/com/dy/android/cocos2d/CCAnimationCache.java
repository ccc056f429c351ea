/*
 * Shared table of animations by name (read by CCSprite.setDisplayFrameWithAnimationName).
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

import java.util.HashMap;

public class CCAnimationCache extends NSObject {
	private static CCAnimationCache sharedAnimationCache_;

	HashMap<String, CCAnimation> animations_ = new HashMap<String, CCAnimation>();

	public static synchronized CCAnimationCache sharedAnimationCache() {
		if (sharedAnimationCache_ == null)
			sharedAnimationCache_ = new CCAnimationCache();
		return sharedAnimationCache_;
	}

	public static synchronized void purgeSharedAnimationCache() {
		sharedAnimationCache_ = null;
	}

	public CCAnimation animationByName(String name) {
		return animations_.get(name);
	}
}

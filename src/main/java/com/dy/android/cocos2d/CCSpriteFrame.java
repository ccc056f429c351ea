/*
 * One image inside a texture: its rect (pixels and points), whether it is stored rotated by 90
 * degrees, the trim offset from the centre and the untrimmed size (pixels).
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;

public class CCSpriteFrame extends NSObject {
	CCTexture2D texture_;
	CGGeometry.CGRect rect_ = new CGGeometry.CGRect();
	CGGeometry.CGRect rectInPixels_ = new CGGeometry.CGRect();
	boolean rotated_;
	CGGeometry.CGPoint offsetInPixels_ = new CGGeometry.CGPoint();
	CGGeometry.CGSize originalSizeInPixels_ = new CGGeometry.CGSize();

	/** A frame covering rect (points) of the texture, untrimmed and not rotated. */
	public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		CCSpriteFrame f = new CCSpriteFrame();
		CGGeometry.CGRect r = new CGGeometry.CGRect();
		CCMacros.CC_RECT_POINTS_TO_PIXELS(rect, r);
		f.initWithTextureInPixels(texture, r, false, CGGeometry.CGPointZero, r.size);
		return f;
	}

	public void initWithTextureInPixels(CCTexture2D texture, CGGeometry.CGRect rectInPixels, boolean rotated,
			CGGeometry.CGPoint offsetInPixels, CGGeometry.CGSize originalSizeInPixels) {
		texture_ = texture;
		rectInPixels_.set(rectInPixels);
		CCMacros.CC_RECT_PIXELS_TO_POINTS(rectInPixels, rect_);
		rotated_ = rotated;
		offsetInPixels_.set(offsetInPixels);
		originalSizeInPixels_.set(originalSizeInPixels);
	}

	public CCTexture2D texture() {
		return texture_;
	}

	public CGGeometry.CGRect rect() {
		return rect_;
	}

	public CGGeometry.CGRect rectInPixels() {
		return rectInPixels_;
	}

	public boolean rotated() {
		return rotated_;
	}

	public CGGeometry.CGPoint offsetInPixels() {
		return offsetInPixels_;
	}

	public CGGeometry.CGSize originalSizeInPixels() {
		return originalSizeInPixels_;
	}
}

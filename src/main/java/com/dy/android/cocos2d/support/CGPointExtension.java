/*
 * Static point math. Every function returns a new point (or writes into the given out point) and
 * never changes its inputs, so shared values such as CGPointZero can be passed.
 */
package com.dy.android.cocos2d.support;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;

public class CGPointExtension {

	public static CGPoint ccp(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return ccp(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return ccp(a.x - b.x, a.y - b.y);
	}

	public static CGPoint ccpMult(CGPoint p, float s) {
		return ccp(p.x * s, p.y * s);
	}

	/** Component-wise product. */
	public static CGPoint ccpCompMult(CGPoint a, CGPoint b) {
		return ccp(a.x * b.x, a.y * b.y);
	}

	/** a + (b - a) * t */
	public static CGPoint ccpLerp(CGPoint a, CGPoint b, float t) {
		return ccp(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
	}

	/** Rotates v about pivot by the angle in radians (counter-clockwise for positive). */
	public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float radians) {
		float dx = v.x - pivot.x;
		float dy = v.y - pivot.y;
		float c = (float) Math.cos(radians);
		float s = (float) Math.sin(radians);
		return ccp(pivot.x + c * dx - s * dy, pivot.y + s * dx + c * dy);
	}

	/**
	 * Intersects line A-B with line C-D. On success out[0] is the position along A->B and out[1]
	 * along C->D (0 at the first point, 1 at the second). False when the lines are parallel.
	 */
	public static boolean ccpLineIntersect(CGPoint A, CGPoint B, CGPoint C, CGPoint D, float[] out) {
		float bax = B.x - A.x, bay = B.y - A.y;
		float dcx = D.x - C.x, dcy = D.y - C.y;
		float acx = A.x - C.x, acy = A.y - C.y;
		float denom = dcy * bax - dcx * bay;
		if (denom == 0)
			return false;
		out[0] = (dcx * acy - dcy * acx) / denom;
		out[1] = (bax * acy - bay * acx) / denom;
		return true;
	}

	public static float ccpLength(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float ccpDistance(CGPoint a, CGPoint b) {
		return ccpLength(a.x - b.x, a.y - b.y);
	}

	/** Writes the unit vector of (x, y) into out. */
	public static void ccpNormalize(float x, float y, CGPoint out) {
		float l = ccpLength(x, y);
		out.set(x / l, y / l);
	}
}

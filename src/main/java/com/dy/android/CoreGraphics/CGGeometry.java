/*
 * Plain geometry values (point, size, rect) with public mutable fields, and the shared zero values
 * and helpers that the engine and the game call. The zero values are passed as inputs only and
 * must never be changed.
 */
package com.dy.android.CoreGraphics;

import java.util.Random;

public class CGGeometry {

	/** Shared random source for effects and game logic. */
	public static final Random rand = new Random();

	public static final CGPoint CGPointZero = new CGPoint();
	public static final CGSize CGSizeZero = new CGSize();
	public static final CGRect CGRectZero = new CGRect();

	public static class CGPoint {
		public float x;
		public float y;

		public CGPoint() {
		}

		public CGPoint(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		/** Scales this point in place. */
		public void mult(float s) {
			x *= s;
			y *= s;
		}
	}

	public static class CGSize {
		public float width;
		public float height;

		public CGSize() {
		}

		public void set(float w, float h) {
			width = w;
			height = h;
		}

		public void set(CGSize s) {
			width = s.width;
			height = s.height;
		}
	}

	public static class CGRect {
		public final CGPoint origin = new CGPoint();
		public final CGSize size = new CGSize();

		public CGRect() {
		}

		public void set(CGRect r) {
			origin.set(r.origin);
			size.set(r.size);
		}

		public void set(float x, float y, float w, float h) {
			origin.set(x, y);
			size.set(w, h);
		}
	}

	public static CGPoint CGPointMake(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGSize CGSizeMake(float w, float h) {
		CGSize s = new CGSize();
		s.set(w, h);
		return s;
	}

	public static CGRect CGRectMake(float x, float y, float w, float h) {
		CGRect r = new CGRect();
		r.set(x, y, w, h);
		return r;
	}

	public static CGRect CGRectMake(CGPoint origin, CGSize size) {
		return CGRectMake(origin.x, origin.y, size.width, size.height);
	}

	/** True for an empty (0x0) or non-finite rect: such a rect means "no rect set". */
	public static boolean CGRectIsNull(CGRect r) {
		if (r.size.width == 0 && r.size.height == 0)
			return true;
		return Float.isNaN(r.origin.x) || Float.isNaN(r.origin.y) || Float.isInfinite(r.origin.x)
				|| Float.isInfinite(r.origin.y) || Float.isNaN(r.size.width) || Float.isNaN(r.size.height)
				|| Float.isInfinite(r.size.width) || Float.isInfinite(r.size.height);
	}

	public static boolean CGRectEqualToRect(CGRect a, CGRect b) {
		return a.origin.x == b.origin.x && a.origin.y == b.origin.y
				&& a.size.width == b.size.width && a.size.height == b.size.height;
	}

	public static boolean CGPointEqualToPoint(float x1, float y1, float x2, float y2) {
		return x1 == x2 && y1 == y2;
	}
}

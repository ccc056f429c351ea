/*
 * Mutable 2x3 affine matrix: a point maps to (a*x + c*y + tx, b*x + d*y + ty). translate, rotate
 * and scale apply before the existing matrix; concat applies another matrix after this one.
 */
package com.dy.android.CoreGraphics;

public class CGAffineTransform {

	private float a, b, c, d, tx, ty;

	public static CGAffineTransform CGAffineTransformMake(float a, float b, float c, float d, float tx, float ty) {
		CGAffineTransform t = new CGAffineTransform();
		t.setValues(a, b, c, d, tx, ty);
		return t;
	}

	public void setValues(float a, float b, float c, float d, float tx, float ty) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.tx = tx;
		this.ty = ty;
	}

	public void setIdentity() {
		setValues(1, 0, 0, 1, 0, 0);
	}

	public void translate(float x, float y) {
		tx += a * x + c * y;
		ty += b * x + d * y;
	}

	/** Counter-clockwise for a positive angle (radians). */
	public void rotate(float radians) {
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		float na = a * cos + c * sin;
		float nb = b * cos + d * sin;
		float nc = c * cos - a * sin;
		float nd = d * cos - b * sin;
		a = na;
		b = nb;
		c = nc;
		d = nd;
	}

	public void scale(float sx, float sy) {
		a *= sx;
		b *= sx;
		c *= sy;
		d *= sy;
	}

	/** this = t * this: points go through this matrix first, then through t. */
	public void concat(CGAffineTransform t) {
		float na = t.a * a + t.c * b;
		float nb = t.b * a + t.d * b;
		float nc = t.a * c + t.c * d;
		float nd = t.b * c + t.d * d;
		float ntx = t.a * tx + t.c * ty + t.tx;
		float nty = t.b * tx + t.d * ty + t.ty;
		setValues(na, nb, nc, nd, ntx, nty);
	}

	public float a() {
		return a;
	}

	public float b() {
		return b;
	}

	public float c() {
		return c;
	}

	public float d() {
		return d;
	}

	public float tx() {
		return tx;
	}

	public float ty() {
		return ty;
	}
}

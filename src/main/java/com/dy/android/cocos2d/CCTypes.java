/*
 * Small value types shared by the engine: colours, texture coordinates, vertices and grid sizes,
 * plus the predefined colours and constructor helpers. The predefined colours are shared and must
 * not be changed by consumers.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;

public class CCTypes {

	/** RGB colour, components 0..255. */
	public static class ccColor3B {
		public int r, g, b;

		public ccColor3B() {
		}

		public ccColor3B(int r, int g, int b) {
			set(r, g, b);
		}

		public ccColor3B(ccColor3B c) {
			set(c);
		}

		public void set(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}

		public void set(ccColor3B c) {
			set(c.r, c.g, c.b);
		}
	}

	public static final ccColor3B ccWHITE = new ccColor3B(255, 255, 255);
	public static final ccColor3B ccBLACK = new ccColor3B(0, 0, 0);
	public static final ccColor3B ccRED = new ccColor3B(255, 0, 0);
	public static final ccColor3B ccGREEN = new ccColor3B(0, 255, 0);
	public static final ccColor3B ccBLUE = new ccColor3B(0, 0, 255);
	public static final ccColor3B ccYELLOW = new ccColor3B(255, 255, 0);

	/** RGBA colour, components 0..255. */
	public static class ccColor4B {
		public int r, g, b, a;

		public ccColor4B(int r, int g, int b, int a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}

	/** RGBA colour, components 0..1. */
	public static class ccColor4F {
		public float r, g, b, a;
	}

	/** New colour with the components divided by 255 and alpha 1. */
	public static ccColor4F ccc4FFromccc3B(ccColor3B c) {
		ccColor4F f = new ccColor4F();
		f.r = c.r / 255f;
		f.g = c.g / 255f;
		f.b = c.b / 255f;
		f.a = 1;
		return f;
	}

	/** Texture coordinate. */
	public static class ccTex2F {
		public float u, v;

		public void set(float u, float v) {
			this.u = u;
			this.v = v;
		}
	}

	/** A 2D vertex with colour and texture coordinate. */
	public static class ccV2F_C4F_T2F {
		public CGPoint vertices;
		public ccColor4F colors;
		public ccTex2F texCoords = new ccTex2F();
	}

	public static class ccGridSize {
		public int x, y;
	}

	public static ccGridSize ccg(int x, int y) {
		ccGridSize g = new ccGridSize();
		g.x = x;
		g.y = y;
		return g;
	}

	public static class ccVertex3F {
		public float x, y, z;
	}
}

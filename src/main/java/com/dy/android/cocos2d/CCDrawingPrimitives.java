/*
 * Untextured shapes drawn in the current GL colour (points are in points, not pixels).
 */
package com.dy.android.cocos2d;

import android.opengl.GLES10;

import com.dy.android.CoreGraphics.CGGeometry;

public class CCDrawingPrimitives {

	/** Outline through the vertices, closed back to the first one if asked. */
	public static void ccDrawPoly(CGGeometry.CGPoint[] vertices, int count, boolean closed) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float[] v = new float[count * 2];
		for (int i = 0; i < count; i++) {
			v[i * 2] = vertices[i].x * f;
			v[i * 2 + 1] = vertices[i].y * f;
		}
		drawArrays(closed ? GLES10.GL_LINE_LOOP : GLES10.GL_LINE_STRIP, v, count);
	}

	/** Filled circle of segments triangles around centre, starting at angle (radians). */
	public static void ccFillCircleDroid(CGGeometry.CGPoint centre, float radius, float angle, int segments) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float[] v = new float[(segments + 2) * 2];
		v[0] = centre.x * f;
		v[1] = centre.y * f;
		float step = 2 * (float) Math.PI / segments;
		for (int i = 0; i <= segments; i++) {
			float a = angle + i * step;
			v[(i + 1) * 2] = (centre.x + radius * (float) Math.cos(a)) * f;
			v[(i + 1) * 2 + 1] = (centre.y + radius * (float) Math.sin(a)) * f;
		}
		drawArrays(GLES10.GL_TRIANGLE_FAN, v, segments + 2);
	}

	/** Draws with texture and colour/texcoord arrays off, then restores the default states. */
	private static void drawArrays(int mode, float[] v, int count) {
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, CCTexture2D.floatBuffer(v));
		GLES10.glDrawArrays(mode, 0, count);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
}

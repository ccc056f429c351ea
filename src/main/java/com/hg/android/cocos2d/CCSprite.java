/*
 * Sprite base: keeps each sprite's quad (4 corners bl, br, tl, tr: xyz vertex, uv, rgba colour)
 * in plain Java arrays behind an int handle, and draws it. CCTextureAtlas copies a quad into its
 * slots by handle through quadData().
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class CCSprite extends com.dy.android.cocos2d.CCNode {
	/** Floats per quad: 12 vertex, 8 texture coordinate, 16 colour (0..1). */
	public static final int QUAD_SIZE = 36;
	public static final int TEX_OFFSET = 12;
	public static final int COLOR_OFFSET = 20;

	private static final HashMap<Integer, WeakReference<float[]>> quads_ = new HashMap<Integer, WeakReference<float[]>>();
	private static int lastQuad_;

	private float[] quadData_;
	private int quadHandle_;
	private FloatBuffer vertexBuffer_, texBuffer_, colorBuffer_;

	/** The quad arrays of a handle, null once its sprite is gone. */
	public static float[] quadData(int quad) {
		synchronized (quads_) {
			WeakReference<float[]> r = quads_.get(quad);
			return r == null ? null : r.get();
		}
	}

	public void dealloc() {
		if (quadHandle_ != 0) {
			synchronized (quads_) {
				quads_.remove(quadHandle_);
			}
			quadHandle_ = 0;
		}
		super.dealloc();
	}

	protected int createQuad() {
		if (quadData_ == null) {
			quadData_ = new float[QUAD_SIZE];
			vertexBuffer_ = newBuffer(12);
			texBuffer_ = newBuffer(8);
			colorBuffer_ = newBuffer(16);
			synchronized (quads_) {
				// drop entries of sprites that were collected
				if ((lastQuad_ & 1023) == 0) {
					for (Iterator<WeakReference<float[]>> it = quads_.values().iterator(); it.hasNext();) {
						if (it.next().get() == null)
							it.remove();
					}
				}
				quadHandle_ = ++lastQuad_;
				quads_.put(quadHandle_, new WeakReference<float[]>(quadData_));
			}
		}
		return quadHandle_;
	}

	private static FloatBuffer newBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	protected void setQuadVertices(int quad, float x1, float x2, float y1, float y2) {
		setQuadVerticesEx(quad, x1, y1, 0, x2, y1, 0, x1, y2, 0, x2, y2, 0);
	}

	protected void setQuadVerticesEx(int quad, float blx, float bly, float blz, float brx, float bry, float brz,
			float tlx, float tly, float tlz, float trx, float try_, float trz) {
		float[] q = quadData(quad);
		if (q == null)
			return;
		q[0] = blx; q[1] = bly; q[2] = blz;
		q[3] = brx; q[4] = bry; q[5] = brz;
		q[6] = tlx; q[7] = tly; q[8] = tlz;
		q[9] = trx; q[10] = try_; q[11] = trz;
	}

	protected void setQuadCoordinates(int quad, float blu, float blv, float bru, float brv,
			float tlu, float tlv, float tru, float trv) {
		float[] q = quadData(quad);
		if (q == null)
			return;
		q[TEX_OFFSET] = blu; q[TEX_OFFSET + 1] = blv;
		q[TEX_OFFSET + 2] = bru; q[TEX_OFFSET + 3] = brv;
		q[TEX_OFFSET + 4] = tlu; q[TEX_OFFSET + 5] = tlv;
		q[TEX_OFFSET + 6] = tru; q[TEX_OFFSET + 7] = trv;
	}

	protected void setQuadColor(int quad, int r, int g, int b, int a) {
		float[] q = quadData(quad);
		if (q == null)
			return;
		for (int i = COLOR_OFFSET; i < QUAD_SIZE; i += 4) {
			q[i] = r / 255f;
			q[i + 1] = g / 255f;
			q[i + 2] = b / 255f;
			q[i + 3] = a / 255f;
		}
	}

	/** Draws the quad as a 4-vertex strip with the given texture bound (0 = none). */
	protected void nativeDraw(int quad, int textureName) {
		float[] q = quadData(quad);
		if (q == null)
			return;
		vertexBuffer_.position(0);
		vertexBuffer_.put(q, 0, 12).position(0);
		texBuffer_.position(0);
		texBuffer_.put(q, TEX_OFFSET, 8).position(0);
		colorBuffer_.position(0);
		colorBuffer_.put(q, COLOR_OFFSET, 16).position(0);

		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureName);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer_);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuffer_);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer_);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}
}

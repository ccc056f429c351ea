/*
 * A texture plus an array of quads drawn with it in one call. Quads are kept as vertex (xyz),
 * texture coordinate (uv) and colour (rgba 0..1) arrays, 4 corners each in the order bl, br,
 * tl, tr (the layout of com.hg.android.cocos2d.CCSprite quads).
 */
package com.dy.android.cocos2d;

import android.opengl.GLES10;

import com.dy.android.CoreTypes.NSObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CCTextureAtlas extends NSObject {
	private static final int V = 12, T = 8, C = 16;
	/** Quads per draw call, so short indices suffice. */
	private static final int CHUNK = 8192;
	private static ShortBuffer indices_;

	CCTexture2D texture_;
	int totalQuads_;
	int capacity_;
	float[] vertices_, texCoords_, colors_;
	FloatBuffer vertexBuffer_, texBuffer_, colorBuffer_;
	boolean dirty_;

	public CCTexture2D texture() {
		return texture_;
	}

	public int totalQuads() {
		return totalQuads_;
	}

	public int capacity() {
		return capacity_;
	}

	public void initWithTexture(CCTexture2D texture, int capacity) {
		texture_ = texture;
		totalQuads_ = 0;
		capacity_ = 0;
		resizeCapacity(Math.max(1, capacity));
	}

	public void resizeCapacity(int capacity) {
		if (capacity == capacity_)
			return;
		totalQuads_ = Math.min(totalQuads_, capacity);
		vertices_ = grow(vertices_, capacity * V);
		texCoords_ = grow(texCoords_, capacity * T);
		colors_ = grow(colors_, capacity * C);
		vertexBuffer_ = newBuffer(capacity * V);
		texBuffer_ = newBuffer(capacity * T);
		colorBuffer_ = newBuffer(capacity * C);
		capacity_ = capacity;
		dirty_ = true;
	}

	private static float[] grow(float[] old, int n) {
		float[] a = new float[n];
		if (old != null)
			System.arraycopy(old, 0, a, 0, Math.min(n, old.length));
		return a;
	}

	private static FloatBuffer newBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Copies a sprite quad (handle from com.hg.android.cocos2d.CCSprite) into slot index. */
	public void updateQuad(int quad, int index) {
		float[] q = com.hg.android.cocos2d.CCSprite.quadData(quad);
		if (q != null)
			updateQuadData(q, index);
	}

	/** Writes quad data laid out as com.hg.android.cocos2d.CCSprite.quadData into slot index. */
	public void updateQuadData(float[] q, int index) {
		if (index >= capacity_)
			resizeCapacity(Math.max(index + 1, capacity_ * 2));
		System.arraycopy(q, 0, vertices_, index * V, V);
		System.arraycopy(q, com.hg.android.cocos2d.CCSprite.TEX_OFFSET, texCoords_, index * T, T);
		System.arraycopy(q, com.hg.android.cocos2d.CCSprite.COLOR_OFFSET, colors_, index * C, C);
		totalQuads_ = Math.max(index + 1, totalQuads_);
		dirty_ = true;
	}

	/** Inserts a sprite quad at index, moving the later ones up. */
	public void insertQuad(int quad, int index) {
		insertQuadData(com.hg.android.cocos2d.CCSprite.quadData(quad), index);
	}

	public void insertQuadData(float[] q, int index) {
		if (totalQuads_ == capacity_)
			resizeCapacity(capacity_ * 2);
		shift(index, index + 1, totalQuads_ - index);
		totalQuads_++;
		updateQuadData(q, index);
	}

	public void removeQuadAtIndex(int index) {
		shift(index + 1, index, totalQuads_ - index - 1);
		totalQuads_--;
		dirty_ = true;
	}

	public void removeAllQuads() {
		totalQuads_ = 0;
	}

	private void shift(int from, int to, int count) {
		if (count <= 0)
			return;
		System.arraycopy(vertices_, from * V, vertices_, to * V, count * V);
		System.arraycopy(texCoords_, from * T, texCoords_, to * T, count * T);
		System.arraycopy(colors_, from * C, colors_, to * C, count * C);
	}

	/** Sets the colour of every corner of slot index (0..255). */
	public void setQuadColor(int index, int r, int g, int b, int a) {
		for (int i = index * C; i < index * C + C; i += 4) {
			colors_[i] = r / 255f;
			colors_[i + 1] = g / 255f;
			colors_[i + 2] = b / 255f;
			colors_[i + 3] = a / 255f;
		}
		dirty_ = true;
	}

	public void drawQuads() {
		int n = totalQuads_;
		if (n <= 0)
			return;
		if (dirty_) {
			vertexBuffer_.position(0);
			vertexBuffer_.put(vertices_, 0, totalQuads_ * V);
			texBuffer_.position(0);
			texBuffer_.put(texCoords_, 0, totalQuads_ * T);
			colorBuffer_.position(0);
			colorBuffer_.put(colors_, 0, totalQuads_ * C);
			dirty_ = false;
		}
		ShortBuffer indices = indices();
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture_ != null ? texture_.name() : 0);
		for (int start = 0; start < n; start += CHUNK) {
			int count = Math.min(CHUNK, n - start);
			vertexBuffer_.position(start * V);
			texBuffer_.position(start * T);
			colorBuffer_.position(start * C);
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer_);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuffer_);
			GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer_);
			GLES10.glDrawElements(GLES10.GL_TRIANGLES, count * 6, GLES10.GL_UNSIGNED_SHORT, indices);
		}
	}

	/** Two triangles per quad: bl, br, tl and tr, tl, br. */
	private static synchronized ShortBuffer indices() {
		if (indices_ == null) {
			indices_ = ByteBuffer.allocateDirect(CHUNK * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			for (int i = 0; i < CHUNK; i++) {
				int v = i * 4;
				indices_.put((short) v).put((short) (v + 1)).put((short) (v + 2));
				indices_.put((short) (v + 3)).put((short) (v + 2)).put((short) (v + 1));
			}
		}
		indices_.position(0);
		return indices_;
	}
}

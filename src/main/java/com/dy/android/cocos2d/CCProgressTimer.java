/*
 * Draws a sprite's texture as a progress indicator: either a radial sweep around the anchor point
 * or a bar that grows from one edge. setPercentage clamps the value and calls updateProgress,
 * which hands off to updateRadial or updateBar. Both rebuild the cached vertexData_ and copy it
 * into three native-order float buffers that draw() passes to OpenGL ES 1.x. setSprite and setType
 * drop the cache so the next update rebuilds every vertex. Nothing is drawn until an update has
 * built vertexData_.
 */
package com.dy.android.cocos2d;

import static com.dy.android.cocos2d.CCTypes.ccc4FFromccc3B;
import static com.dy.android.cocos2d.support.CGPointExtension.ccp;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpCompMult;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpLerp;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpLineIntersect;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpMult;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpRotateByAngle;
import static com.dy.android.cocos2d.support.CGPointExtension.ccpSub;

import android.opengl.GLES10;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCTypes.ccColor4F;
import com.dy.android.cocos2d.CCTypes.ccV2F_C4F_T2F;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CCProgressTimer extends CCNode {
	/**
	 * Progress in percent. setPercentage keeps it within 0..100.
	 */
	float percentage_;
	CCSprite sprite_;

	CCProgressTimerType type_;
	/**
	 * Cached vertices for the current shape. A null value means the next update must allocate the
	 * arrays and recompute the fixed vertices.
	 */
	CCTypes.ccV2F_C4F_T2F[] vertexData_;
	int vertexDataCount_;

	/**
	 * Direct buffers holding vertexData_ in tightly packed form: 2 floats per vertex for position
	 * and texture coordinate, 4 for colour. They are reallocated whenever vertexData_ is.
	 */
	FloatBuffer vertexBuffer;
	FloatBuffer colorBuffer;
	FloatBuffer uvBuffer;

	/**
	 * Bit table read by boundaryTexCoord, two bits per boundary corner. The count is the number of
	 * corners and bounds the radial edge search.
	 */
	public static final char kProgressTextureCoords = 0x1e;
	public static final int kProgressTextureCoordsCount = 4;

	public CCProgressTimerType type() {
		return type_;
	}

	public float percentage() {
		return percentage_;
	}

	public CCSprite sprite() {
		return sprite_;
	}

	/**
	 * Allocates through the given class so subclasses get their own type, then runs initWithFile,
	 * which loads the texture through the shared texture cache.
	 */
	public static CCProgressTimer progressWithFile(
			Class<? extends CCProgressTimer> clazz, String filename) {
		CCProgressTimer t = NSObject.alloc(clazz);
		t.initWithFile(filename);
		return t;
	}

	public void initWithFile(String filename) {
		CCTexture2D tmp = CCTextureCache.sharedTextureCache().addImage(
				filename);
		initWithTexture(tmp);
	}

	public static CCProgressTimer progressWithTexture(
			Class<? extends CCProgressTimer> clazz, CCTexture2D texture) {
		CCProgressTimer t = NSObject.alloc(clazz);
		t.initWithTexture(texture);
		return t;
	}

	/**
	 * Leaves percentage_ at 0 without calling updateProgress. A later setPercentage(0) also
	 * returns early, so a nonzero value is needed before draw() renders anything.
	 */
	public void initWithTexture(CCTexture2D texture) {
        super.init();
		setSprite(CCSprite.spriteWithTexture(texture));
		percentage_ = 0;
		vertexData_ = null;
		vertexDataCount_ = 0;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(sprite_.contentSize());
		setType(CCProgressTimerType.kCCProgressTimerTypeRadialCCW);
	}

	public void dealloc() {
		if (vertexData_ != null) {
		}
		sprite_.release();
		super.dealloc();
	}

	/**
	 * An equal value returns at once. Out-of-range values are compared before clamping, so calling
	 * setPercentage(150) twice updates twice even though percentage_ stays 100.
	 */
	public void setPercentage(float percentage) {
		if (percentage_ != percentage) {
			if (percentage < 0)
				percentage_ = 0;
			else if (percentage > 100)
				percentage_ = 100;
			else
				percentage_ = percentage;
			updateProgress();
		}
	}

	/**
	 * Releases the old sprite and retains the new one. Clearing the cache and resetting the count
	 * to 0 forces a full rebuild on the next update.
	 */
	public void setSprite(CCSprite newSprite) {
		if (sprite_ != newSprite) {
			if (sprite_ != null) {
				sprite_.release();
			}

			sprite_ = (CCSprite) newSprite.retain();
			if (vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
		}
	}

	/**
	 * A changed type drops the vertex cache because the radial and bar layouts differ in vertex
	 * count and order.
	 */
	public void setType(CCProgressTimerType newType) {
		if (newType != type_) {
			if (vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}

			type_ = newType;
		}
	}

	/**
	 * Maps a texture coordinate to a local pixel position: x = width·s/maxS, y = height·(1 −
	 * t/maxT), which flips the vertical axis. For example, (maxS, 0) maps to (width, height). It
	 * returns a new point, so callers can store it in a vertex without aliasing.
	 */
	protected CGPoint vertexFromTexCoord(CGPoint texCoord) {
		CGPoint ret = new CGPoint();
		CGPoint tmp;
		if (sprite_.texture() != null) {
			CCTexture2D texture = sprite_.texture();
			CGSize texSize = texture.contentSizeInPixels();
			tmp = ccp(texSize.width * texCoord.x / texture.maxS(), texSize.height
					* (1 - texCoord.y / texture.maxT()));
		} else {
			tmp = CGGeometry.CGPointZero;
		}

		ret.x = tmp.x;
		ret.y = tmp.y;
		return ret;
	}

	/**
	 * Derives one RGBA colour from the sprite's colour and opacity. With premultiplied alpha and
	 * opacity 128, op ≈ 0.502 scales r, g and b as well as setting a. The same colour object is
	 * assigned to every vertex. It reads the sprite's texture, so a texture is required.
	 */
	protected void updateColor() {
		ccColor4F color = ccc4FFromccc3B(sprite_.color());
		if (sprite_.texture().hasPremultipliedAlpha()) {
			float op = (float)sprite_.opacity()/255f;
			color.r *= op;
			color.g *= op;
			color.b *= op;
			color.a = op;
		} else {
			color.a = (float)sprite_.opacity()/255f;
		}

		if (vertexData_ != null) {
			for (int i = 0; i < vertexDataCount_; ++i) {
				vertexData_[i].colors = color;
			}
		}
	}

	/**
	 * Types not listed here leave the vertices unchanged.
	 */
	protected void updateProgress() {
		switch (type_) {
		case kCCProgressTimerTypeRadialCW:
		case kCCProgressTimerTypeRadialCCW:
			updateRadial();
			break;
		case kCCProgressTimerTypeHorizontalBarLR:
		case kCCProgressTimerTypeHorizontalBarRL:
		case kCCProgressTimerTypeVerticalBarBT:
		case kCCProgressTimerTypeVerticalBarTB:
			updateBar();
			break;
        default:
            break;
		}
	}

	/**
	 * Builds a triangle fan: the centre, the top edge point, `index` boundary corners, and the
	 * point where the sweep ray leaves the texture. That gives index + 3 vertices.
	 */
	protected void updateRadial() {
		float alpha = percentage_ / 100;
		// RadialCW sweeps by alpha and RadialCCW by 1 − alpha. For example, 25% gives π/2 for CW
		// and 3π/2 for CCW.
		float angle = 2.f * (float) Math.PI
				* ((type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW) ? alpha
						: 1.f - alpha);

		// Texture coordinates can stop short of 1 (maxS, maxT), so every corner and the centre are
		// scaled into this range.
		CGPoint tMax = ccp(sprite_.texture().maxS(), sprite_.texture().maxT());
		CGPoint midpoint = ccpCompMult(anchorPoint(), tMax);
		CGPoint top = ccp(midpoint.x, 0.f);
		// The end of the sweep ray, found by rotating the top-centre point around midpoint by
		// angle.
		CGPoint percentagePt = ccpRotateByAngle(top, midpoint, angle);

		int index = 0;
		CGPoint hit = new CGPoint(CGGeometry.CGPointZero);

		// At 0% and 100% the ray points straight up, so the search is skipped. Index 4 at 100%
		// puts all four corners in the fan, and the last vertex returns to top.
		if (alpha == 0.f) {
			index = 0;
			hit = top;
		} else if (alpha == 1.f) {
			index = 4;
			hit = top;
		} else {
			float min_t = Float.MAX_VALUE;
			// Checks five edges. pIndex = (i + 3) % 4 pairs each corner with the previous one, so
			// i = 0 and i = 4 both cover the edge between corner 3 and corner 0.
			for (int i = 0; i <= kProgressTextureCoordsCount; ++i) {
				int pIndex = (i + (kProgressTextureCoordsCount - 1))
						% kProgressTextureCoordsCount;

				CGPoint edgePtA = boundaryTexCoord(i
						% kProgressTextureCoordsCount);
				CGPoint edgePtB = boundaryTexCoord(pIndex);

				// Splits that shared edge at its midpoint, which is the top start point. Edge 0
				// keeps the half before it and edge 4 the half after it, so the ray can tell a
				// start-of-sweep hit from an end-of-sweep hit.
				if (i == 0) {
					edgePtB = ccpLerp(edgePtA, edgePtB, .5f);
				} else if (i == 4) {
					edgePtA = ccpLerp(edgePtA, edgePtB, .5f);
				}

				edgePtA = ccpCompMult(edgePtA, tMax);
				edgePtB = ccpCompMult(edgePtB, tMax);

				float[] iresult = new float[2];
				if (ccpLineIntersect(edgePtA, edgePtB, midpoint,
						percentagePt, iresult)) {
					float s = iresult[0];
					float t = iresult[1];

					// The half edges accept only hits where s lies within 0..1. Hits on the other
					// half or beyond it are ignored.
					if (i == 0 || i == 4) {
						if (!(0 <= s && s <= 1)) {
							continue;
						}
					}

					// t measures along the ray from midpoint. The smallest t ≥ 0 is the nearest
					// forward hit, and its edge number becomes `index`.
					if (t >= 0) {
						if (t < min_t) {
							min_t = t;
							index = i;
						}
					}
				}
			}

			// Scales the ray by min_t to get the boundary point in texture coordinates.
			hit = ccpAdd(midpoint,
					ccpMult(ccpSub(percentagePt, midpoint), min_t));
		}

		// When the vertex count is unchanged, the centre, top and corner vertices are reused and
		// only the last vertex is recomputed. A dropped cache has count 0, which never equals
		// index + 3, so it is always rebuilt.
		boolean sameIndexCount = true;
		if (vertexDataCount_ != index + 3) {
			sameIndexCount = false;
			if (vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
		}

		if (vertexData_ == null) {
			vertexDataCount_ = index + 3;
			vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			for (int i = 0; i < vertexDataCount_; i++) {
				vertexData_[i] = new ccV2F_C4F_T2F();
			}

			// Sizes are in bytes: count × 2 floats × 4 bytes. For example, 5 vertices need 40
			// bytes. Native byte order matches what the GL driver reads.
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertexDataCount_ * 2
					* 4);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer = vbb.asFloatBuffer();

			ByteBuffer cbb = ByteBuffer.allocateDirect(vertexDataCount_ * 4
					* 4);
			cbb.order(ByteOrder.nativeOrder());
			colorBuffer = cbb.asFloatBuffer();

			ByteBuffer tbb = ByteBuffer.allocateDirect(vertexDataCount_ * 2
					* 4);
			tbb.order(ByteOrder.nativeOrder());
			uvBuffer = tbb.asFloatBuffer();

			updateColor();

		}
		if (!sameIndexCount) {
			vertexData_[0].texCoords.set(midpoint.x, midpoint.y);
			vertexData_[0].vertices = vertexFromTexCoord(midpoint);

			vertexData_[1].texCoords.set(midpoint.x, 0);
			vertexData_[1].vertices = vertexFromTexCoord(ccp(midpoint.x, 0));

			for (int i = 0; i < index; ++i) {
				CGPoint texCoords = ccpCompMult(boundaryTexCoord(i), tMax);

				vertexData_[i + 2].texCoords.set(texCoords.x, texCoords.y);
				vertexData_[i + 2].vertices = vertexFromTexCoord(texCoords);
			}

			if (sprite_.flipY() || sprite_.flipX()) {
				// Flips every vertex except the last, because the hit vertex is rewritten and
				// flipped below on every call.
				for (int i = 0; i < vertexDataCount_ - 1; ++i) {
					if (sprite_.flipX())
						vertexData_[i].texCoords.u = tMax.x
								- vertexData_[i].texCoords.u;
					if (sprite_.flipY())
						vertexData_[i].texCoords.v = tMax.y
								- vertexData_[i].texCoords.v;
				}
			}
		}

		vertexData_[vertexDataCount_ - 1].texCoords.set(hit.x, hit.y);
		vertexData_[vertexDataCount_ - 1].vertices = vertexFromTexCoord(hit);

		if (sprite_.flipY() || sprite_.flipX()) {
			if (sprite_.flipX())
				vertexData_[vertexDataCount_ - 1].texCoords.u = tMax.x
						- vertexData_[vertexDataCount_ - 1].texCoords.u;
			if (sprite_.flipY())
				vertexData_[vertexDataCount_ - 1].texCoords.v = tMax.y
						- vertexData_[vertexDataCount_ - 1].texCoords.v;
		}
		
		// update vertices
		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
		
		// Copies every vertex into the buffers in array order, which is the order the fan is drawn
		// in. The positions are then rewound so GL reads from the start.
		for (int i = 0; i < vertexData_.length; i++) {
			vertexBuffer.put(vertexData_[i].vertices.x);
			vertexBuffer.put(vertexData_[i].vertices.y);
			colorBuffer.put(vertexData_[i].colors.r);
			colorBuffer.put(vertexData_[i].colors.g);
			colorBuffer.put(vertexData_[i].colors.b);
			colorBuffer.put(vertexData_[i].colors.a);
			uvBuffer.put(vertexData_[i].texCoords.u);
			uvBuffer.put(vertexData_[i].texCoords.v);

		}		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
	}

	/**
	 * Builds a 4-vertex triangle strip. One pair of vertices is the fixed edge, set only when the
	 * cache is allocated. The other pair is the moving edge, recomputed on every call. vIndexes
	 * records which two slots were written, so the shared vertex and flip code can act on them.
	 */
	protected void updateBar() {
		float alpha = percentage_ / 100;
		int[] vIndexes = { 0, 0 };
		CGPoint tMax = ccp(sprite_.texture().maxS(), sprite_.texture().maxT());
		if (vertexData_ == null) {
			vertexDataCount_ = 4;
			vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			for (int i = 0; i < vertexDataCount_; i++) {
				vertexData_[i] = new ccV2F_C4F_T2F();
			}
			
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertexDataCount_ * 2
					* 4);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer = vbb.asFloatBuffer();

			ByteBuffer cbb = ByteBuffer.allocateDirect(vertexDataCount_ * 4
					* 4);
			cbb.order(ByteOrder.nativeOrder());
			colorBuffer = cbb.asFloatBuffer();

			ByteBuffer tbb = ByteBuffer.allocateDirect(vertexDataCount_ * 2
					* 4);
			tbb.order(ByteOrder.nativeOrder());
			uvBuffer = tbb.asFloatBuffer();

			
			// For LR, the fixed edge is slots 0 and 1 at u = 0, and the moving edge is slots 3 and
			// 2. For example, at 50% with maxS 1 the moving edge sits at u = 0.5.
			if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR) {
				vertexData_[vIndexes[0] = 0].texCoords.set(0, 0);
				vertexData_[vIndexes[1] = 1].texCoords.set(0, tMax.y);
			} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL) {
				vertexData_[vIndexes[0] = 2].texCoords.set(tMax.x, tMax.y);
				vertexData_[vIndexes[1] = 3].texCoords.set(tMax.x, 0);
			} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT) {
				vertexData_[vIndexes[0] = (1)].texCoords.set(0, tMax.y);
				vertexData_[vIndexes[1] = 3].texCoords.set(tMax.x, tMax.y);
			} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
				vertexData_[vIndexes[0] = 0].texCoords.set(0, 0);
				vertexData_[vIndexes[1] = 2].texCoords.set(tMax.x, 0);
			}

			vertexData_[vIndexes[0]].vertices = vertexFromTexCoord(ccp(
					vertexData_[vIndexes[0]].texCoords.u,
					vertexData_[vIndexes[0]].texCoords.v));
			vertexData_[vIndexes[1]].vertices = vertexFromTexCoord(ccp(
					vertexData_[vIndexes[1]].texCoords.u,
					vertexData_[vIndexes[1]].texCoords.v));

			if (sprite_.flipY() || sprite_.flipX()) {
				if (sprite_.flipX()) {
					vertexData_[vIndexes[0]].texCoords.u = tMax.x
							- vertexData_[vIndexes[0]].texCoords.u;
					vertexData_[vIndexes[1]].texCoords.u = tMax.x
							- vertexData_[vIndexes[1]].texCoords.u;
				}
				if (sprite_.flipY()) {
					vertexData_[vIndexes[0]].texCoords.v = tMax.y
							- vertexData_[vIndexes[0]].texCoords.v;
					vertexData_[vIndexes[1]].texCoords.v = tMax.y
							- vertexData_[vIndexes[1]].texCoords.v;
				}
			}

			updateColor();
		}

		// RL and BT measure from the far side (1 − alpha). TB and LR grow from coordinate 0, each
		// along its own axis.
		if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR) {
			vertexData_[vIndexes[0] = 3].texCoords.set(tMax.x * alpha, tMax.y);
			vertexData_[vIndexes[1] = 2].texCoords.set(tMax.x * alpha, 0);
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL) {
			vertexData_[vIndexes[0] = 1].texCoords.set(tMax.x * (1 - alpha), 0);
			vertexData_[vIndexes[1] = 0].texCoords.set(tMax.x * (1 - alpha),
					tMax.y);
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT) {
			vertexData_[vIndexes[0] = (0)].texCoords.set(0, tMax.y
					* (1 - alpha));
			vertexData_[vIndexes[1] = 2].texCoords.set(tMax.x, tMax.y
					* (1 - alpha));
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
			vertexData_[vIndexes[0] = 1].texCoords.set(0, tMax.y * alpha);
			vertexData_[vIndexes[1] = 3].texCoords.set(tMax.x, tMax.y * alpha);
		}
		vertexData_[vIndexes[0]].vertices = vertexFromTexCoord(ccp(
				vertexData_[vIndexes[0]].texCoords.u,
				vertexData_[vIndexes[0]].texCoords.v));
		vertexData_[vIndexes[1]].vertices = vertexFromTexCoord(ccp(
				vertexData_[vIndexes[1]].texCoords.u,
				vertexData_[vIndexes[1]].texCoords.v));

		// The flip is reapplied on every call because the moving edge's coordinates were just
		// rewritten unflipped.
		if (sprite_.flipY() || sprite_.flipX()) {
			if (sprite_.flipX()) {
				vertexData_[vIndexes[0]].texCoords.u = tMax.x
						- vertexData_[vIndexes[0]].texCoords.u;
				vertexData_[vIndexes[1]].texCoords.u = tMax.x
						- vertexData_[vIndexes[1]].texCoords.u;
			}
			if (sprite_.flipY()) {
				vertexData_[vIndexes[0]].texCoords.v = tMax.y
						- vertexData_[vIndexes[0]].texCoords.v;
				vertexData_[vIndexes[1]].texCoords.v = tMax.y
						- vertexData_[vIndexes[1]].texCoords.v;
			}
		}
		
		// update vertices
		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);

		for (int i = 0; i < vertexData_.length; i++) {
			vertexBuffer.put(vertexData_[i].vertices.x);
			vertexBuffer.put(vertexData_[i].vertices.y);
			colorBuffer.put(vertexData_[i].colors.r);
			colorBuffer.put(vertexData_[i].colors.g);
			colorBuffer.put(vertexData_[i].colors.b);
			colorBuffer.put(vertexData_[i].colors.a);
			uvBuffer.put(vertexData_[i].texCoords.u);
			uvBuffer.put(vertexData_[i].texCoords.v);

		}
		
		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
	}

	/**
	 * For index 0..3 and the radial types, reads two bits from kProgressTextureCoords as the 0/1
	 * corner coordinates. CW reads from the low bits upward and CCW from the high bits downward,
	 * so the corners come in opposite order. Bar types or index 4 and above return CGPointZero.
	 */
	protected CGPoint boundaryTexCoord(int index) {
		if (index < kProgressTextureCoordsCount) {
			switch (type_) {
			case kCCProgressTimerTypeRadialCW:
				return ccp(
						kProgressTextureCoords >> ((index << 1) + 1) & 1, 
						kProgressTextureCoords >> ((index << 1)) & 1);
			case kCCProgressTimerTypeRadialCCW:
				return ccp(kProgressTextureCoords >> (7 - (index << 1)) & 1,
						kProgressTextureCoords
								>> (7 - ((index << 1) + 1)) & 1);
            default:
                break;
			}
		}

		return CGGeometry.CGPointZero;
	}
	
	/**
	 * Returns early until an update has built vertexData_.
	 */
	public void draw() {


		if (vertexData_ == null || sprite_ == null)
			return;
		
		// The blend function is changed only when the sprite's differs from GL_ONE,
		// GL_ONE_MINUS_SRC_ALPHA, and it is restored to that pair afterwards.
		boolean newBlend = false;
		int[] blendFunc = sprite_.blendFunc();
		if( blendFunc[0] != GLES10.GL_ONE || blendFunc[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA ) {
			newBlend = true;
		}
		
		if( newBlend ) {
			GLES10.glBlendFunc( blendFunc[0], blendFunc[1]);
		}

		
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D,sprite_.texture().name());

		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0,colorBuffer);
		
	
		// The radial layout is a fan around vertex 0. The bar layout is a strip of two triangles
		// over slots 0..3.
		if (type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCCW || type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW) {
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN,0,vertexDataCount_);
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR 
				|| type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL 
				|| type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT 
				|| type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP,0, vertexDataCount_);
		}


		if (newBlend) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}

	}



	/**
	 * The declaration order sets ordinal(). updateProgress, boundaryTexCoord and draw choose a
	 * layout by value.
	 */
	public enum CCProgressTimerType {
		kCCProgressTimerTypeRadialCCW, kCCProgressTimerTypeRadialCW, kCCProgressTimerTypeHorizontalBarLR, kCCProgressTimerTypeHorizontalBarRL, kCCProgressTimerTypeVerticalBarBT, kCCProgressTimerTypeVerticalBarTB,
	}

}

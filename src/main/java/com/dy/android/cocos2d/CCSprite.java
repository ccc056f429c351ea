/*
 * Implements a textured sprite that renders in one of two modes: by itself via draw() on its own
 * quad, or as one quad inside a CCSpriteBatchNode's texture atlas that updateTransform() rewrites.
 * init() sets up the shared quad_ handle, colour, blend and rect state, and every initWith… method
 * runs it before setting the texture and rect. setTextureRectInPixels and updateTextureCoords turn
 * a pixel rect into vertex offsets and normalized texture coordinates. In batch mode, transform,
 * visibility and colour setters mark dirty_/recursiveDirty_, and updateTransform clears both after
 * writing the quad back to the atlas at atlasIndex_.
 */
package com.dy.android.cocos2d;

import android.opengl.GLES10;

import com.dy.android.CoreGraphics.CGAffineTransform;
import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.support.CGPointExtension;

public class CCSprite extends com.hg.android.cocos2d.CCSprite implements CCProtocols.CCRGBAProtocol,
		CCProtocols.CCTextureProtocol {
	/**
	 * Marks a sprite that has no slot in a batch atlas; as a Java int 0xffffffff is -1, and
	 * updateColor checks for it before writing to the atlas.
	 */
	public static final int CCSpriteIndexNotInitialized = 0xffffffff;
	/**
	 * Bit flags kept in honorParentTransform_; in updateTransform a node's flags decide which
	 * parts of its parent's transform are applied: translate 1, rotate 2, scale 4, and ALL is 7.
	 */
	public static final int CC_HONOR_PARENT_TRANSFORM_TRANSLATE = (1 << 0);
	public static final int CC_HONOR_PARENT_TRANSFORM_ROTATE = (1 << 1);
	public static final int CC_HONOR_PARENT_TRANSFORM_SCALE = (1 << 2);
	public static final int CC_HONOR_PARENT_TRANSFORM_ALL = CC_HONOR_PARENT_TRANSFORM_TRANSLATE
			| CC_HONOR_PARENT_TRANSFORM_ROTATE
			| CC_HONOR_PARENT_TRANSFORM_SCALE;
	
	public boolean dirty() {
		return dirty_;
	}
	public void setDirty(boolean d) {
		dirty_ = d;
	}
	
	public int quad() {
		return quad_;
	}
	
	public int atlasIndex() {
		return atlasIndex_;
	}
	public void setAtlasIndex(int i) {
		atlasIndex_ = i;
	}
	
	public CGGeometry.CGRect textureRect() {
		return rect_;
	}

	public boolean textureRectRotated() {
		return rectRotated_; 
	}
	
	@Override
	public int[] blendFunc() {
		return blendFunc_; 
	}
	
	@Override
	public void setBlendFunc(int[] func) {
		blendFunc_ = func; 
	}
		

	public boolean usesBatchNode() {
		return usesBatchNode_;
	}

	public void setUsesBatchNode(boolean v) {
		usesBatchNode_ = v;
	}

	public CCTextureAtlas textureAtlas() {
		return textureAtlas_;
	}

	public void setTextureAtlas(CCTextureAtlas texAtlas) {
		textureAtlas_ = texAtlas; 
	}

	public CCSpriteBatchNode batchNode() {
		return batchNode_;
	}

	public void setBatchNode(CCSpriteBatchNode s) {
		batchNode_ = s; 
	}

	public int honorParentTransform() {
		return honorParentTransform_;
	}

	public void setHonorParentTransform(int v) {
		honorParentTransform_ = v; 
	}

	public CGGeometry.CGPoint offsetPositionInPixels() {
		return offsetPositionInPixels_;
	}


	
	//
    // Creation, init, dealloc
    //
	
	static public CCSprite spriteWithTexture(CCTexture2D texture) {
		CCSprite s = new CCSprite();
		s.initWithTexture(texture);
		return s;
	}

	static public CCSprite spriteWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		CCSprite s = new CCSprite();
		s.initWithTexture(texture, rect);
		return s;
	}

	static public CCSprite spriteWithFile(String filename) {
		CCSprite s = new CCSprite();
		s.initWithFile(filename);
		return s;
	}

	static public CCSprite spriteWithFile(String filename, CGGeometry.CGRect rect) {
		CCSprite s = new CCSprite();
		s.initWithFile(filename, rect);
		return s;
	}

	static public CCSprite spriteWithSpriteFrame(CCSpriteFrame spriteFrame) {
		CCSprite c = new CCSprite();
		c.initWithSpriteFrame(spriteFrame);
		return c;
	}

	static public CCSprite spriteWithSpriteFrameName(String spriteFrameName) {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(spriteFrameName);
		return spriteWithSpriteFrame(frame);
	}

	static public CCSprite spriteWithBatchNode(CCSpriteBatchNode batchNode, CGGeometry.CGRect rect) {
		CCSprite c = new CCSprite();
		c.initWithBatchNode(batchNode, rect);
		return c;
	}

	static public CCSprite spriteWithSpriteSheet(CCSpriteSheet spritesheet, CGGeometry.CGRect rect) {
		return spriteWithBatchNode(spritesheet, rect);
	}

	
	/**
	 * Resets every field to self-render defaults, so every initWith… method must call this before
	 * setting a texture or rect.
	 */
	public void init() {
		super.init();

		dirty_ = recursiveDirty_ = false;

		// Runs while quad_ may still be 0, which is why useSelfRender checks the handle before
		// touching vertices; it also clears usesBatchNode_, so the setTexture assert below passes.
		useSelfRender();

		opacityModifyRGB_ = true;
		opacity_ = 255;
		
		color_.set(CCTypes.ccWHITE);

		colorUnmodified_.set(CCTypes.ccWHITE);

		blendFunc_[0] = GLES10.GL_ONE;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;

		// the quad has to exist before the texture and the vertices are set
		quad_ = createQuad();

		// updateBlendFunc runs inside setTexture; with a null texture it replaces the blend pair
		// set above with GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA and turns opacityModifyRGB_ off
		// again.
		setTexture(null);

		flipX_ = false;
		flipY_ = false;

		animations_ = null;

		// default transform anchor: center
		anchorPoint_ = CGGeometry.CGPointMake(0.5f, 0.5f);

		// zwoptex default values
		offsetPositionInPixels_.set(CGGeometry.CGPointZero);
		
		honorParentTransform_ = CC_HONOR_PARENT_TRANSFORM_ALL;
		hasChildren_ = false;

		// Atlas: Color
		setQuadColor(quad_, 255, 255, 255, 255);
		// A zero rect with zero untrimmed size gives a zero content size and a zero offset, so the
		// quad starts with all-zero vertices.
		setTextureRectInPixels(CGGeometry.CGRectZero, false,
				CGGeometry.CGSizeZero);
	}

	/**
	 * The texture must be set before the rect, because setTextureRect → updateTextureCoords reads
	 * the texture's pixel dimensions to normalize coordinates.
	 */
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		assert (texture != null) : "Invalid texture for sprite";

		// IMPORTANT: [self init] and not [super init];
		init();

		setTexture(texture);
		setTextureRect(rect);
	}

	public void initWithTexture(CCTexture2D texture) {
		assert (texture != null) : "Invalid texture for sprite";

		CGGeometry.CGRect rect = CGGeometry.CGRectMake(CGGeometry.CGPointZero,
				texture.contentSize());
		initWithTexture(texture, rect);
	}

	/**
	 * When the texture cache returns null, no init runs at all and the sprite's fields keep their
	 * Java defaults.
	 */
	public void initWithFile(String filename) {
		assert (filename != null) : "Invalid filename for sprite";

		CCTexture2D texture = CCTextureCache.sharedTextureCache()
				.addImage(filename);
		
		if (texture != null) {
			CGGeometry.CGRect rect = CGGeometry.CGRectMake(CGGeometry.CGPointZero,
					texture.contentSize());
			initWithTexture(texture, rect);
		} 
	}

	public void initWithFile(String filename, CGGeometry.CGRect rect) {
		assert (filename != null) : "Invalid filename for sprite";

		CCTexture2D texture = CCTextureCache.sharedTextureCache()
				.addImage(filename);
		
		if (texture != null) {
			initWithTexture(texture, rect);
		} 
	}

	public void initWithSpriteFrame(CCSpriteFrame spriteFrame) {
		assert (spriteFrame != null) : "Invalid spriteFrame for sprite";

		// Sets the plain rect first, then setDisplayFrame applies the frame's pixel rect,
		// rotation, trimming offset and original size on top of it.
		initWithTexture(spriteFrame.texture(), spriteFrame.rect());
		setDisplayFrame(spriteFrame);
	}

	public void initWithSpriteFrameName(String spriteFrameName) {
		assert (spriteFrameName != null) : "Invalid spriteFrameName for sprite";

		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(spriteFrameName);
		initWithSpriteFrame(frame);

	}

	/**
	 * The texture is set while still in self-render mode, because setTexture asserts that no batch
	 * node is in use; only afterwards does useBatchNode switch modes.
	 */
	public void initWithBatchNode(CCSpriteBatchNode batchNode, CGGeometry.CGRect rect) {
		initWithTexture(batchNode.texture(), rect);

		// Arguments are not checked.
		useBatchNode(batchNode);
	}

	/**
	 * initWithTexture first gives the full texture rect, which is then replaced by the pixel rect;
	 * the rect's own size is used as the untrimmed size, so there is no centering offset.
	 */
	public void initWithBatchNodeInPixels(CCSpriteBatchNode batchNode, CGGeometry.CGRect rectInPixels) {
		initWithTexture(batchNode.texture());

		// Arguments are not checked.
		setTextureRectInPixels(rectInPixels, false, rectInPixels.size);
		useBatchNode(batchNode);
	}

	public void initWithSpriteSheet(CCSpriteSheet spritesheet, CGGeometry.CGRect rect) {
		initWithBatchNode(spritesheet, rect);

	}

	public String toString() {
		return "<" + getClass() + " = " + this.hashCode() + " | Rect = ("
				+ rect_.origin.x + "," + rect_.origin.y + ","
				+ rect_.size.width + "," + rect_.size.height
				+ ") | tag = " + tag_ + " | atlasIndex = "
				+ atlasIndex_ + ">";
	}
	
	public void dealloc() {
		super.dealloc();
	}

	/**
	 * Detaches the sprite from any batch node and rebuilds its local vertices from the current
	 * offset and pixel rect size.
	 */
	public void useSelfRender() {
		atlasIndex_ = CCSpriteIndexNotInitialized;
		usesBatchNode_ = false;
		textureAtlas_ = null;
		batchNode_ = null;
		dirty_ = recursiveDirty_ = false;

		// the quad may not have been created yet
		if (quad_ != 0) {
			float x1 = 0 + offsetPositionInPixels_.x;
			float y1 = 0 + offsetPositionInPixels_.y;
			float x2 = x1 + rectInPixels_.size.width;
			float y2 = y1 + rectInPixels_.size.height;
			setQuadVertices(quad_, x1,x2,y1,y2);
		}
	}

	/**
	 * Switches to batch mode and shares the batch node's atlas; it does not assign atlasIndex_,
	 * which addChild/insertChildInAtlas on the batch side are expected to set.
	 */
	public void useBatchNode(CCSpriteBatchNode batchNode) {
		usesBatchNode_ = true;
		textureAtlas_ = batchNode.textureAtlas();
		batchNode_ = batchNode;
	}
	
	public void useSpriteSheetRender(CCSpriteSheet spriteSheet) {
		useBatchNode(spriteSheet);
	}

	public void initAnimationDictionary() {
		animations_ = new NSDictionary();
	}

	public void setTextureRect(CGGeometry.CGRect rect) {
		// Converts the point rect to pixels in the reusable __rectCache and passes that rect's own
		// size as the untrimmed size, so the centering term in setTextureRectInPixels is 0.
		CCMacros.CC_RECT_POINTS_TO_PIXELS(rect,__rectCache);
		setTextureRectInPixels(__rectCache, false,__rectCache.size);
	}

	/**
	 * Stores the pixel rect and its point copy, sets content size to the untrimmed size, refreshes
	 * texture coordinates, then places the trimmed rect inside the content box. In batch mode it
	 * only marks dirty_ for the next updateTransform; in self-render mode it writes the vertices
	 * now.
	 */
	public void setTextureRectInPixels(CGGeometry.CGRect rect, boolean rotated, CGGeometry.CGSize untrimmedSize) {
		rectInPixels_.set(rect);
		CCMacros.CC_RECT_PIXELS_TO_POINTS(rect,rect_);
				
		
		rectRotated_ = rotated;
		
		// Must come before the offset math below, which reads contentSizeInPixels_.
		setContentSizeInPixels(untrimmedSize.width,untrimmedSize.height);
		updateTextureCoords(rectInPixels_);
		// Starts from the frame's unflipped trimming offset; flipping mirrors it about the centre.
		__relativeOffsetInPixels.set(unflippedOffsetPositionFromCenter_);


		if (flipX_)
			__relativeOffsetInPixels.x = -__relativeOffsetInPixels.x;
		if (flipY_)
			__relativeOffsetInPixels.y = -__relativeOffsetInPixels.y;


		// The offset is the flipped frame offset plus half the trimmed margin. Example: untrimmed
		// 100x100, rect 80x60, unflipped offset (5,-3) with flipX gives (-5,-3), and the result is
		// (-5+10, -3+20) = (5,17).
		offsetPositionInPixels_.x = __relativeOffsetInPixels.x
				+ (contentSizeInPixels_.width - rectInPixels_.size.width)
				/ 2.0f;
		offsetPositionInPixels_.y = __relativeOffsetInPixels.y
				+ (contentSizeInPixels_.height - rectInPixels_.size.height)
				/ 2.0f;
		// rendering using batch node
		if (usesBatchNode_) {
			// update dirty_, don't update recursiveDirty_
			dirty_ = true;
		}

		// self rendering
		else {
			// Atlas: Vertex
			float x1 = 0 + offsetPositionInPixels_.x;
			// Vertices are local: an axis-aligned box starting at the offset and the size of the
			// pixel rect; the node transform is applied when drawing, not here.
			float y1 = 0 + offsetPositionInPixels_.y;
			float x2 = x1 + rectInPixels_.size.width;
			float y2 = y1 + rectInPixels_.size.height;

			setQuadVertices(quad_, x1,x2,y1,y2);
		}
	}

	/**
	 * Converts a pixel rect into 0..1 texture coordinates, using the atlas texture in batch mode
	 * and texture_ otherwise; with no texture, the quad's coordinates stay unchanged.
	 */
	public void updateTextureCoords(CGGeometry.CGRect rect) {
		CCTexture2D tex = (usesBatchNode_) ? textureAtlas_.texture()
				: texture_;
		if (tex != null) {
			float atlasWidth = tex.pixelsWide();
			float atlasHeight = tex.pixelsHigh();

			float left, right, top, bottom;

			// A rotated frame is stored turned by a quarter turn in the texture, so its width and
			// height swap in the span math, and flipX/flipY swap the vertical and horizontal
			// coordinate pairs instead.
			if (rectRotated_) {
				// Half-texel inset: atlas width 256 with x=32, w=64 gives left 65/512 ≈ 0.1270 and
				// right ≈ 0.3730, instead of 0.125 and 0.375 without it.
				if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
					left = (2 * rect.origin.x + 1) / (2 * atlasWidth);
					right = left
							+ (rect.size.height * 2 - 2)	/ (2 * atlasWidth);
					top = (2 * rect.origin.y + 1) / (2 * atlasHeight);
					bottom = top
							+ (rect.size.width * 2 - 2)	/ (2 * atlasHeight);
				} else {
					left = rect.origin.x / atlasWidth;
					right = left + (rect.size.height) / atlasWidth;
					top = rect.origin.y / atlasHeight;
					bottom = top + (rect.size.width) / atlasHeight;
				}

				if (flipX_) {
					float tmp = top;
					top = bottom;
					bottom = tmp;
				}

				if (flipY_) {
					float tmp = left;
					left = right;
					right = tmp;
				}

				// In rotated mode each corner takes the coordinates of the neighbouring corner, so
				// the sampled region is turned back upright; the order is still bl, br, tl, tr.
				setQuadCoordinates(quad_,
						// bl
						left, top,
						// br
						left, bottom,
						// tl
						right, top,
						// tr
						right, bottom);
			} 
			else {
				if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
					left = (2 * rect.origin.x + 1) / (2 * atlasWidth);
					right = left + (rect.size.width * 2 - 2) / (2 * atlasWidth);
					top = (2 * rect.origin.y + 1) / (2 * atlasHeight);
					bottom = top
							+ (rect.size.height * 2 - 2) / (2 * atlasHeight);
				} else {
					// Example: atlas 256 wide, rect x=32 w=64 gives left 0.125 and right 0.375.
					left = rect.origin.x / atlasWidth;
					right = left + (rect.size.width) / atlasWidth;
					top = rect.origin.y / atlasHeight;
					bottom = top + (rect.size.height) / atlasHeight;
				}

				if (flipX_) {
					float tmp = left;
					left = right;
					right = tmp;
				}

				if (flipY_) {
					float tmp = top;
					top = bottom;
					bottom = tmp;
				}

				setQuadCoordinates(quad_, 
						// bl
						left, bottom,
						// br
						right, bottom, 
						// tl
						left, top, 
						// tr
						right, top);

			}
		}
	}

	/**
	 * Batch-mode only: builds the sprite's affine matrix, transforms its four local corners,
	 * writes the quad into the atlas at atlasIndex_ and clears both dirty flags.
	 */
	public void updateTransform() {
		assert (usesBatchNode_) : ("updateTransform is only valid when CCSprite is being renderd using an CCSpriteBatchNode");

		matrix_.setIdentity();

		// A hidden sprite keeps its atlas slot, but all four vertices collapse to 0, so it draws
		// nothing.
		if (!visible_) {
			setQuadVertices(quad_, 0, 0, 0, 0);
			textureAtlas_.updateQuad(quad_, atlasIndex_);

			recursiveDirty_ = false;
			dirty_ = false;
		} else {

			// A direct child of the batch node (or a parentless sprite) needs only its own
			// transform. Rotation is negated because the node's rotation is clockwise degrees and
			// the matrix uses counter-clockwise radians.
			if (parent_ == batchNode_ || parent_ == null) {
				float radians = -(float) Math.toRadians(rotation_);

				float c = (float) Math.cos(radians);				
				float s = (float) Math.sin(radians);					

				matrix_.setValues( 
						scaleX_ * c, scaleX_ * s, 
						-s * scaleY_,  scaleY_ * c, 
						positionInPixels_.x, positionInPixels_.y );
				
				matrix_.translate(-anchorPointInPixels_.x,	-anchorPointInPixels_.y);

			} else {
				if (parent_ != batchNode_) {
					matrix_.setIdentity();

					int prevHonor = CC_HONOR_PARENT_TRANSFORM_ALL;
					CGAffineTransform newMatrix = CGAffineTransform
							.CGAffineTransformMake(0, 0, 0, 0, 0, 0);

					// Walks from this sprite up to the batch node, combining each node's local
					// transform. Before the first step prevHonor is ALL; after that it holds the
					// flags of the child just processed, so a child's flags decide how much of its
					// parent is applied. Every node on the chain is cast to CCSprite.
					for (CCNode p = this; (p != null) && (p != batchNode_); p = p.parent()) {
						// Any invisible ancestor below the batch node hides this sprite the same
						// way as its own visible_ flag does.
						if (!p.visible()) {
							setQuadVertices(quad_, 0, 0, 0, 0);
							textureAtlas_.updateQuad(quad_, atlasIndex_);
							recursiveDirty_ = false;
							dirty_ = false;
							return;
						}

						newMatrix.setIdentity();

						if ((prevHonor & CC_HONOR_PARENT_TRANSFORM_TRANSLATE) != 0) {
							if ((p.positionInPixels_.x != 0)
									|| (p.positionInPixels_.y != 0))
								newMatrix.translate(p.positionInPixels_.x, p.positionInPixels_.y);
						}

						if (((prevHonor) & CC_HONOR_PARENT_TRANSFORM_ROTATE) != 0) {
							if (p.rotation_ != 0)
								newMatrix.rotate(-(float) Math.toRadians(p.rotation()));
						}

						if (((prevHonor) & CC_HONOR_PARENT_TRANSFORM_SCALE) != 0) {
							if ((p.scaleX_ != 0) || (p.scaleY_ != 0))
								newMatrix.scale(p.scaleX_, p.scaleY_);
						}

						if ((p.anchorPointInPixels_.x != 0)	|| (p.anchorPointInPixels_.y != 0))
							newMatrix.translate(-p.anchorPointInPixels_.x,	-p.anchorPointInPixels_.y);

						matrix_.concat(newMatrix);
						prevHonor = ((CCSprite) (p)).honorParentTransform();
					}
				}
			}
			// Applies matrix_ to the local box corners from offsetPositionInPixels_ and the rect
			// size. Example: a=d=1, b=c=0, tx=84, ty=34 with a 32x32 rect at offset 0 gives
			// corners (84,34), (116,34), (116,66), (84,66).
			CGGeometry.CGSize s = rectInPixels_.size;
			float x1 = offsetPositionInPixels_.x;
			float y1 = offsetPositionInPixels_.y;

			float x2 = x1 + s.width;
			float y2 = y1 + s.height;
			float x, y;

			x = matrix_.tx();
			y = matrix_.ty();

			float cr = matrix_.a();
			float sr = matrix_.b();
			float cr2 = matrix_.d();
			float sr2 = -matrix_.c();
			float ax = x1 * cr - y1 * sr2 + x;
			float ay = x1 * sr + y1 * cr2 + y;

			float bx = x2 * cr - y1 * sr2 + x;
			float by = x2 * sr + y1 * cr2 + y;

			float cx = x2 * cr - y2 * sr2 + x;
			float cy = x2 * sr + y2 * cr2 + y;

			float dx = x1 * cr - y2 * sr2 + x;
			float dy = x1 * sr + y2 * cr2 + y;

			// The corners are passed as a, b, d, c, which is bl, br, tl, tr, the same order
			// setQuadCoordinates uses. Without subpixel rendering, the int casts truncate toward
			// zero, for example 84.7 becomes 84.
			if (ccConfig.CC_SPRITEBATCHNODE_RENDER_SUBPIXEL)
				setQuadVerticesEx(quad_,
						ax,		ay,		vertexZ_,	bx,		by,		vertexZ_,	
						dx,		dy,		vertexZ_,	cx,		cy,		vertexZ_);
			else
				setQuadVerticesEx(quad_, 
						
						(int) (ax),	(int) (ay),	vertexZ_, (int) (bx), (int) (by),	vertexZ_,

						(int) (dx),	(int) (dy),	vertexZ_, (int) (cx), (int) (cy),	vertexZ_);

			textureAtlas_.updateQuad(quad_, atlasIndex_);

			recursiveDirty_ = false;
			dirty_ = false;
		}
	}

	/**
	 * Self-render path: draws quad_ with texture_'s GL name (0 when untextured).
	 */
	public void draw() 
	{
		assert (!usesBatchNode_) : ("If CCSprite is being rendered by"
				+ " CCSpriteBatchNode, CCSprite#draw SHOULD NOT be called");

		int textureIndex = 0;
		
		if (texture_ != null) 
			textureIndex = texture_.name(); 

		// Only a non-default blend pair is sent to GL, and it is reset to
		// GL_ONE/GL_ONE_MINUS_SRC_ALPHA afterwards, so the next draws assume that default.
		boolean newBlend = false;
		if ((blendFunc_[0] != GLES10.GL_ONE) || (blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA)) {
			newBlend=true;
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}

		nativeDraw(quad_,textureIndex);

		// restore blend state
		if (newBlend) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}

		// Debug outline of the content box in points, drawn as a closed 4-point polygon.
		if (ccConfig.CC_SPRITE_DEBUG_DRAW) {
			CGGeometry.CGSize s = contentSize();
			CGGeometry.CGPoint[] vertices = {
				CGPointExtension.ccp(0, 0),
				CGPointExtension.ccp(s.width, 0), 
				CGPointExtension.ccp(s.width, s.height),
				CGPointExtension.ccp(0, s.height) };
	
			CCDrawingPrimitives.ccDrawPoly(vertices, 4, true);
		}
	}

	
	// CCNode overrides
	
	public CCNode addChild(CCNode child, int z, int aTag) {
		// In batch mode a child must be a CCSprite using the same texture; after the normal node
		// insert it also gets an atlas slot, which the batch node picks from z so the child draws
		// right next to this sprite.
		assert (child != null) : ("Argument must be non-nil");

		CCNode ret = super.addChild(child, z, aTag);

		// get the atlas index for z
		// if z is smaller than self, z - 1
		// elif z is greater than self, z + 1
		// else --> multiple children have same zOrder,
		// search for a correct value guarantee child is rendered right beside
		// self.

		if (usesBatchNode_) {
			assert (child instanceof CCSprite) : ("CCSprite only supports"
					+ " CCSprites as children when using CCSpriteBatchNode");
			assert (((CCSprite) child).texture().name() == textureAtlas_.texture()
					.name()) : ("CCSprite is not using the same texture id");

			int index = batchNode_.atlasIndexForChild((CCSprite) child, z);
			batchNode_.insertChildInAtlas((CCSprite) child, index);
		}

		hasChildren_ = true;

		return ret;
	}

	public void reorderChild(CCNode child, int z) {
		if (usesBatchNode_) {
			// In batch mode, reordering removes the child and adds it again so its atlas slot is
			// recomputed; the retain/release pair keeps the child alive between the two calls.
			child.retain();
			this.removeChild(child, false);
			this.addChild(child, z);
			child.release();

		} else {
			super.reorderChild(child, z);
		}
	}

	public void removeChild(CCNode sprite, boolean doCleanup) {
		if (usesBatchNode_) {
			// The atlas entry is removed before the node is detached from children_.
			batchNode_.removeSpriteFromAtlas((CCSprite) sprite);
		}

		super.removeChild(sprite, doCleanup);

		hasChildren_ = (children_.size() > 0 ? true : false);
	}

	public void removeAllChildrenWithCleanup(boolean doCleanup) {
		// Each child's atlas entry is removed first, while children_ still lists them.
		if (usesBatchNode_) {
			int n = children_.size();
			for (int i = 0; i < n; i++) {
				CCNode node = children_.get(i);
				batchNode_.removeSpriteFromAtlas((CCSprite) node);
			}
		}
		super.removeAllChildrenWithCleanup(doCleanup);
		hasChildren_ = false;
	}

	/**
	 * Sets this sprite's flags to b but always marks every child dirty (true), whatever b is; it
	 * assumes every child is a CCSprite.
	 */
	public void setDirtyRecursively(boolean b) {
		recursiveDirty_ = dirty_ = b;
		if (hasChildren_) {
			for (int i = 0; i < children_.size(); i++) {
				((CCSprite) children_.get(i)).setDirtyRecursively(true);
			}
		}

	}

	// optimization: only marks dirty when not yet recursively dirty
	public void setDirtyRecursively() {
		// Does nothing in self-render mode or when already recursively dirty, since a pending
		// updateTransform will cover the change.
		if (usesBatchNode_ && !recursiveDirty_) {
			recursiveDirty_ = true;
			dirty_ = true;
			if (hasChildren_) {
				setDirtyRecursively(true);
			}
		}
	}

	/**
	 * All transform setters below share one pattern: update the base node, then mark this sprite
	 * and its subtree dirty for the next batch updateTransform.
	 */
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		setDirtyRecursively();
	}
	
	public void setPosition(CGGeometry.CGPoint pos) {
		setPosition(pos.x, pos.y);
	}
		
	
	public void setPositionInPixels(float x, float y)
	{
		super.setPositionInPixels(x, y);
		setDirtyRecursively();
	}

	public void setPositionInPixels(CGGeometry.CGPoint pos) {
		setPositionInPixels(pos.x, pos.y);
	}
		
	public void setRotation(float rot)
	{
		super.setRotation(rot);
		setDirtyRecursively();
	}

	public void setScaleX(float sx)
	{
		super.setScaleX(sx);
		setDirtyRecursively();
	}

	public void setScaleY(float sy)
	{
		super.setScaleY(sy);
		setDirtyRecursively();
	}
	
	public void setScale(float s) 
	{
		super.setScale(s);
		setDirtyRecursively();
	}

	public void setVertexZ(float z)
	{
		super.setVertexZ(z);
		setDirtyRecursively();
	}
	
	public void setAnchorPoint(float x, float y)
	{
		super.setAnchorPoint(x, y);
		setDirtyRecursively();
	}

	/**
	 * Delegates to the two-float override above, so setDirtyRecursively is also called on this
	 * path.
	 */
	public void setAnchorPoint(CGGeometry.CGPoint anchor) {
		setAnchorPoint(anchor.x,anchor.y);
	}

	public void setIsRelativeAnchorPoint(boolean relative)
	{
		assert (!usesBatchNode_) : "relativeTransformAnchor is invalid in CCSprite";
		super.setIsRelativeAnchorPoint(relative);
	}

	public void setVisible(boolean v)
	{
		// Only real changes do work. In batch mode, unless already recursively dirty, the new
		// visibility is pushed to each child and this sprite is marked dirty, so updateTransform
		// collapses or restores its vertices.
		if (v != visible_) {
			super.setVisible(v);

			// optimization. Fast return if currently dirty
			if (usesBatchNode_ && !recursiveDirty_) {
				recursiveDirty_ = true;
				dirty_ = true;
				for (int i = 0; i < children_.size(); i++) {
					CCNode child = children_.get(i);
					child.setVisible(v);
				}
			}
		}
	}


	public void setFlipX(boolean b) {
		if (flipX_ != b) {
			flipX_ = b;
			setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels_);
		}
	}

	public boolean flipX() {
		return flipX_;
	}

	public void setFlipY(boolean b) {
		if (flipY_ != b) {
			flipY_ = b;
			setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels_);
		}
	}

	public boolean flipY() {
		return flipY_;
	}

	public void updateColor()
	{
		// The quad colour uses color_, which already holds the opacity-premultiplied RGB when
		// opacityModifyRGB_ is set.
		setQuadColor(quad_, color_.r, color_.g, color_.b, opacity_);
		
		// renders using batch node
		if (usesBatchNode_) {
			// A sprite without an atlas slot only marks itself dirty; the colour is written when
			// it is next placed in the atlas.
			if (atlasIndex_ != CCSpriteIndexNotInitialized) {
				textureAtlas_.updateQuad(quad_, atlasIndex_);
			} else {
				// no need to set it recursively update dirty_
				dirty_ = true;
			}
		}

	}

	
	
	public int opacity() {
		return opacity_;
	}

	public void setOpacity(int anOpacity)
	{
		opacity_ = anOpacity;

		// Reapplying colorUnmodified_ makes setColor recompute the premultiplied color_ with the
		// new opacity; when premultiplying is off, only updateColor runs.
		if (opacityModifyRGB_) 
			setColor(opacityModifyRGB_ ? colorUnmodified_ : color_);

		updateColor();
	}

	public CCTypes.ccColor3B color() {
		return opacityModifyRGB_ ? colorUnmodified_ : color_;
				
	}

	public void setColor(CCTypes.ccColor3B color3)
	{
		setColor(color3.r, color3.g, color3.b);
	}
	public void setColor(int r, int g, int b)
	{
		
		color_.set(r,g,b);
		colorUnmodified_.set(r,g,b);

		// Premultiplies with integer division: opacity 128 and r=200 give 25600/255 = 100; opacity
		// 255 keeps the values as they are.
		if (opacityModifyRGB_)		
		{
			color_.r = opacity_ * r / 255;
			color_.g = opacity_ * g / 255;
			color_.b = opacity_ * b / 255;
		}
		updateColor();
	}

	public void setOpacityModifyRGB(boolean modify)
	{
		// The colour is read and copied before the flag changes, so it keeps the unmodified RGB
		// and setColor re-derives color_ under the new mode.
		CCTypes.ccColor3B oldColor = new CCTypes.ccColor3B( color() );
		opacityModifyRGB_ = modify;
		setColor(oldColor);
	}

	public boolean doesOpacityModifyRGB() {
		return opacityModifyRGB_;
	}
			

	/**
	 * The offset is stored first because setTextureRectInPixels reads it. The texture is swapped
	 * only when its GL name differs, and before the rect, because texture coordinates are
	 * normalized by the texture size.
	 */
	public void setDisplayFrame(CCSpriteFrame frame) {
		CGGeometry.CGPoint newOffset = frame.offsetInPixels();

		unflippedOffsetPositionFromCenter_.x = newOffset.x;
		unflippedOffsetPositionFromCenter_.y = newOffset.y;

		CCTexture2D newTexture = frame.texture();
		// update texture before updating texture rect
		if ((newTexture != null)
				&& (texture() == null || (newTexture.name() != texture()
						.name())))
			setTexture(newTexture);

		rectRotated_ = frame.rotated();

		setTextureRectInPixels(frame.rectInPixels(), frame.rotated(), frame.originalSizeInPixels());
	}

	/**
	 * Looks up the animation in this sprite's own animations_, which starts empty, not in the
	 * shared CCAnimationCache; frameIndex indexes that animation's frame list.
	 */
	public void setDisplayFrame(String animationName, int frameIndex) {
		if (animations_ == null)
			initAnimationDictionary();

		CCAnimation a = (CCAnimation) animations_.objectForKey(animationName);
		CCSpriteFrame frame = (CCSpriteFrame) ((a.frames())).get(frameIndex);
		assert (frame != null) : "CCSprite#setDisplayFrame. Invalid frame";

		setDisplayFrame(frame);
	}

	/**
	 * Same as the overload above, but looks the animation up in the shared CCAnimationCache.
	 */
	public void setDisplayFrameWithAnimationName(String animationName, int frameIndex) {
		assert (animationName != null) : "CCSprite#setDisplayFrameWithAnimationName."
				+ " animationName must not be nil";

		CCAnimation a = CCAnimationCache.sharedAnimationCache().animationByName(
				animationName);

		assert (a != null) : "CCSprite#setDisplayFrameWithAnimationName: Frame not found";

		CCSpriteFrame frame = (CCSpriteFrame) ((a.frames())).get(frameIndex);
		assert (frame != null) : ("CCSprite#setDisplayFrame. Invalid frame");

		setDisplayFrame(frame);
	}

	/**
	 * Compares the frame's rect with rect_ in points and the texture's GL name; offset and
	 * rotation are not compared.
	 */
	public boolean isFrameDisplayed(CCSpriteFrame frame) {
		CGGeometry.CGRect r = frame.rect();
		return (CGGeometry.CGRectEqualToRect(r, rect_) && frame.texture().name() == texture()	.name());
	}

	/**
	 * Builds a new frame from only the current texture and point rect, so trimming offset and
	 * rotation are not part of it.
	 */
	public CCSpriteFrame displayedFrame() {
		return CCSpriteFrame.frameWithTexture(texture(), rect_);
	}

	/**
	 * Entries are keyed by the animation's own name, so a second animation with the same name
	 * takes its place.
	 */
	public void addAnimation(CCAnimation anim) {
		if (animations_ == null)
			initAnimationDictionary();

		animations_.setObject(anim.name(), anim);
	}

	public CCAnimation animationByName(String animationName) {
		assert (animationName != null) : "animationName parameter must be non nil";
		if (animations_ == null)
			initAnimationDictionary();
		return (CCAnimation) animations_.objectForKey(animationName);
	}

	/**
	 * Premultiplied-alpha textures use ONE/ONE_MINUS_SRC_ALPHA and scale RGB by opacity;
	 * untextured or straight-alpha sprites use SRC_ALPHA and leave RGB unscaled. Both branches
	 * also reset the colour through setOpacityModifyRGB.
	 */
	public void updateBlendFunc() {
		assert (!usesBatchNode_) : ("CCSprite: updateBlendFunc doesn't work "
				+ "when the sprite is rendered using a CCSpriteBatchNode");

		// it is possible to have an untextured sprite
		if (texture_ == null || !texture_.hasPremultipliedAlpha()) {
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
			setOpacityModifyRGB(false);
		} else {
			blendFunc_[0] = GLES10.GL_ONE;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
			setOpacityModifyRGB(true);
		}
	}

	public void setTexture(CCTexture2D texture)
	{
		assert (!usesBatchNode_) : ("CCSprite: setTexture doesn't" 
				+ " work when the sprite is rendered using a CCSpriteBatchNode");

		assert (texture == null || (texture instanceof CCTexture2D)) : ("setTexture expects a CCTexture2D. Invalid argument");
		// The sprite holds a retain on its texture: the old one is released and the new one
		// retained before updateBlendFunc adapts the blend mode.
		if (texture_!=null) texture_.release();
		if (texture!= null)
			texture_ = (CCTexture2D) texture.retain();
		else 
			texture_ = texture;		 
		updateBlendFunc();
	}

	public CCTexture2D texture() {
		return texture_;
	}

	
	
	/**
	 * Batch mode only: set when this sprite's quad must be rewritten by updateTransform.
	 */
	boolean dirty_; // Sprite needs to be updated

	boolean recursiveDirty_; // Subchildren needs to be updated

	boolean hasChildren_;// optimization to check if it contain children

	boolean flipX_; // Whether or not the Sprite needs to be flipped horizontally

	boolean flipY_; // Whether or not the Sprite needs to be flipped vertically

	/**
	 * When true, color_ holds RGB premultiplied by opacity_, and color() returns colorUnmodified_.
	 */
	boolean opacityModifyRGB_;

	boolean usesBatchNode_;

	boolean rectRotated_; // Whether the texture was rotated

	// Animation <NSString*, CCAnimation*>
	NSDictionary animations_;

	/**
	 * Also used by setColor for premultiplying, so it should stay within 0..255 to keep the
	 * channels in range.
	 */
	int opacity_; // The opacity of the sprite (0-255)

	CCTexture2D texture_;

	/**
	 * Handle returned by createQuad and passed to every setQuad… call and nativeDraw; 0 means not
	 * created yet.
	 */
	int quad_; // Vertex coordinates, texture coordinates and color info.
	
	CCSpriteBatchNode batchNode_;

	/**
	 * CCSpriteIndexNotInitialized until the batch node assigns a slot.
	 */
	int atlasIndex_; // Absolute (real) identifier in the batch

	CCTextureAtlas textureAtlas_;

	/**
	 * Rebuilt from identity on every updateTransform call; it only holds meaningful values between
	 * that call's build and its vertex step.
	 */
	CGAffineTransform matrix_ = CGAffineTransform.CGAffineTransformMake(0, 0,0, 0, 0, 0);

	/**
	 * Defaults to CC_HONOR_PARENT_TRANSFORM_ALL in init; it is read by a child's updateTransform
	 * when it reaches this node's parent.
	 */
	int honorParentTransform_;

	/**
	 * Reused scratch objects: __relativeOffsetInPixels for the flipped offset and __rectCache for
	 * the pixel rect in setTextureRect, so those methods allocate nothing and are not reentrant.
	 */
	private CGGeometry.CGPoint __relativeOffsetInPixels = new CGGeometry.CGPoint();	private CGGeometry.CGRect __rectCache = new CGGeometry.CGRect();

	/**
	 * Blend pair passed to glBlendFunc as {src, dst}; draw() only sends it to GL when it differs
	 * from the default pair.
	 */
	int[] blendFunc_ = new int[2]; 	//gl blend src function. GL_ONE, GL_ONE_MINUS_SRC_ALPHA
	CGGeometry.CGRect rect_ = new CGGeometry.CGRect(); // texture rect in points
	CGGeometry.CGRect rectInPixels_ = new CGGeometry.CGRect(); // texture rect in pixels
	CGGeometry.CGPoint offsetPositionInPixels_ = new CGGeometry.CGPoint(); // in pixels

  // texture offset position
	CGGeometry.CGPoint unflippedOffsetPositionFromCenter_ = new CGGeometry.CGPoint(); // in pixels, unflipped

	// RGB colors
	CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(); 
	/**
	 * The RGB as last passed to setColor, before any opacity premultiplying.
	 */
	CCTypes.ccColor3B colorUnmodified_ = new CCTypes.ccColor3B();
	

}

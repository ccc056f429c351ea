/*
 * Draws all its CCSprite descendants (which must share its texture) with one texture atlas.
 * Each descendant owns one atlas slot (atlasIndex), in drawing order; dirty sprites rewrite
 * their quad in draw() through updateTransform.
 */
package com.dy.android.cocos2d;

import android.opengl.GLES10;

import java.util.ArrayList;

public class CCSpriteBatchNode extends CCNode {
	static final int defaultCapacity = 29;

	CCTextureAtlas textureAtlas_;
	int[] blendFunc_ = new int[2];
	/** All sprites in the atlas, ordered by atlasIndex. */
	ArrayList<CCSprite> descendants_ = new ArrayList<CCSprite>();

	public CCTexture2D texture() {
		return textureAtlas_.texture();
	}

	public CCTextureAtlas textureAtlas() {
		return textureAtlas_;
	}

	public void initWithTexture(CCTexture2D tex, int capacity) {
		super.init();
		blendFunc_[0] = GLES10.GL_ONE;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		textureAtlas_ = new CCTextureAtlas();
		textureAtlas_.initWithTexture(tex, capacity);
		if (tex == null || !tex.hasPremultipliedAlpha()) {
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		}
		descendants_.clear();
	}

	/** Children are drawn by the atlas, not visited. */
	public void visit() {
		if (!visible_)
			return;
		GLES10.glPushMatrix();
		transform();
		draw();
		GLES10.glPopMatrix();
	}

	public CCNode addChild(CCNode child, int z, int aTag) {
		CCSprite sprite = (CCSprite) child;
		CCNode ret = super.addChild(child, z, aTag);
		insertChildInAtlas(sprite, atlasIndexForChild(sprite, z));
		return ret;
	}

	public void reorderChild(CCNode child, int z) {
		if (z == child.zOrder())
			return;
		child.retain();
		removeChild(child, false);
		addChild(child, z);
		child.release();
	}

	public void removeChild(CCNode child, boolean doCleanup) {
		if (child == null)
			return;
		removeSpriteFromAtlas((CCSprite) child);
		super.removeChild(child, doCleanup);
	}

	public void removeAllChildrenWithCleanup(boolean doCleanup) {
		for (CCSprite s : descendants_)
			s.useSelfRender();
		super.removeAllChildrenWithCleanup(doCleanup);
		descendants_.clear();
		textureAtlas_.removeAllQuads();
	}

	private int highestAtlasIndexInChild(CCSprite sprite) {
		ArrayList<CCNode> children = sprite.children();
		if (children == null || children.size() == 0)
			return sprite.atlasIndex();
		return highestAtlasIndexInChild((CCSprite) children.get(children.size() - 1));
	}

	/** Atlas slot for a sprite just added with z: right after its previous brother's subtree. */
	public int atlasIndexForChild(CCSprite sprite, int z) {
		CCNode parent = sprite.parent();
		ArrayList<CCNode> brothers = parent.children();
		int childIndex = brothers.indexOf(sprite);
		CCSprite previous = childIndex > 0 ? (CCSprite) brothers.get(childIndex - 1) : null;

		if (parent == this) {
			if (childIndex == 0)
				return 0;
			return highestAtlasIndexInChild(previous) + 1;
		}

		CCSprite p = (CCSprite) parent;
		if (childIndex == 0)
			return z < 0 ? p.atlasIndex() : p.atlasIndex() + 1;
		if ((previous.zOrder() < 0 && z < 0) || (previous.zOrder() >= 0 && z >= 0))
			return highestAtlasIndexInChild(previous) + 1;
		return p.atlasIndex() + 1;
	}

	public void insertChildInAtlas(CCSprite sprite, int index) {
		sprite.useBatchNode(this);
		sprite.setAtlasIndex(index);
		sprite.setDirty(true);

		textureAtlas_.insertQuad(sprite.quad(), index);
		descendants_.add(index, sprite);
		for (int i = index + 1; i < descendants_.size(); i++) {
			CCSprite s = descendants_.get(i);
			s.setAtlasIndex(s.atlasIndex() + 1);
		}

		ArrayList<CCNode> children = sprite.children();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				CCSprite child = (CCSprite) children.get(i);
				insertChildInAtlas(child, atlasIndexForChild(child, child.zOrder()));
			}
		}
	}

	public void removeSpriteFromAtlas(CCSprite sprite) {
		int index = descendants_.indexOf(sprite);
		if (index != -1) {
			textureAtlas_.removeQuadAtIndex(sprite.atlasIndex());
			descendants_.remove(index);
			for (int i = index; i < descendants_.size(); i++) {
				CCSprite s = descendants_.get(i);
				s.setAtlasIndex(s.atlasIndex() - 1);
			}
		}
		sprite.useSelfRender();

		ArrayList<CCNode> children = sprite.children();
		if (children != null) {
			for (int i = 0; i < children.size(); i++)
				removeSpriteFromAtlas((CCSprite) children.get(i));
		}
	}

	public void draw() {
		if (textureAtlas_.totalQuads() == 0)
			return;
		for (int i = 0; i < descendants_.size(); i++) {
			CCSprite s = descendants_.get(i);
			if (s.dirty())
				s.updateTransform();
		}
		boolean newBlend = blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
		if (newBlend)
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		textureAtlas_.drawQuads();
		if (newBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	}
}

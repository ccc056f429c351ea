/*
 * A text label drawn from a character map image: glyphs of itemWidth x itemHeight pixels laid
 * out row by row, the first one being startChar. One atlas quad per character.
 */
package com.dy.android.cocos2d;

import android.opengl.GLES10;

import com.dy.android.CoreTypes.NSObject;

public class CCLabelAtlas extends CCNode implements CCProtocols.CCRGBAProtocol, CCProtocols.CCLabelProtocol {
	CCTextureAtlas textureAtlas_;
	String string_;
	int itemWidth_, itemHeight_;
	char mapStartChar_;
	int itemsPerRow_;
	CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(255, 255, 255);
	CCTypes.ccColor3B colorUnmodified_ = new CCTypes.ccColor3B(255, 255, 255);
	int opacity_ = 255;
	boolean opacityModifyRGB_;
	int[] blendFunc_ = new int[2];
	private float[] quad_ = new float[com.hg.android.cocos2d.CCSprite.QUAD_SIZE];

	public static <T extends CCLabelAtlas> T labelWithString(Class<T> clazz, String string, String charMapFile,
			int itemWidth, int itemHeight, char startChar) {
		T label = NSObject.alloc(clazz);
		label.initWithString(string, charMapFile, itemWidth, itemHeight, startChar);
		return label;
	}

	public void initWithString(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		super.init();
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(charMapFile);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		itemWidth_ = (int) (itemWidth * f);
		itemHeight_ = (int) (itemHeight * f);
		mapStartChar_ = startChar;
		textureAtlas_ = new CCTextureAtlas();
		textureAtlas_.initWithTexture(texture, Math.max(1, string.length()));
		if (texture != null)
			// glyphs fill the image, not the power-of-two padding
			itemsPerRow_ = (int) texture.contentSizeInPixels().width / itemWidth_;
		opacityModifyRGB_ = texture != null && texture.hasPremultipliedAlpha();
		blendFunc_[0] = opacityModifyRGB_ ? GLES10.GL_ONE : GLES10.GL_SRC_ALPHA;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		setString(string);
	}

	public String string() {
		return string_;
	}

	public void setString(String newString) {
		string_ = newString;
		int n = newString.length();
		if (n > textureAtlas_.capacity())
			textureAtlas_.resizeCapacity(n);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		setContentSize(n * itemWidth_ / f, itemHeight_ / f);
		updateAtlasValues();
	}

	/** Rebuilds one quad per character of the string. */
	void updateAtlasValues() {
		CCTexture2D texture = textureAtlas_.texture();
		textureAtlas_.removeAllQuads();
		if (texture == null || itemsPerRow_ == 0)
			return;
		float texW = texture.pixelsWide();
		float texH = texture.pixelsHigh();
		float[] q = quad_;
		int n = string_.length();
		for (int i = 0; i < n; i++) {
			int a = string_.charAt(i) - mapStartChar_;
			float row = a / itemsPerRow_;
			float col = a % itemsPerRow_;
			float left = col * itemWidth_ / texW;
			float right = left + itemWidth_ / texW;
			float top = row * itemHeight_ / texH;
			float bottom = top + itemHeight_ / texH;
			float x1 = i * itemWidth_, x2 = x1 + itemWidth_;
			float y2 = itemHeight_;
			// bl, br, tl, tr
			q[0] = x1; q[1] = 0; q[2] = 0;
			q[3] = x2; q[4] = 0; q[5] = 0;
			q[6] = x1; q[7] = y2; q[8] = 0;
			q[9] = x2; q[10] = y2; q[11] = 0;
			int t = com.hg.android.cocos2d.CCSprite.TEX_OFFSET;
			q[t] = left; q[t + 1] = bottom;
			q[t + 2] = right; q[t + 3] = bottom;
			q[t + 4] = left; q[t + 5] = top;
			q[t + 6] = right; q[t + 7] = top;
			textureAtlas_.updateQuadData(q, i);
		}
		updateColor();
	}

	void updateColor() {
		for (int i = 0; i < textureAtlas_.totalQuads(); i++)
			textureAtlas_.setQuadColor(i, color_.r, color_.g, color_.b, opacity_);
	}

	public void draw() {
		boolean newBlend = blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
		if (newBlend)
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		textureAtlas_.drawQuads();
		if (newBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	}

	// CCRGBAProtocol

	public void setColor(CCTypes.ccColor3B color3) {
		setColor(color3.r, color3.g, color3.b);
	}

	public void setColor(int r, int g, int b) {
		colorUnmodified_.set(r, g, b);
		color_.set(r, g, b);
		if (opacityModifyRGB_)
			color_.set(r * opacity_ / 255, g * opacity_ / 255, b * opacity_ / 255);
		updateColor();
	}

	public CCTypes.ccColor3B color() {
		return opacityModifyRGB_ ? colorUnmodified_ : color_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		if (opacityModifyRGB_)
			setColor(colorUnmodified_.r, colorUnmodified_.g, colorUnmodified_.b);
		else
			updateColor();
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacityModifyRGB(boolean modify) {
		CCTypes.ccColor3B old = color();
		int r = old.r, g = old.g, b = old.b;
		opacityModifyRGB_ = modify;
		setColor(r, g, b);
	}
}

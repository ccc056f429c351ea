/*
 * An OpenGL texture made from a Bitmap or a text string. The image is copied into a
 * power-of-two texture; maxS/maxT give the used part. name() is the GL name, or a Java-side
 * unique number when GL hands out none (no real context), since sprites compare names.
 */
package com.dy.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CCTexture2D extends NSObject {

	public enum Texture2DPixelFormat {
		kTexture2DPixelFormat_RGBA8888,
		kTexture2DPixelFormat_RGBA4444,
		kTexture2DPixelFormat_A8,
	}

	private static Texture2DPixelFormat defaultAlphaPixelFormat_ = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
	private static int lastFakeName_ = 0x40000000;

	int name_;
	int width_, height_;
	float maxS_, maxT_;
	boolean hasPremultipliedAlpha_;
	CGGeometry.CGSize size_ = new CGGeometry.CGSize();

	public static Texture2DPixelFormat defaultAlphaPixelFormat() {
		return defaultAlphaPixelFormat_;
	}

	public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat format) {
		defaultAlphaPixelFormat_ = format;
	}

	public int name() {
		return name_;
	}

	public int pixelsWide() {
		return width_;
	}

	public int pixelsHigh() {
		return height_;
	}

	public float maxS() {
		return maxS_;
	}

	public float maxT() {
		return maxT_;
	}

	public boolean hasPremultipliedAlpha() {
		return hasPremultipliedAlpha_;
	}

	public CGGeometry.CGSize contentSizeInPixels() {
		return size_;
	}

	public CGGeometry.CGSize contentSize() {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		return CGGeometry.CGSizeMake(size_.width / f, size_.height / f);
	}

	/** Uploads the image; the caller may recycle it afterwards. */
	public void initWithImage(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int potW = nextPOT(w);
		int potH = nextPOT(h);
		Bitmap.Config config;
		switch (defaultAlphaPixelFormat_) {
		case kTexture2DPixelFormat_RGBA4444:
			config = Bitmap.Config.ARGB_4444;
			break;
		case kTexture2DPixelFormat_A8:
			config = Bitmap.Config.ALPHA_8;
			break;
		default:
			config = Bitmap.Config.ARGB_8888;
			break;
		}
		Bitmap upload = image;
		if (potW != w || potH != h || image.getConfig() != config) {
			upload = Bitmap.createBitmap(potW, potH, config);
			new Canvas(upload).drawBitmap(image, 0, 0, null);
		}

		int[] names = new int[1];
		GLES10.glGenTextures(1, names, 0);
		name_ = names[0] != 0 ? names[0] : ++lastFakeName_;
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_);
		setAntiAliasTexParameters();
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, upload, 0);
		if (upload != image)
			upload.recycle();

		width_ = potW;
		height_ = potH;
		size_.set(w, h);
		maxS_ = w / (float) potW;
		maxT_ = h / (float) potH;
		// Android bitmaps are uploaded premultiplied
		hasPremultipliedAlpha_ = true;
	}

	/** Renders text into a texture of the given size (points). */
	public void initWithString(String text, CGGeometry.CGSize dimensions, Paint.Align align, String fontName, float fontSize) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		int w = Math.max(1, (int) Math.ceil(dimensions.width * f));
		int h = Math.max(1, (int) Math.ceil(dimensions.height * f));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(fontName == null ? Typeface.DEFAULT : Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize * f);
		paint.setColor(0xffffffff);
		paint.setTextAlign(align);
		float x = align == Paint.Align.CENTER ? w / 2f : align == Paint.Align.RIGHT ? w : 0;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float y = -paint.ascent();
		float lineHeight = paint.descent() - paint.ascent();
		for (String line : text.split("\n")) {
			canvas.drawText(line, x, y, paint);
			y += lineHeight;
		}
		initWithImage(bitmap);
		bitmap.recycle();
	}

	/** Draws the whole texture with its bottom-left corner at the point (points). */
	public void drawAtPoint(CGGeometry.CGPoint point) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float x1 = point.x * f, y1 = point.y * f;
		float x2 = x1 + size_.width, y2 = y1 + size_.height;
		FloatBuffer vertices = floatBuffer(new float[] { x1, y1, x2, y1, x1, y2, x2, y2 });
		FloatBuffer coords = floatBuffer(new float[] { 0, maxT_, maxS_, maxT_, 0, 0, maxS_, 0 });
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, coords);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void setAliasTexParameters() {
		setTexParameters(GLES10.GL_NEAREST);
	}

	public void setAntiAliasTexParameters() {
		setTexParameters(GLES10.GL_LINEAR);
	}

	private void setTexParameters(int filter) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, filter);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, filter);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
	}

	/** Frees the GL texture (used by the texture cache). */
	void deleteTexture() {
		GLES10.glDeleteTextures(1, new int[] { name_ }, 0);
	}

	static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}

	private static int nextPOT(int x) {
		int p = 1;
		while (p < x)
			p <<= 1;
		return p;
	}
}

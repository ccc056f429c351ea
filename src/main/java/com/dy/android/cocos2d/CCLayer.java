/*
 * A full-window node that can receive touches. init sizes it to the window, anchors it at the
 * centre without relative anchoring and leaves touch off. While it is running with touch enabled
 * it is registered with the touch dispatcher as a targeted delegate. CCLayerColor draws a plain
 * coloured rectangle over its content size.
 */
package com.dy.android.cocos2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import android.opengl.GLES10;
import android.view.MotionEvent;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.support.UITouch;

public class CCLayer extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	protected boolean isTouchEnabled_;

	@Override
	public void init() {
		super.init();
		setContentSize(CCDirector.sharedDirector().winSize());
		setIsRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		isTouchEnabled_ = false;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	/** Registers or unregisters at once when the layer is running. */
	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled_ != enabled) {
			isTouchEnabled_ = enabled;
			if (isRunning_) {
				if (enabled)
					registerWithTouchDispatcher();
				else
					CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			}
		}
	}

	/** Default registration: targeted, priority 0, swallowing claimed touches. */
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onEnter() {
		// registered before the children, so the dispatcher sees parents first
		if (isTouchEnabled_)
			registerWithTouchDispatcher();
		super.onEnter();
	}

	@Override
	public void onExit() {
		if (isTouchEnabled_)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/** Claims every touch unless overridden, so a touch-enabled layer blocks layers below it. */
	public boolean ccTouchBegan(UITouch touch) {
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
	}

	public void ccTouchCancelled(UITouch touch) {
	}

	/** Standard (all-touches) form; the dispatcher only delivers the targeted form. */
	public boolean ccTouchBegan(ArrayList<MotionEvent> touches) {
		return false;
	}

	public static class CCLayerColor extends CCLayer implements CCProtocols.CCRGBAProtocol, CCProtocols.CCBlendProtocol {

		protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
		protected int opacity_;
		protected int[] blendFunc_ = { GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA };
		private FloatBuffer vertices_ = floatBuffer(8);
		private FloatBuffer colors_ = floatBuffer(16);

		private static FloatBuffer floatBuffer(int n) {
			return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}

		public static <T extends CCLayerColor> T layerWithColor(Class<T> type, CCTypes.ccColor4B color) {
			T l = NSObject.alloc(type);
			l.initWithColor(color);
			return l;
		}

		/** A window-sized layer in the given colour and opacity. */
		public void initWithColor(CCTypes.ccColor4B color) {
			init();
			color_.set(color.r, color.g, color.b);
			opacity_ = color.a;
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		}

		public void setColor(CCTypes.ccColor3B color) {
			color_.set(color);
		}

		public void setColor(int r, int g, int b) {
			color_.set(r, g, b);
		}

		public CCTypes.ccColor3B color() {
			return color_;
		}

		public void setOpacity(int opacity) {
			opacity_ = opacity;
		}

		public int opacity() {
			return opacity_;
		}

		/** The colour is always drawn unmultiplied. */
		public void setOpacityModifyRGB(boolean b) {
		}

		public void setBlendFunc(int[] f) {
			blendFunc_[0] = f[0];
			blendFunc_[1] = f[1];
		}

		public int[] blendFunc() {
			return blendFunc_;
		}

		@Override
		public void draw() {
			float w = contentSizeInPixels_.width, h = contentSizeInPixels_.height;
			vertices_.clear();
			vertices_.put(new float[] { 0, 0, w, 0, 0, h, w, h });
			vertices_.position(0);
			colors_.clear();
			for (int i = 0; i < 4; i++)
				colors_.put(new float[] { color_.r / 255f, color_.g / 255f, color_.b / 255f, opacity_ / 255f });
			colors_.position(0);

			// untextured: texture coordinates and texturing off while drawing
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices_);
			GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colors_);

			boolean newBlend = blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
			if (newBlend)
				GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			if (newBlend)
				GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
	}
}

/*
 * Base of the items a CCMenu holds: enabled/selected state and a selector (a public method
 * name(Object sender) or name() of the target) that activate() invokes.
 * CCMenuItemSprite shows one of three images (not children; drawn in the item's space);
 * CCMenuItemToggle shows one of its sub-items and cycles them on activate.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;

import java.lang.reflect.Method;

public class CCMenuItem extends CCNode {
	protected boolean isEnabled_, isSelected_;
	protected Object target;
	protected Method invocation;
	protected boolean isVoidSelector;

	public void initWithTarget(Object target, String selector) {
		init();
		setAnchorPoint(0.5f, 0.5f);
		this.target = target;
		invocation = null;
		isVoidSelector = false;
		if (target != null && selector != null) {
			try {
				invocation = target.getClass().getMethod(selector, Object.class);
			} catch (NoSuchMethodException e) {
				try {
					invocation = target.getClass().getMethod(selector);
					isVoidSelector = true;
				} catch (NoSuchMethodException e2) {
					CCMacros.CCLOGERROR("CCMenuItem: no selector " + selector, e2);
				}
			}
		}
		isEnabled_ = true;
		isSelected_ = false;
	}

	/** Invokes the selector with this item as sender, if enabled. */
	public void activate() {
		if (isEnabled_ && invocation != null) {
			try {
				if (isVoidSelector)
					invocation.invoke(target);
				else
					invocation.invoke(target, this);
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Cannot invoke " + invocation, e);
			}
		}
	}

	public void selected() {
		isSelected_ = true;
	}

	public void unselected() {
		isSelected_ = false;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public boolean isSelected() {
		return isSelected_;
	}

	/** The item's box in its parent's space (unscaled). */
	public CGGeometry.CGRect rect() {
		CGGeometry.CGSize s = contentSize();
		return CGGeometry.CGRectMake(position.x - s.width * anchorPoint_.x, position.y - s.height * anchorPoint_.y,
				s.width, s.height);
	}

	public static class CCMenuItemSprite extends CCMenuItem implements CCProtocols.CCRGBAProtocol {
		protected CCNode normalImage_, selectedImage_, disabledImage_;

		public static <T extends CCNode & CCProtocols.CCRGBAProtocol> CCMenuItemSprite itemFromNormalSprite(
				T normalSprite, T selectedSprite, Object target, String selector) {
			CCMenuItemSprite item = new CCMenuItemSprite();
			item.initFromNormalSprite(normalSprite, selectedSprite, null, target, selector);
			return item;
		}

		public static <T extends CCNode & CCProtocols.CCRGBAProtocol, S extends CCMenuItemSprite> S itemFromNormalSprite(
				Class<S> clazz, T normalSprite, T selectedSprite) {
			return itemFromNormalSprite(clazz, normalSprite, selectedSprite, null, null);
		}

		public static <T extends CCNode & CCProtocols.CCRGBAProtocol, S extends CCMenuItemSprite> S itemFromNormalSprite(
				Class<S> clazz, T normalSprite, T selectedSprite, Object target, String selector) {
			S item = NSObject.alloc(clazz);
			item.initFromNormalSprite(normalSprite, selectedSprite, null, target, selector);
			return item;
		}

		public <T extends CCNode & CCProtocols.CCRGBAProtocol> void initFromNormalSprite(T normalSprite,
				T selectedSprite, T disabledSprite, Object target, String selector) {
			initWithTarget(target, selector);
			normalImage_ = normalSprite;
			selectedImage_ = selectedSprite;
			disabledImage_ = disabledSprite;
			setContentSize(normalSprite.contentSize());
		}

		public void setNormalImage(CCNode image) {
			keepColor(normalImage_, image);
			normalImage_ = image;
			setContentSize(image.contentSize());
		}

		public void setSelectedImage(CCNode image) {
			keepColor(normalImage_, image);
			selectedImage_ = image;
		}

		/** A replacing image keeps the colour and opacity the item had. */
		private static void keepColor(CCNode from, CCNode to) {
			if (from == null || to == null)
				return;
			CCProtocols.CCRGBAProtocol f = (CCProtocols.CCRGBAProtocol) from;
			CCProtocols.CCRGBAProtocol t = (CCProtocols.CCRGBAProtocol) to;
			t.setColor(f.color());
			t.setOpacity(f.opacity());
		}

		/** Draws the image for the current state (disabled, selected or normal). */
		public void draw() {
			CCNode image = normalImage_;
			if (!isEnabled_ && disabledImage_ != null)
				image = disabledImage_;
			else if (isSelected_ && selectedImage_ != null)
				image = selectedImage_;
			image.draw();
		}

		public void setColor(CCTypes.ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		public void setColor(int r, int g, int b) {
			((CCProtocols.CCRGBAProtocol) normalImage_).setColor(r, g, b);
			if (selectedImage_ != null)
				((CCProtocols.CCRGBAProtocol) selectedImage_).setColor(r, g, b);
			if (disabledImage_ != null)
				((CCProtocols.CCRGBAProtocol) disabledImage_).setColor(r, g, b);
		}

		public CCTypes.ccColor3B color() {
			return ((CCProtocols.CCRGBAProtocol) normalImage_).color();
		}

		public void setOpacity(int opacity) {
			((CCProtocols.CCRGBAProtocol) normalImage_).setOpacity(opacity);
			if (selectedImage_ != null)
				((CCProtocols.CCRGBAProtocol) selectedImage_).setOpacity(opacity);
			if (disabledImage_ != null)
				((CCProtocols.CCRGBAProtocol) disabledImage_).setOpacity(opacity);
		}

		public int opacity() {
			return ((CCProtocols.CCRGBAProtocol) normalImage_).opacity();
		}

		public void setOpacityModifyRGB(boolean modify) {
			((CCProtocols.CCRGBAProtocol) normalImage_).setOpacityModifyRGB(modify);
			if (selectedImage_ != null)
				((CCProtocols.CCRGBAProtocol) selectedImage_).setOpacityModifyRGB(modify);
			if (disabledImage_ != null)
				((CCProtocols.CCRGBAProtocol) disabledImage_).setOpacityModifyRGB(modify);
		}
	}

	public static class CCMenuItemToggle extends CCMenuItem {
		private static final int kCurrentItem = 0xc0c05001;

		protected int selectedIndex_ = -1;
		protected CCMenuItem[] subItems_;

		public static CCMenuItemToggle itemWithTarget(Object target, String selector, CCMenuItem... items) {
			CCMenuItemToggle t = new CCMenuItemToggle();
			t.initWithTarget(target, selector, items);
			return t;
		}

		public void initWithTarget(Object target, String selector, CCMenuItem... items) {
			initWithTarget(target, selector);
			subItems_ = items;
			selectedIndex_ = -1;
			setSelectedIndex(0);
		}

		/** Shows the sub-item at index as the only child; the toggle takes its size. */
		public void setSelectedIndex(int index) {
			if (index == selectedIndex_)
				return;
			selectedIndex_ = index;
			CCNode current = getChildByTag(kCurrentItem);
			if (current != null)
				removeChild(current, false);
			CCMenuItem item = subItems_[index];
			addChild(item, 0, kCurrentItem);
			CGGeometry.CGSize s = item.contentSize();
			setContentSize(s);
			item.setAnchorPoint(0, 0);
			item.setPosition(0, 0);
		}

		public void selected() {
			super.selected();
			subItems_[selectedIndex_].selected();
		}

		public void unselected() {
			super.unselected();
			subItems_[selectedIndex_].unselected();
		}

		/** Moves to the next sub-item, then fires the selector. */
		public void activate() {
			if (isEnabled_)
				setSelectedIndex((selectedIndex_ + 1) % subItems_.length);
			super.activate();
		}
	}
}

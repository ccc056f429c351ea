/*
 * A layer holding CCMenuItems. A touch that begins on a visible, enabled item selects it;
 * moving reselects the item under the finger; lifting activates it. Registered as a
 * swallowing targeted touch delegate at touchPriority_.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.support.UITouch;

public class CCMenu extends CCLayer implements CCProtocols.CCRGBAProtocol {
	static final float kDefaultPadding = 5;
	/** Default touch priority of menus. */
	public static final int kCCMenuTouchPriority = -128;

	protected int touchPriority_ = kCCMenuTouchPriority;
	protected CCMenuItem selectedItem_;
	protected boolean tracking_;
	protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(255, 255, 255);
	protected int opacity_ = 255;

	/** A menu with the given items; null items (and a null array) are skipped. */
	public static <T extends CCMenu> T menuWithItems(Class<T> clazz, CCMenuItem... items) {
		T menu = NSObject.alloc(clazz);
		menu.initWithItems(items);
		return menu;
	}

	public void initWithItems(CCMenuItem... items) {
		init();
		setIsTouchEnabled(true);
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		setIsRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s);
		setPosition(s.width / 2, s.height / 2);
		if (items != null) {
			for (CCMenuItem item : items) {
				if (item != null)
					addChild(item, 0);
			}
		}
		selectedItem_ = null;
		tracking_ = false;
	}

	/** Sets the touch priority, registering again if already registered. */
	public void setTouchPriority(int priority) {
		if (touchPriority_ == priority)
			return;
		touchPriority_ = priority;
		if (isRunning_ && isTouchEnabled_) {
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			registerWithTouchDispatcher();
		}
	}

	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, touchPriority_, true);
	}

	// alignment: items centred around the menu's origin

	public void alignItemsVertically() {
		alignItemsVerticallyWithPadding(kDefaultPadding);
	}

	/** Stacks the items top to bottom, centred on (0,0). */
	public void alignItemsVerticallyWithPadding(float padding) {
		float height = -padding;
		for (CCNode item : children_)
			height += item.contentSize().height * item.scaleY() + padding;
		float y = height / 2.0f;
		for (CCNode item : children_) {
			float h = item.contentSize().height * item.scaleY();
			item.setPosition(0, y - h / 2.0f);
			y -= h + padding;
		}
	}

	/** Lines the items up left to right, centred on (0,0). */
	public void alignItemsHorizontallyWithPadding(float padding) {
		float width = -padding;
		for (CCNode item : children_)
			width += item.contentSize().width * item.scaleX() + padding;
		float x = -width / 2.0f;
		for (CCNode item : children_) {
			float w = item.contentSize().width * item.scaleX();
			item.setPosition(x + w / 2.0f, 0);
			x += w + padding;
		}
	}

	// touches

	/** The visible, enabled item under the touch, or null. */
	protected CCMenuItem itemForTouch(UITouch touch) {
		CGGeometry.CGPoint location = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		for (int i = children_.size() - 1; i >= 0; i--) {
			CCNode node = children_.get(i);
			if (!(node instanceof CCMenuItem))
				continue;
			CCMenuItem item = (CCMenuItem) node;
			if (item.visible() && item.isEnabled()) {
				CGGeometry.CGPoint local = item.convertToNodeSpace(location);
				CGGeometry.CGRect r = item.rect();
				if (local.x >= 0 && local.y >= 0 && local.x <= r.size.width && local.y <= r.size.height)
					return item;
			}
		}
		return null;
	}

	public boolean ccTouchBegan(UITouch touch) {
		if (tracking_ || !visible_)
			return false;
		for (CCNode c = parent_; c != null; c = c.parent()) {
			if (!c.visible())
				return false;
		}
		selectedItem_ = itemForTouch(touch);
		if (selectedItem_ != null) {
			selectedItem_.selected();
			tracking_ = true;
			return true;
		}
		return false;
	}

	public void ccTouchMoved(UITouch touch) {
		CCMenuItem current = itemForTouch(touch);
		if (current != selectedItem_) {
			if (selectedItem_ != null)
				selectedItem_.unselected();
			selectedItem_ = current;
			if (selectedItem_ != null)
				selectedItem_.selected();
		}
	}

	public void ccTouchEnded(UITouch touch) {
		tracking_ = false;
		if (selectedItem_ != null) {
			selectedItem_.unselected();
			selectedItem_.activate();
		}
	}

	public void ccTouchCancelled(UITouch touch) {
		tracking_ = false;
		if (selectedItem_ != null)
			selectedItem_.unselected();
	}

	// CCRGBAProtocol: passed on to the items that have colour

	public void setColor(CCTypes.ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	public void setColor(int r, int g, int b) {
		color_.set(r, g, b);
		for (CCNode item : children_) {
			if (item instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) item).setColor(r, g, b);
		}
	}

	public CCTypes.ccColor3B color() {
		return color_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		for (CCNode item : children_) {
			if (item instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) item).setOpacity(opacity);
		}
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacityModifyRGB(boolean modify) {
	}
}

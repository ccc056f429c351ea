/*
 * A menu whose alignment fits its content size around the items (relative anchor point, so
 * position and anchor place that box), with a boundary rect it can be kept inside (scrolling
 * lists), a selected item for key navigation (DPAD up/down) and a settable touch priority.
 */
package com.dy.android.cocos2d.extensions;

import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCMenu;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;

public class CCMenuAdvanced extends CCMenu {
	protected CGGeometry.CGRect boundaryRect_ = new CGGeometry.CGRect();

	public void initWithItems(CCMenuItem... items) {
		super.initWithItems(items);
		setIsRelativeAnchorPoint(true);
		setContentSize(0, 0);
		boundaryRect_ = new CGGeometry.CGRect();
	}

	public void setPriority(int priority) {
		setTouchPriority(priority);
	}

	public void alignItemsVerticallyWithPadding(float padding) {
		alignItemsVerticallyWithPadding(padding, false);
	}

	/** Stacks the items (top to bottom, or bottom to top) and fits the content size to them. */
	public void alignItemsVerticallyWithPadding(float padding, boolean bottomToTop) {
		float height = -padding;
		float width = 0;
		for (CCNode item : children_) {
			height += item.contentSize().height * item.scaleY() + padding;
			width = Math.max(width, item.contentSize().width * item.scaleX());
		}
		setContentSize(width, height);
		float y = bottomToTop ? 0 : height;
		for (CCNode item : children_) {
			float w = item.contentSize().width * item.scaleX();
			float h = item.contentSize().height * item.scaleY();
			if (!bottomToTop)
				y -= h;
			CGGeometry.CGPoint a = item.anchorPoint();
			item.setPosition(width / 2.0f + (a.x - 0.5f) * w, y + a.y * h);
			y += bottomToTop ? h + padding : -padding;
		}
	}

	/** Lines the items up left to right and fits the content size to them. */
	public void alignItemsHorizontallyWithPadding(float padding) {
		float width = -padding;
		float height = 0;
		for (CCNode item : children_) {
			width += item.contentSize().width * item.scaleX() + padding;
			height = Math.max(height, item.contentSize().height * item.scaleY());
		}
		setContentSize(width, height);
		float x = 0;
		for (CCNode item : children_) {
			float w = item.contentSize().width * item.scaleX();
			float h = item.contentSize().height * item.scaleY();
			CGGeometry.CGPoint a = item.anchorPoint();
			item.setPosition(x + a.x * w, height / 2.0f + (a.y - 0.5f) * h);
			x += w + padding;
		}
	}

	public CGGeometry.CGRect boundaryRect() {
		return boundaryRect_;
	}

	public void setBoundaryRect(CGGeometry.CGRect rect) {
		boundaryRect_.set(rect);
	}

	/**
	 * Moves the menu so its top right corner stays between the boundary's top right corner and
	 * that corner pushed out by how much the menu is larger than the boundary.
	 */
	public void fixPosition() {
		if (CGGeometry.CGRectIsNull(boundaryRect_))
			return;
		CGGeometry.CGRect r = boundingBox();
		float right = r.origin.x + r.size.width;
		float top = r.origin.y + r.size.height;
		CGGeometry.CGRect b = boundaryRect_;
		float minX = b.origin.x + b.size.width;
		float maxX = b.origin.x + Math.max(r.size.width, b.size.width);
		float minY = b.origin.y + b.size.height;
		float maxY = b.origin.y + Math.max(r.size.height, b.size.height);
		float newRight = Math.min(Math.max(right, minX), maxX);
		float newTop = Math.min(Math.max(top, minY), maxY);
		setPosition(position.x + newRight - right, position.y + newTop - top);
	}

	public CCMenuItem selectedItem() {
		return selectedItem_;
	}

	/** Highlights the item, unselecting the one selected before. */
	public void selectMenuItem(CCMenuItem item, boolean withSound) {
		if (selectedItem_ != null && selectedItem_ != item)
			selectedItem_.unselected();
		selectedItem_ = item;
		if (item != null)
			item.selected();
	}

	public void unselectMenuItem(CCMenuItem item, boolean withSound) {
		if (item == null)
			return;
		item.unselected();
		if (item == selectedItem_)
			selectedItem_ = null;
	}

	/** DPAD up/down select the previous/next item. */
	public void ccKeyUp(KeyEvent event, int keyCode) {
		int index = selectedItem_ != null ? children_.indexOf(selectedItem_) : -1;
		int next = index;
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			next = Math.min(index + 1, children_.size() - 1);
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			next = Math.max(index - 1, 0);
		if (next != index && next >= 0)
			selectMenuItem((CCMenuItem) children_.get(next), true);
	}
}

package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.extensions.CCMenuAdvanced;
import com.dy.android.cocos2d.support.UITouch;

/**
 * CCMenuAdvanced with click sounds that can be switched off and, when a boundary rect is set
 * (scrolling list), vertical drags: a drag cancels the touched item and leaves its last step
 * in lastDelta, which the scene turns into the scroll movement.
 */
public class MenuAdvanced extends CCMenuAdvanced {
	/** How far (points) a touch moves before it counts as a drag. */
	static final float kDragThreshold = 10;

	protected boolean hasSound_ = true;
	protected float lastDelta_;
	protected boolean dragging_;
	protected CGGeometry.CGPoint touchStart_ = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint touchLast_ = new CGGeometry.CGPoint();

	public float getLastDelta() {
		return lastDelta_;
	}

	public void setLastDelta(float delta) {
		lastDelta_ = delta;
	}

	public void setHasSound(boolean hasSound) {
		hasSound_ = hasSound;
	}

	/** Selects the item, with its click sound when withSound (and the menu has sound). */
	protected void selectWithSound(CCMenuItem item, boolean withSound) {
		if (item instanceof MenuItemSound)
			((MenuItemSound) item).selected(withSound && hasSound_);
		else
			item.selected();
	}

	@Override
	public void selectMenuItem(CCMenuItem item, boolean withSound) {
		if (selectedItem_ != null && selectedItem_ != item)
			selectedItem_.unselected();
		selectedItem_ = item;
		if (item != null)
			selectWithSound(item, withSound);
	}

	/** A new touch is taken only when not tracking one and the menu and its parents are visible. */
	protected boolean canTrack() {
		if (tracking_ || !visible_)
			return false;
		for (CCNode c = parent_; c != null; c = c.parent()) {
			if (!c.visible())
				return false;
		}
		return true;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (!canTrack())
			return false;
		CCMenuItem item = itemForTouch(touch);
		if (item == null)
			return false;
		selectMenuItem(item, true);
		tracking_ = true;
		dragging_ = false;
		touchStart_.set(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		touchLast_.set(touchStart_);
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (CGGeometry.CGRectIsNull(boundaryRect_)) {
			CCMenuItem current = itemForTouch(touch);
			if (current != selectedItem_) {
				if (selectedItem_ != null)
					selectedItem_.unselected();
				selectedItem_ = current;
				if (current != null)
					selectWithSound(current, true);
			}
			return;
		}
		CGGeometry.CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		if (!dragging_ && Math.abs(p.y - touchStart_.y) > kDragThreshold) {
			dragging_ = true;
			if (selectedItem_ != null)
				selectedItem_.unselected();
			selectedItem_ = null;
		}
		if (dragging_)
			lastDelta_ = p.y - touchLast_.y;
		touchLast_.set(p);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		tracking_ = false;
		dragging_ = false;
		if (selectedItem_ != null) {
			selectedItem_.unselected();
			selectedItem_.activate();
		}
	}
}

package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.support.UITouch;

/**
 * A menu in which one item stays selected. Tapping another item selects it (the old one is
 * unselected) and activates it; tapping the selected item activates it again only with
 * alwaysActivate.
 */
public class RadioButtonMenu extends MenuAdvanced {
	protected boolean alwaysActivate_;
	/** the item under the finger */
	protected CCMenuItem pressedItem_;

	public void setAlwaysActivate(boolean alwaysActivate) {
		alwaysActivate_ = alwaysActivate;
	}

	public void selectFirstMenuItem(boolean withSound) {
		selectMenuItem((CCMenuItem) children_.get(0), withSound);
	}

	/** Moves the selection to the item (key press); the caller activates it. */
	public void selectItem(CCMenuItem item, boolean withSound) {
		selectMenuItem(item, withSound);
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (!canTrack())
			return false;
		pressedItem_ = itemForTouch(touch);
		if (pressedItem_ == null)
			return false;
		selectWithSound(pressedItem_, true);
		tracking_ = true;
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		CCMenuItem current = itemForTouch(touch);
		if (current != pressedItem_) {
			if (pressedItem_ != null && pressedItem_ != selectedItem_)
				pressedItem_.unselected();
			pressedItem_ = current;
			if (current != null)
				selectWithSound(current, true);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		tracking_ = false;
		CCMenuItem item = pressedItem_;
		pressedItem_ = null;
		if (item == null)
			return;
		boolean changed = item != selectedItem_;
		if (changed) {
			if (selectedItem_ != null)
				selectedItem_.unselected();
			selectedItem_ = item;
		}
		if (changed || alwaysActivate_)
			item.activate();
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		tracking_ = false;
		if (pressedItem_ != null && pressedItem_ != selectedItem_)
			pressedItem_.unselected();
		pressedItem_ = null;
	}
}

/*
 * A scale button that fires its target as soon as it is pressed. It fires again on release only if
 * it was held longer than LONG_PRESS_TIME. activationTime holds the press time. longPressRelease
 * lets the target tell a release call from a press call through isLongPressRelease. Because
 * enableXperia is forced true, the inherited selected always pulses.
 */
package dy.android.at.flowerdefense.cocos2dextensions;

import android.content.res.Configuration;

import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCMacros;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;

public class MenuButtonScaleLongPress extends MenuButtonScale {
	
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> MenuButtonScaleLongPress itemFromNormalSprite(T normalSprite, T selectedSprite) {
		MenuButtonScaleLongPress sprite = new MenuButtonScaleLongPress();
		sprite.initFromNormalSprite(normalSprite, selectedSprite, null, null, null);
		return sprite;
	}

	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> MenuButtonScaleLongPress itemFromNormalSprite(T normalSprite, T selectedSprite, T disabledSprite, Object target, String selector) {
		MenuButtonScaleLongPress sprite = new MenuButtonScaleLongPress();
		sprite.initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, target, selector);
		return sprite;
	}
	
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> MenuButtonScaleLongPress itemFromNormalSprite(T normalSprite, T selectedSprite, Object target, String selector) {
		MenuButtonScaleLongPress sprite = new MenuButtonScaleLongPress();
		sprite.initFromNormalSprite(normalSprite, selectedSprite, null, target, selector);
		return sprite;
	}
	
	/**
	 * Milliseconds, compared against differences of System.currentTimeMillis.
	 */
	public static final int LONG_PRESS_TIME = 350;
	protected long activationTime;
	protected boolean longPressRelease;
	
	
	@Override
	public void activate( ) {
		if(isEnabled_) {
			long time = System.currentTimeMillis();
			// Example: 200 ms after selected nothing fires, and at 400 ms fireEvent runs.
			if( time - activationTime > LONG_PRESS_TIME) {
				fireEvent();
			}
		}
	}
	
	
	@Override
	public void selected() {
		// Resets the resting scale to 1.0, discarding any value captured earlier.
		originalScale_ = 1.0f;
		longPressRelease = false;
		// If any action is still running on this node, for example the pulse from an earlier short
		// press, this press stops it, snaps to scale 1.0 and clears the selection instead of
		// selecting again.
		if(CCActionManager.sharedManager().numberOfRunningActionsInTarget(this) > 0) {
			stopAllActions();
			setScale(originalScale_);
			isSelected_ = false; 
		}
		else {
			super.selected();
		}
		if(isEnabled_) {
			// The press time is stored before firing, and the target is invoked on every enabled
			// press whichever branch ran above.
			activationTime = System.currentTimeMillis();
			fireEvent();
		}
	}
	
	@Override
	public void unselected( ) {
		if(isEnabled_) {
			long time = System.currentTimeMillis();
			// On a short hold super.unselected is skipped, so the item stays selected and keeps
			// pulsing until the next selected call stops it.
			if(time - activationTime > LONG_PRESS_TIME) {
				// Resetting activationTime means an activate call right after this release sees
				// almost 0 ms and does not fire a second time.
				activationTime = System.currentTimeMillis();
				longPressRelease = true;
				fireEvent();
				isSelected_ = false; 
				originalScale_ = 1.0f;
				super.unselected();
			} else {
				longPressRelease = false;				
			}
		}
	}
	
	public boolean isLongPressRelease() {
		return longPressRelease;
	}
	
	public void fireEvent( ) {
		// Calls the selector with or without this item according to isVoidSelector. An exception
		// is logged and not rethrown.
		if(isEnabled_ && invocation != null) {
			try {
				if (isVoidSelector) {
					invocation.invoke(target);
				} else {
					invocation.invoke(target,this);
				}
			} catch(Exception e) {
				CCMacros.CCLOGERROR("Cannot invoke " + invocation, e);
			}
		}
	}


	@Override
	protected boolean enableXperia(Configuration config) {
		// Long-press buttons always use the pulsing scale animation
		return true;
	}
	
}

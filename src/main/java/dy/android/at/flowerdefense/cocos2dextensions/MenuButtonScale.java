/*
 * A sprite menu item that grows while selected and shrinks back when unselected, with a click only
 * on the first selection. selected picks either an endless pulse or a single quick grow, depending
 * on enableXperia, which subclasses may override. Every scale action shares one tag, so
 * stopActionByTag cancels whichever one is running. originalScale_ is the resting scale all
 * animations return to.
 */
package dy.android.at.flowerdefense.cocos2dextensions;

import android.content.res.Configuration;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;

import dy.android.at.flowerdefense.fdsound.Sound;

public class MenuButtonScale extends CCMenuItem.CCMenuItemSprite implements MenuItemSound {
	/**
	 * Resting scale, 1.0 unless captureOriginalScale is called after the node's scale is changed.
	 */
	protected float originalScale_ = 1.0f;
	protected float scaleValue = 1.25f;
	protected boolean muteSound;

	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> MenuButtonScale itemFromNormalSprite(T normalSprite, T selectedSprite) {
		MenuButtonScale sprite = new MenuButtonScale();
		sprite.initFromNormalSprite(normalSprite, selectedSprite, null, null, null);
		return sprite;
	}

	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> MenuButtonScale itemFromNormalSprite(T normalSprite, T selectedSprite, T disabledSprite, Object target, String selector) {
		MenuButtonScale sprite = new MenuButtonScale();
		sprite.initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, target, selector);
		return sprite;
	}
	
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> MenuButtonScale itemFromNormalSprite(T normalSprite, T selectedSprite, Object target, String selector) {
		MenuButtonScale sprite = new MenuButtonScale();
		sprite.initFromNormalSprite(normalSprite, selectedSprite, null, target, selector);
		return sprite;
	}
	
	public void setScaleValue(float val) {
		scaleValue = val;
	}
	
	public void mute(boolean mute) {
		muteSound = mute;
	}
	
	/**
	 * Cancels any animation and snaps to the resting scale before the target is invoked. A
	 * disabled item does nothing.
	 */
	@Override
	public void activate( ) {
		if(isEnabled_) {
			stopAllActions();
			setScale(originalScale_);
			super.activate();
		}
	}
	
	@Override
	public void selected( ) {
		selected(true);
	}
	
	public void selected( boolean sound ) {
		if( isEnabled_ ) {
			// isSelected_ is checked before super.selected sets it, so repeated selected calls
			// while the item is held click only once.
			if(!isSelected_ && !muteSound && sound) {
				Sound.startSound(Sound.clickScaleButton);
			}
			super.selected();
			// Cancels the previous tagged scale action so two scale actions never run at once.
			stopActionByTag(-1061138430);
			CCAction action;
			if(enableXperia(ResHandler.getResources().getConfiguration())) {
				action = CCAction.CCRepeatForever.actionWithAction(
						CCAction.CCRepeatForever.class, 
						CCActionInterval.CCSequence.actions(
								CCActionEase.CCEaseSineOut.actionWithAction(
										CCActionEase.CCEaseSineOut.class,
													CCActionInterval.CCScaleTo.actionWithDuration(
													CCActionInterval.CCScaleTo.class,
													0.35f,
													originalScale_  * scaleValue)),
								CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class,
													CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
													0.35f,
													originalScale_))));
			}
			else {
				// Non-pulsing path: a 0.1 s grow to originalScale_*scaleValue, for example
				// 1.0*1.25 = 1.25, held until unselected.
				action = CCActionInterval.CCScaleTo.actionWithDuration(
					CCActionInterval.CCScaleTo.class,
					0.1f,
					originalScale_  * scaleValue);
			}
			action.setTag(-1061138430);
			runAction(action);
		}
	}
	

	@Override
	public void unselected( ) {
		if( isEnabled_ ) {
			super.unselected();
			stopActionByTag(-1061138430);
			CCAction action = CCActionInterval.CCScaleTo.actionWithDuration(
					CCActionInterval.CCScaleTo.class,
					0.1f,
					originalScale_);
					action.setTag(-1061138430);
			runAction(action);
		}
	}
	
	/**
	 * Call this after setting the node's scale. Otherwise the animations return to 1.0 instead of
	 * the chosen size.
	 */
	public void captureOriginalScale() {
		originalScale_ = scale();
	}
	
	public float originalScale() {
		return originalScale_;
	}
	
	protected boolean enableXperia(Configuration config) {
		// True only when the CCDeviceConfig device check passes and the configuration reports
		// navigation keys as not hidden.
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}
}

/*
 * A menu item that draws one of six sprites according to its enabled, selected and focus state,
 * and can pulse its scale while it has focus. initWithSprite fills any missing sprite from another
 * one, so draw and the colour and opacity setters can use all six fields without null checks.
 * selected and unselected go through onFocusChanged, which starts or stops the focus action chosen
 * by focusBehaviour_. Selection also plays a click unless muted. The four neighbour fields are
 * only stored and returned here.
 */
package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.fdsound.Sound;

public class MenuButton extends CCMenuItem implements CCFocusProtocol, MenuItemSound, CCProtocols.CCRGBAProtocol {
	public static final int FOCUS_BEHAVIOUR_NONE = 0;
	/**
	 * startFocusAction and stopFocusAction have no case for FOCUS_BEHAVIOUR_CUSTOM, so in this
	 * class it behaves like NONE.
	 */
	public static final int FOCUS_BEHAVIOUR_SCALE = 1;
	public static final int FOCUS_BEHAVIOUR_CUSTOM = 2;
	
	public static final int SELECTION_BEHAVIOUR_NONE = 0;
	public static final int SELECTION_BEHAVIOUR_SCALE = 1;
	
	/**
	 * Written only by onFocusChanged. setFocusBehaviour reads it to decide whether a running focus
	 * action must be swapped.
	 */
	protected boolean hasFocus_;
	
	protected int focusBehaviour_;
	
	protected CCSprite normalImage_;
	protected CCSprite selectedImage_;
	protected CCSprite disabledImage_;
	
	protected CCSprite normalImageFocused_;
	protected CCSprite selectedImageFocused_;
	protected CCSprite disabledImageFocused_;
	
	/**
	 * Peak multiplier for the focus pulse. With the defaults, originalScale_ 1.0 times 1.25, the
	 * button grows to 1.25 and back to 1.0.
	 */
	protected float scaleValue_;
	protected float originalScale_;
	
	/**
	 * Neighbour items for directional focus movement, starting as null. This class never reads
	 * them itself.
	 */
	protected CCMenuItem focusLeft_;
	protected CCMenuItem focusRight_;
	protected CCMenuItem focusTop_;
	protected CCMenuItem focusBottom_;
	
	protected boolean muteSound;
	
	public CCMenuItem focusLeft( ) { 
		return focusLeft_;
	}

	public void setFocusLeft( CCMenuItem focusLeft ) {
		focusLeft_ = focusLeft;
	}

	public CCMenuItem focusRight( ) {
		return focusRight_;
	}

	public void setFocusRight( CCMenuItem focusRight ) {
		focusRight_ = focusRight;
	}

	public CCMenuItem focusTop( ) {
		return focusTop_;
	}

	public void setFocusTop( CCMenuItem focusTop ) {
		focusTop_ = focusTop;
	}

	public CCMenuItem focusBottom( ) {
		return focusBottom_;
	}

	public void setFocusBottom( CCMenuItem focusBottom ) {
		focusBottom_ = focusBottom;
	}

	/** creates a menu item from a normal image, selected image, disabled image */
	public static <T extends MenuButton> T buttonWithSprite(Class<T> clazz, CCSprite normalImage, CCSprite normalImageFocused, CCSprite selectedImage, CCSprite selectedImageFocused, CCSprite disabledImage, CCSprite disabledImageFocused, Object target, String selector) {
		T button = (T) NSObject.alloc(clazz);
		button.initWithSprite(normalImage, normalImageFocused, selectedImage, selectedImageFocused, disabledImage, disabledImageFocused, target, selector);
		return button;
	}

	/** creates a menu item from a normal image and a selected image, each with a focused variant */
	public static <T extends MenuButton> T buttonWithSprite(Class<T> clazz, CCSprite normalImage, CCSprite normalImageFocused, CCSprite selectedImage, CCSprite selectedImageFocused, Object target, String selector) {
		T button = (T) NSObject.alloc(clazz);
		// Passing null for both disabled sprites makes initWithSprite fall back to the normal
		// sprite for disabled drawing.
		button.initWithSprite(normalImage, normalImageFocused, selectedImage, selectedImageFocused, null, null, target, selector);
		return button;
	}
	
	public static <T extends MenuButton> T buttonWithSprite(Class<T> clazz, CCSprite normalImage, CCSprite selectedImage, Object target, String selector) {
		T button = (T) NSObject.alloc(clazz);
		// Only normal and selected are given. Example: normalFocused becomes normal,
		// selectedFocused becomes selected, and both disabled fields become normal.
		button.initWithSprite(normalImage, null, selectedImage, null, null, null, target, selector);
		return button;
	}
	
	public void initWithSprite(CCSprite normalImage, CCSprite normalImageFocused, CCSprite selectedImage, CCSprite selectedImageFocused, CCSprite disabledImage, CCSprite disabledImageFocused, Object target, String selector) {
		// Precondition: normalImage must be non-null, because its contentSize becomes the item's
		// size. Every other sprite falls back along the chain normal, then selected, then
		// disabled, and their focused forms.
		super.initWithTarget(target, selector);
		hasFocus_ = false;
		focusBehaviour_ = FOCUS_BEHAVIOUR_NONE;
		// Nothing in this class changes originalScale_, so every focus animation returns to scale
		// 1.
		originalScale_ = 1.0f;
		scaleValue_ = 1.25f;
		focusBottom_ = null;
		focusTop_ = null;
		focusRight_ = null; 
		focusLeft_ = null;
		normalImage_ = normalImage;
		normalImageFocused_ = normalImageFocused != null ? normalImageFocused : normalImage_;
		selectedImage_ = selectedImage != null ? selectedImage : normalImage;
		selectedImageFocused_ = selectedImageFocused != null ? selectedImageFocused : selectedImage_;
		disabledImage_ = disabledImage != null ? disabledImage : normalImage_;
		disabledImageFocused_ = disabledImageFocused != null ? disabledImageFocused : disabledImage_;
		setContentSize(normalImage.contentSize());
	}
	
	public void mute(boolean mute) {
		muteSound = mute;
	}

	public void onFocusChanged(boolean hasFocus) {
		hasFocus_ = hasFocus;
		if(hasFocus) {
			startFocusAction();
		} else {
			stopFocusAction();
		}
		
	}
	
	public int focusBehaviour() { 
		return focusBehaviour_;
	}
	
	public void setFocusBehaviour(int behaviour) { 
		// The old behaviour is stopped before the field changes, so the matching undo runs.
		// Example: switching from SCALE to NONE while focused shrinks the button back, then the
		// NONE start does nothing.
		if(focusBehaviour_ != behaviour) {
			if(hasFocus_) {
				stopFocusAction();
			}
			focusBehaviour_ = behaviour;
			if(hasFocus_) {
				startFocusAction();
			}
		}
	}
	
	protected void startFocusAction() { 
		switch(focusBehaviour_) {
		case FOCUS_BEHAVIOUR_NONE:
			break;
		case FOCUS_BEHAVIOUR_SCALE:
			// One cycle lasts 0.7 s: 0.35 s easing out to originalScale_*scaleValue_, then 0.35 s
			// easing back to originalScale_, repeated until stopped.
			CCAction a = CCAction.CCRepeatForever.actionWithAction(
					CCAction.CCRepeatForever.class, 
					CCActionInterval.CCSequence.actions(
							CCActionEase.CCEaseSineOut.actionWithAction(
									CCActionEase.CCEaseSineOut.class,
												CCActionInterval.CCScaleTo.actionWithDuration(
												CCActionInterval.CCScaleTo.class,
												0.35f,
												originalScale_  * scaleValue_)),
							CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class,
												CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
												0.35f,
												originalScale_))));
			// The same tag is put on the shrink-back action in stopFocusAction.
			a.setTag(-1061138430);
			runAction(a);
			break;
		}
	}
	
	protected void stopFocusAction() { 
		switch(focusBehaviour_) {
		case FOCUS_BEHAVIOUR_NONE:
			break;
		case FOCUS_BEHAVIOUR_SCALE:
			// stopAllActions removes the pulse and any other action on this node. A 0.1 s scale
			// then returns the button from wherever the pulse left it.
			stopAllActions();
			CCAction a = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
					0.1f,
					originalScale_); 
			a.setTag(-1061138430);
			runAction(a);
			break;
		}
	}
	
	public boolean hasFocus() { 
		return hasFocus_;
	}


	@Override
	public void draw() {
		boolean withFocus;
		// Focused sprites are used only outside touch mode, so under touch input the unfocused
		// images are drawn even when hasFocus_ is set.
		if(hasFocus_ && !CCDirector.sharedDirector().openGLView().isInTouchMode()) {
			withFocus = true; 
		} else {
			withFocus = false;
		}
		if(isEnabled_) {
			if(isSelected_) {
				if(withFocus) {
					selectedImageFocused_.draw();
				}
				else {
					selectedImage_.draw();
				}
			} else {
				if(withFocus) {
					normalImageFocused_.draw();
				}
				else {
					normalImage_.draw();
				}
			}
		} else { // disabled
			// A disabled item ignores isSelected_ and only distinguishes focus.
			if(withFocus) {
				disabledImageFocused_.draw();
			}
			else {
				disabledImage_.draw();
			}
		}
	}

	public void unselected() {
		// Focus follows selection. Unselecting always clears it and selecting always sets it,
		// starting or stopping the focus action.
		super.unselected();
		onFocusChanged(false);
	}

	public void selected( boolean sound ) {
		super.selected();
		onFocusChanged(true);		
		// The sound plays only when both the per-call flag allows it and the item is not muted.
		if(!muteSound && sound) {
			Sound.startSound(Sound.clickButton);
		}
	}

	@Override
	public void selected() {
		selected(true);
	}
	

	@Override
	public void setColor(CCTypes.ccColor3B color) {
		// Several fields can reference the same sprite through the init fallbacks. Such a sprite
		// is just set more than once with the same value.
		selectedImage_.setColor(color);
		selectedImageFocused_.setColor(color);
		normalImage_.setColor(color);
		normalImageFocused_.setColor(color);
		disabledImage_.setColor(color);
		disabledImageFocused_.setColor(color);
	}
	
	public void setColor(int r, int g, int b) {
		selectedImage_.setColor(r,g,b);
		selectedImageFocused_.setColor(r,g,b);
		normalImage_.setColor(r,g,b);
		normalImageFocused_.setColor(r,g,b);
		disabledImage_.setColor(r,g,b);
		disabledImageFocused_.setColor(r,g,b);
	}
	
	@Override
	public CCTypes.ccColor3B color() {
		// Reads back from selectedImage_ alone. This relies on the setters keeping all six sprites
		// in step.
		return selectedImage_.color();
	}


	@Override
	public void setOpacity(int opacity) {
			selectedImage_.setOpacity(opacity);
			selectedImageFocused_.setOpacity(opacity);
			normalImage_.setOpacity(opacity);
			normalImageFocused_.setOpacity(opacity);
			disabledImage_.setOpacity(opacity);
			disabledImageFocused_.setOpacity(opacity);
	}

	@Override
	public int opacity() {
		return selectedImage_.opacity();
	}

	@Override
	public void setOpacityModifyRGB(boolean modify) {
		selectedImage_.setOpacityModifyRGB(modify);
		selectedImageFocused_.setOpacityModifyRGB(modify);
		normalImage_.setOpacityModifyRGB(modify);
		normalImageFocused_.setOpacityModifyRGB(modify);
		disabledImage_.setOpacityModifyRGB(modify);
		disabledImageFocused_.setOpacityModifyRGB(modify);
	}
}

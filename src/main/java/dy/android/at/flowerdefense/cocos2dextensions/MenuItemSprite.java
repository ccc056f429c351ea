/*
 * A sprite menu item with an optional focused sprite, an optional selected-focused sprite and an
 * optional node shown only while pressed. Focused sprites are drawn only when the item has focus
 * and the cached xPeriaEnabled flag is true. That flag is recomputed on initWithFocusedSprite, on
 * onEnter and on each device-configuration event from GameEventDispatcher. The item registers
 * itself as a receiver on init and on onEnter, and unregisters on onExit.
 */
package dy.android.at.flowerdefense.cocos2dextensions;

import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;

import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;

public class MenuItemSprite extends CCMenuItem.CCMenuItemSprite implements CCFocusProtocol, GameEventReceiver, MenuItemSound {
	protected boolean hasFocus_;
	protected CCNode focusedImage_;
	protected CCNode focusedImageSelected_;
	protected CCNode showNodeOnPressed;
	protected boolean muteSound;
	
	@SuppressWarnings("unchecked")
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol, S extends MenuItemSprite> S itemWithFocusedSprite(Class<S> clazz, T normalSprite, T selectedSprite, T focusedSprite, Object target, String selector) {
		S menuItemSprite = (S) NSObject.alloc(clazz);
		menuItemSprite.initWithFocusedSprite(normalSprite, selectedSprite, focusedSprite, target, selector);
		return menuItemSprite;
	}

	@SuppressWarnings("unchecked")
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol, S extends CCMenuItem.CCMenuItemSprite> S itemFromNormalSprite(Class<S> clazz, T normalSprite, T selectedSprite, Object target, String selector) {
		S menuItemSprite = (S) NSObject.alloc(clazz);
		menuItemSprite.initFromNormalSprite(normalSprite, selectedSprite, null, target, selector);
		return menuItemSprite;
	}
	
	@Override
	public void init() {
		super.init();
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(MenuItemSprite.this,GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);
	}
	
	public <T extends CCNode & CCProtocols.CCRGBAProtocol> void initWithFocusedSprite(T normalSprite, T selectedSprite, T focusedSprite, Object target, String selector) {
		super.initFromNormalSprite(normalSprite, selectedSprite, null, target, selector);
		focusedImage_ = focusedSprite;
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(MenuItemSprite.this,GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);
		// Computes the flag from the current configuration so that draw can use it before any
		// change event arrives.
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
	}
	
	
	public <T extends CCNode & CCProtocols.CCRGBAProtocol> void setFocusedImageSelected(T focusedSelectedSprite) {
		focusedImageSelected_ = focusedSelectedSprite;
	}

	public void addNodeOnPressed(CCNode gfx) {
		showNodeOnPressed = gfx;
		// Hidden straight away. selected shows it and unselected hides it again.
		gfx.setVisible(false);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// onExit removed the registration, so re-entering must add it again. Removing first keeps
		// init's earlier registration from being added a second time.
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(MenuItemSprite.this,GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
	}

	@Override
	public void onExit() {
		super.onExit();
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}

	@Override
	public void handleEvent(Message msg) {
		switch(msg.what) {
			case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
				// msg.obj must be a Configuration for this event. Other event codes fall through
				// and are ignored.
				Configuration newConfig = (Configuration)msg.obj;
				xPeriaEnabled = enableXperia(newConfig);
				Log.e("cc","enableXperia: "+xPeriaEnabled);
		}		
	}
	
	protected boolean enableXperia(Configuration config) {
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}
	
	/**
	 * Cached so that draw does not query the configuration every frame.
	 */
	private boolean xPeriaEnabled; // caching
	
	public void onFocusChanged(boolean hasFocus) {
		// Only records focus. Unlike MenuButton, no animation starts here.
		hasFocus_ = hasFocus;
	}
	
	public boolean hasFocus() { 
		return hasFocus_;
	}
	
	@Override
	public void draw() {
		// The focus branch ignores isEnabled_. Without a selected-focused sprite, focusedImage_ is
		// drawn for both selected and unselected states.
		if( hasFocus_ && xPeriaEnabled) {
			if(isSelected_ && focusedImageSelected_ != null) {
				focusedImageSelected_.draw();
				// The image is drawn with draw rather than through the node tree, so each direct
				// child is drawn explicitly as well. Grandchildren are not drawn.
				for(CCNode node : focusedImageSelected_.children()) {
						node.draw();
					}
				}
				else {
					focusedImage_.draw();
					for(CCNode node : focusedImage_.children()) {
						node.draw();
					}
			}
		} else {
			if( isEnabled_ ) {
				if( isSelected_ ) {
					selectedImage_.draw();
					for(CCNode node : selectedImage_.children()) {
						node.draw();
					}
				} else {
					normalImage_.draw();
					for(CCNode node : normalImage_.children()) {
						node.draw();
					}
				}
			} else {
				// disabled image might be null
				if(disabledImage_ != null) {
					disabledImage_.draw();
					for(CCNode node : disabledImage_.children()) {
						node.draw();
					}
				} else if(isSelected_) {
						selectedImage_.draw(); 
						for(CCNode node : selectedImage_.children()) {
							node.draw();
						}
					} else {
						normalImage_.draw();
						for(CCNode node : normalImage_.children()) {
							node.draw();
						}
				}
			}
		}
	}
	
	@Override
	public void setColor(int r, int g, int b) {
		super.setColor(r,g,b);
		// The cast relies on initWithFocusedSprite's type bound, which makes focusedImage_
		// implement CCRGBAProtocol.
		if(focusedImage_ != null) {
			((CCProtocols.CCRGBAProtocol)focusedImage_).setColor(r,g,b);
		}
	}
	
	@Override
	public void setOpacity(int opacity) {
		super.setOpacity(opacity);
		if(focusedImage_ != null) {
			((CCProtocols.CCRGBAProtocol)focusedImage_).setOpacity(opacity);
		}
		// Also pushes the opacity to this item's own children that implement CCRGBAProtocol, such
		// as a node added for display on press.
		int index = 0;
		for (int l_n = children_.size(); index < l_n; ++index) {
			CCNode l_pObj = children_.get(index);
			if(l_pObj instanceof CCProtocols.CCRGBAProtocol) {
				((CCProtocols.CCRGBAProtocol)l_pObj).setOpacity(opacity);
			}
		}
	}
	

	public void mute(boolean mute) {
		muteSound = mute;
	}

	@Override
	public void selected() {
		selected(true);
	}
	
	@Override
	public void selected( boolean sound ) {
		super.selected();
		// The sound is played before the pressed node is shown, and only when both the per-call
		// flag and muteSound allow it.
		if(!muteSound && sound) {
			Sound.startSound(Sound.clickButton);
		}
		if(showNodeOnPressed != null) {
			showNodeOnPressed.setVisible(true);
		}
		
	}

	@Override
	public void unselected( ) {
		super.unselected();
		if(showNodeOnPressed != null) {
			showNodeOnPressed.setVisible(false);
		}
	}
	

}

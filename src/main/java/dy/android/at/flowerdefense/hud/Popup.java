/*
 * Builds a modal dialog that fills the window. It has a background sprite sized to fit either a
 * text label or a supplied node, plus optional accept and cancel buttons that call named methods
 * on a target object. The init methods call onEnter themselves, which queues a pause event,
 * subscribes to configuration changes and takes touch and key input at priority -Integer.MAX_VALUE
 * with swallowing. Touches are forwarded to buttonMenu, and D-pad releases move menuItemIndex
 * across the menu's children. Half a second after init, checkXperia decides whether keyboard
 * selection is shown, and configuration events toggle it later; onExit undoes each registration
 * and queues a resume.
 */
package dy.android.at.flowerdefense.hud;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTouchDelegateProtocol;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.cocos2dextensions.CCFocusProtocol;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.cocos2dextensions.MenuItemSound;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;

public class Popup extends CCNode implements  CCTouchDelegateProtocol.CCTargetedTouchDelegate, CCKeyDelegate, GameEventReceiver {
	/**
	 * Each factory only allocates a Popup and runs the matching init, so the popup is already
	 * subscribed and animating when it is returned; a null acceptFunction or cancelFunction leaves
	 * that button out.
	 */
	public static Popup displayPopup(int messageResourceID, Object target, String acceptFunction, String cancelFunction)
	{
		Popup popup = new Popup();

		popup.initWithText(messageResourceID ,target, acceptFunction, cancelFunction);
		return popup;
	}

	public static Popup displayPopup(String message, Object target, String acceptFunction, String cancelFunction)
	{
		Popup popup = new Popup();

		popup.initWithText(message, target, acceptFunction, cancelFunction);

		return popup;
	}

	public static Popup displayPopup(CCNode node, Object target, String acceptFunction, String cancelFunction)
	{
		Popup popup = new Popup();

		popup.initWithNode(node, target, acceptFunction, cancelFunction);

		return popup;
	}

	public void initWithText(int messageResourceID, Object target, String acceptFunction, String cancelFunction)
	{
		initWithText(ResHandler.getString(messageResourceID),target, acceptFunction, cancelFunction);
	}

	public void initWithText(String message, Object target, String acceptFunction, String cancelFunction)
	{
		 init();

		float messageBoxContentWidth = 0.0f;
		float messageBoxContentHeight = 0.0f;

        LabelTTF label = LabelTTF.labelWithString(message, 200, Paint.Align.CENTER,
                GameConfig.HudConfig.genericFont, 14);

		messageBoxContentWidth = label.contentSize().width;
		messageBoxContentHeight = label.contentSize().height;

		CCSprite popBackground =  CCSprite.spriteWithSpriteFrameName("levelend_popup_box.png");
		popBackground.setTag(Popup.BACKGROUND_TAG);

		float scaleFactor;

		// Compares the label with the 200x120 design area; for example, a 300x60 label gives
		// factors 1.5 and 0.5, so the box is scaled by 1.5.
		float contentWidthFactor = messageBoxContentWidth / messageBoxContentArea.width;
		float contentHeightFactor = messageBoxContentHeight / messageBoxContentArea.height;
		float maxContentFactor = Math.max(contentWidthFactor, contentHeightFactor);

		// The floor of 1 means the box only ever grows; a 100x40 label gives factors 0.5 and 0.33,
		// and the scale stays at 1.
		scaleFactor = Math.max(1.0f, maxContentFactor);

		popBackground.setScale(scaleFactor);

		// contentSize is the unscaled sprite size, so these are the left and top edges measured
		// from the background centre, the same frame generateButtonMenu uses for the buttons.
		float topOfTextBoxX = -popBackground.contentSize().width/2.0f;
		float topOfTextBoxY = popBackground.contentSize().height/2.0f;


		setContentSize(CCDirector.sharedDirector().winSize());
		popBackground.setPosition(contentSize().width/2.0f, contentSize().height/2.0f);

		// The background has to be a child before generateButtonMenu runs, because that method
		// looks it up by BACKGROUND_TAG to read its scale.
		addChild(popBackground);

		label.setColor(0, 0, 0);

		// The label is placed in the background's own coordinates, so it follows the background's
		// scale and its bounce animation.
		label.setPosition(popBackground.contentSize().width/2.0f , popBackground.contentSize().height/2.0f + Popup.MESSAGE_BOX_CENTER_OFFSET*popBackground.scaleY());

		popBackground.addChild(label);

		// buttonMenu is null when both function names are null, and the key and touch handlers
		// then do nothing.
		buttonMenu = generateButtonMenu(topOfTextBoxX, topOfTextBoxY, popBackground.contentSize(), target, acceptFunction, cancelFunction);
		if(buttonMenu != null)
			popBackground.addChild(buttonMenu);
		
		CCDirector.sharedDirector().setNotificatonNode(this);
		
		// onEnter is invoked here directly, so pausing and the input and event registration happen
		// as soon as the popup is built.
		onEnter();
		
		// Index 0 is the accept button when one exists, otherwise the cancel button.
		menuItemIndex = 0;

		// The scale is only set to 0 after the buttons have computed 1/scale from scaleFactor,
		// which avoids dividing by zero; the bounce then grows the box back to scaleFactor over
		// 0.75s.
		popBackground.setScale(0);
		popBackground.runAction(CCActionEase.CCEaseBounceOut.actionWithAction(CCActionEase.CCEaseBounceOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.75f, scaleFactor)));
		
		// After a 0.5s delay, CCCallFunc calls checkXperia by its method name, so that method must
		// stay public with that exact name.
		runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f), CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "checkXperia")));
	}

	/**
	 * Replaces the accept button with a caller-supplied one at the same spot and with the same
	 * inverse scale. buttonMenu must already exist, which means the popup was built with an accept
	 * or a cancel function.
	 */
	public void setAcceptButton(MenuButtonScale button,boolean setFocus)
	{
		CCMenuItem item = (CCMenuItem) buttonMenu.getChildByTag(Popup.ACCEPT_BUTTON_TAG);
		boolean itemSel = false;
		if(item != null)
		{
			// The old button's selected state is remembered so that the selection highlight
			// carries over to the new button.
			itemSel = item.isSelected();
			item.removeFromParentAndCleanup(true);
		}
		CCNode popBackground =  getChildByTag(Popup.BACKGROUND_TAG);

		float topOfTextBoxX = -popBackground.contentSize().width/2.0f;
		float topOfTextBoxY = popBackground.contentSize().height/2.0f;

		button.setPosition(topOfTextBoxX -22.0f + button.contentSize().width/2.0f , topOfTextBoxY - 117.0f - button.contentSize().height/2.0f);
		button.setTag(Popup.ACCEPT_BUTTON_TAG);
		button.setScale(1.0f/getChildByTag(Popup.BACKGROUND_TAG).scale());
		button.captureOriginalScale();
		buttonMenu.addChild(button);
		if(itemSel || setFocus)
		{
			button.selected();
			if(button instanceof CCFocusProtocol)
			{
				((CCFocusProtocol)button).onFocusChanged(true);
				menuItemIndex = buttonMenu.children().size()-1;	
			}
			// The new button is appended last, so the index points at the end of the list; with
			// accept and cancel present, the children become [cancel, new accept] and the index
			// becomes 1.
			menuItemIndex = buttonMenu.children().size()-1;
		}
	}

	/**
	 * Same sizing as initWithText, except that the caller's node replaces the label. A null node
	 * yields factors of 0 and a scale of 1.
	 */
	public void initWithNode(CCNode contentNode, Object target, String acceptFunction, String cancelFunction)
	{
		 init();

		float messageBoxContentWidth = 0.0f;
		float messageBoxContentHeight = 0.0f;

		if(contentNode != null)
		{
			messageBoxContentWidth = contentNode.contentSize().width;
			messageBoxContentHeight = contentNode.contentSize().height;
		}

		CCSprite popBackground =  CCSprite.spriteWithSpriteFrameName("levelend_popup_box.png");
		popBackground.setTag(Popup.BACKGROUND_TAG);

		float scaleFactor;

		float contentWidthFactor = messageBoxContentWidth / messageBoxContentArea.width;
		float contentHeightFactor = messageBoxContentHeight / messageBoxContentArea.height;
		float maxContentFactor = Math.max(contentWidthFactor, contentHeightFactor);

		scaleFactor = Math.max(1.0f, maxContentFactor);

		popBackground.setScale(scaleFactor);
		

		float topOfTextBoxX = -popBackground.contentSize().width/2.0f;
		float topOfTextBoxY = popBackground.contentSize().height/2.0f;
		
		setContentSize(CCDirector.sharedDirector().winSize());
		popBackground.setPosition(contentSize().width/2.0f, contentSize().height/2.0f);

		addChild(popBackground);
		
		if(contentNode != null)
		{
			// The node hangs from its top-centre anchor at the background centre plus 60 scaled
			// units, so taller content grows downward.
			float contentPositionY = popBackground.position.y  + Popup.MESSAGE_BOX_TOP_OFFSET*popBackground.scaleY();
			
			contentNode.setAnchorPoint(0.5f, 1.0f);
			contentNode.setPosition(contentSize().width/2.0f, contentPositionY);
			// The content is added to the popup itself rather than to the background, which is why
			// this variant scales the whole popup instead of only the box.
			addChild(contentNode);
		}
		
		buttonMenu = generateButtonMenu(topOfTextBoxX, topOfTextBoxY, popBackground.contentSize(), target, acceptFunction, cancelFunction);
		if(buttonMenu != null)
			popBackground.addChild(buttonMenu);
		
		CCDirector.sharedDirector().setNotificatonNode(this);
		
		onEnter();
		
		menuItemIndex = 0;
		
		// With the anchor at the centre of the window-sized node, the 0-to-1 bounce scales the
		// background and the content together around the middle of the screen.
		setAnchorPoint(0.5f, 0.5f);
		setIsRelativeAnchorPoint(false);
		setScale(0);
		runAction(CCActionEase.CCEaseBounceOut.actionWithAction(CCActionEase.CCEaseBounceOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.75f, 1.0f)));

		runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f), CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "checkXperia")));
		
	}

	/**
	 * Builds a menu with accept as the first child and cancel as the second, each present only if
	 * its function name is non-null, and returns null if neither is. The background must already
	 * be a child, because its scale is read here.
	 */
	protected Menu generateButtonMenu(float textBoxTextureTopX, float textBoxTextureTopY, CGGeometry.CGSize textBoxSize, Object target, String acceptFunction, String cancelFunction)
	{
		MenuButtonScale menuItemAccept = null;
		MenuButtonScale menuItemCancel = null;
		Menu buttonMenu = null;

		if(acceptFunction!=null)
		{
			menuItemAccept = MenuButtonScale.itemFromNormalSprite(
					CCSprite.spriteWithSpriteFrameName("levelend_popup_accept_unsel.png"),
					CCSprite.spriteWithSpriteFrameName("levelend_popup_accept_sel.png"),
                    target, acceptFunction);



			menuItemAccept.setPosition(textBoxTextureTopX -22.0f+ menuItemAccept.contentSize().width/2.0f ,  textBoxTextureTopY - 117.0f - menuItemAccept.contentSize().height/2.0f);
			menuItemAccept.setTag(Popup.ACCEPT_BUTTON_TAG);
			// Scaling by 1/background scale cancels the parent's scale; with a background scale of
			// 1.5 the button gets 0.667, so it stays at its normal on-screen size.
			menuItemAccept.setScale(1.0f/getChildByTag(Popup.BACKGROUND_TAG).scale());
			menuItemAccept.captureOriginalScale();
			
			buttonMenu = Menu.menuWithItems(menuItemAccept);
		}

		if(cancelFunction!=null)
		{
			menuItemCancel = MenuButtonScale.itemFromNormalSprite(
            		CCSprite.spriteWithSpriteFrameName("levelend_popup_cancel_unsel.png"),
                    CCSprite.spriteWithSpriteFrameName("levelend_popup_cancel_sel.png"),
                    target, cancelFunction);

			// The cancel button sits 248 units right of the left edge and 112 down from the top,
			// while accept sits 22 left and 117 down.
			menuItemCancel.setPosition(textBoxTextureTopX +248.0f+  menuItemCancel.contentSize().width/2.0f ,  textBoxTextureTopY - 112.0f - menuItemCancel.contentSize().height/2.0f);
			menuItemCancel.setTag(Popup.CANCEL_BUTTON_TAG);
			menuItemCancel.setScale(1.0f/getChildByTag(Popup.BACKGROUND_TAG).scale());
			menuItemCancel.captureOriginalScale();

			if(buttonMenu == null)
				buttonMenu = Menu.menuWithItems(menuItemCancel);
			else
				buttonMenu.addChild(menuItemCancel);
		}

		if(buttonMenu != null)
		{
			// This is the same priority the popup uses, so the menu itself also sits ahead of
			// other touch handlers.
			buttonMenu.setTouchPriority(-Integer.MAX_VALUE);
			buttonMenu.setContentSize(textBoxSize);
			// The menu spans the unscaled background and is centred in it, so item positions are
			// measured from the background's centre.
			buttonMenu.setPosition(textBoxSize.width/2.0f, textBoxSize.height/2.0f);
			
		}


		return buttonMenu;
	}

	/**
	 * Called by name from the delayed action; it stores the device check result so that
	 * handleEvent can detect later changes.
	 */
	public void checkXperia()
	{
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
		if(xPeriaEnabled)
			selectItem(false);
	}
	
	private void selectItem(boolean withSound)
	{
		if(buttonMenu!=null)
		{
			// Sound items take the withSound flag; initial highlighting passes false so that it
			// plays no sound, while D-pad moves pass true.
			if(buttonMenu.children().get(menuItemIndex) instanceof MenuItemSound)
				((MenuItemSound)buttonMenu.children().get(menuItemIndex)).selected(withSound);
			else
				((CCMenuItem)buttonMenu.children().get(menuItemIndex)).selected();
		}
	}
	
	private void unSelectItem()
	{
		((CCMenuItem)buttonMenu.children().get(menuItemIndex)).unselected();
	}


	@Override
	public void onEnter()
	{
		super.onEnter();

        //only pause the game, if it hasn't been paused manually
        if(CCDirector.sharedDirector().runningScene().getChildByTag(88881337) == null)
            GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_PAUSE_GAME);

		// listen for configuration changes
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);

		// Swallowing, together with ccTouchBegan always returning true, means no touch reaches
		// lower layers while the popup is open, which keeps it modal.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -Integer.MAX_VALUE, true);
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -Integer.MAX_VALUE, true);
	}


	@Override
	public void onExit()
	{
        //only resume the game, if it hasn't been paused manually
        if(CCDirector.sharedDirector().runningScene().getChildByTag(88881337) == null)
            GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_RESUME_GAME);

		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);

		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		// Both removals pair with the registrations in onEnter; without them the detached popup
		// would keep consuming input.
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		
		super.onExit();

	}

	
	////////////////////////////
	// touches events     ////
	////////////////////////////
	@Override
	public boolean ccTouchBegan(UITouch touch)
	{
		if(buttonMenu!=null)
			buttonMenu.ccTouchBegan(touch);

		// Returning true claims every touch, including touches outside the buttons.
		return true;
	}
	@Override
	public void ccTouchMoved(UITouch touch)
	{
		if(buttonMenu!=null)
			buttonMenu.ccTouchMoved(touch);
	}
	@Override
	public void ccTouchEnded(UITouch touch)
	{
		if(buttonMenu!=null)
			buttonMenu.ccTouchEnded(touch);

	}
	@Override
	public void ccTouchCancelled(UITouch touch)
	{
		if(buttonMenu!=null)
			buttonMenu.ccTouchCancelled(touch);
	}
	
	///////////////////////////
	// Keyevents           ////
	///////////////////////////

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		
		// Key downs are consumed and ignored; all handling happens on key up.
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{
		if(buttonMenu == null)
			return;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				unSelectItem();
				menuItemIndex--;
				// Moving left from index 0 wraps around to the last child, so with two buttons the
				// index goes from 0 to 1.
				if(menuItemIndex<0)
					menuItemIndex = buttonMenu.children().size()-1;
				selectItem(true);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				unSelectItem();
				menuItemIndex++;
				// Moving right from the last child wraps around to 0.
				if(menuItemIndex>=buttonMenu.children().size())
					menuItemIndex = 0;
				selectItem(true);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				((CCMenuItem)buttonMenu.children().get(menuItemIndex)).activate();
				break;
		}

	}

	private boolean enableXperia(Configuration config)
	{
		// The result is true only when the device check passes and the configuration reports its
		// navigation controls as not hidden.
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}
		
	@Override
	public void handleEvent(Message message)
	{
		switch(message.what)
		{
			case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
				Configuration newConfig = (Configuration) message.obj;
				// Acts only on a change, so repeated configuration events with the same state
				// leave the highlight untouched.
				if(enableXperia(newConfig) != xPeriaEnabled)
				{
					xPeriaEnabled = !xPeriaEnabled;
					if(xPeriaEnabled)
						selectItem(false);
					else 
						unSelectItem();
				}
				break;
				
		}
		
	}
	
	
	/////////////////
	// Popup-Menu  //
	/////////////////
	private Menu buttonMenu;
	/**
	 * Position in buttonMenu.children(); the key handlers keep it within 0..size-1.
	 */
	private int menuItemIndex;
	private boolean xPeriaEnabled;
	
	/////////////////
	// Popup-Box   //
	/////////////////

	public static final int BACKGROUND_TAG = 3;
	   
	private static final int ACCEPT_BUTTON_TAG = 1;
	private static final int CANCEL_BUTTON_TAG = 2;


	private static final int MESSAGE_BOX_TOP_OFFSET = 60;
	private static final int MESSAGE_BOX_CENTER_OFFSET = 0;

	/**
	 * Design area of the unscaled background; content larger than this scales the box up.
	 */
	private static final CGGeometry.CGSize messageBoxContentArea = CGGeometry.CGSizeMake(200.0f, 120.0f);
	
}

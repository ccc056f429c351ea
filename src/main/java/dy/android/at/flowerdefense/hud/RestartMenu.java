/*
 * Builds a pause-screen popup with two restart buttons (wave and level) and a cancel button,
 * usable by touch or, on an Xperia Play with its controls exposed, by D-pad keys. createWithMenu
 * sets the owning PauseScreen before initMenu builds the buttons whose selectors call back into
 * it. initMenu also registers the node with the key, Sony joystick and game-event dispatchers, and
 * cancelRestart undoes all three before telling the parent. menuItemIndex is shared by the key
 * handler and the configuration handler to track which menu child is highlighted.
 */
package dy.android.at.flowerdefense.hud;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDelegate;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;

public class RestartMenu extends CCNode implements CCKeyDelegate, CCSonyJoystickDelegate,
													GameEventReceiver {

	// ===========================================================
	// Fields
	// ===========================================================

	private PauseScreen parent;
	private Menu menu;
	private MenuButtonScale item1, item2;
	/**
	 * Index into menu.children() of the highlighted entry, kept in range by the wrap-around in
	 * ccKeyUp.
	 */
	private int menuItemIndex;
	/**
	 * Whether D-pad highlighting is active; after initMenu it changes only in handleEvent.
	 */
	private boolean xPeriaEnabled;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Creates the restart menu for the given pause screen
	 */
	public static <T extends CCNode> RestartMenu createWithMenu(PauseScreen parent) {
		RestartMenu s = new RestartMenu();
		// parent must be assigned before initMenu, because both restart buttons are created with
		// parent as the target of their selectors.
		s.parent = parent;
		s.initMenu();
		return s;
	}

	public void initMenu() {
		init();

		this.setContentSize(288, 144);

		CCSprite sUnsel = CCSprite.spriteWithSpriteFrameName("popup_button.png");
		CCSprite sSel = CCSprite.spriteWithSpriteFrameName("popup_button_pushed.png");

		String restartWaveCaption = ResHandler.getString(R.string.T_MENU_PAUSE_RESTART_WAVE);
		String restartLevelCaption = ResHandler.getString(R.string.T_MENU_PAUSE_RESTART_LEVEL);
		// Shrinks the starting font by the shorter caption's length, with a floor of 19. A
		// 10-character caption gives 24 - 3 = 21, and a 20-character one gives 24 - 6 = 18, which
		// is raised to 19.
		int captionSize = Math.max(24 - (int) (Math.min(restartWaveCaption.length(),
				restartLevelCaption.length()) * 0.34f), 19);

		// Restart - Wave
		float labelSize = sSel.contentSize().height;
		float spacer = 28;
		int decrement = 0;
		LabelTTF caption1 = null;
		// labelSize starts at the button height, so the loop runs at least once and caption1 is
		// never null afterwards. Each pass rebuilds the label one point smaller until it is no
		// taller than the button minus the 28-pixel spacer.
		while (labelSize > sSel.contentSize().height - spacer) {
			caption1 = LabelTTF.labelWithString(restartWaveCaption, contentSize().width / 2,
					Paint.Align.CENTER, GameConfig.HudConfig.genericFont, captionSize - decrement,
					new CCTypes.ccColor3B(0, 0, 0));
			labelSize = caption1.contentSize().height;
			decrement++;
		}

		item1 = MenuButtonScale.itemFromNormalSprite(sUnsel, sSel, parent, "onDoRestartWave");
		item1.setScaleValue(1f);
		caption1.setPosition(item1.contentSize().width / 2, item1.contentSize().height / 2 - 1);
		item1.addChild(caption1);

		// Restart - Level
		LabelTTF caption2 = null;
		labelSize = sSel.contentSize().height;
		// decrement ends one past the last size tried, so stepping back makes the level caption
		// start at the size the wave caption settled on and never larger.
		decrement--;
		while (labelSize > sSel.contentSize().height - spacer) {
			caption2 = LabelTTF.labelWithString(restartLevelCaption, contentSize().width / 2,
					Paint.Align.CENTER, GameConfig.HudConfig.genericFont, captionSize - decrement,
					new CCTypes.ccColor3B(0, 0, 0));
			labelSize = caption2.contentSize().height;
			decrement++;
		}
		item2 = MenuButtonScale.itemFromNormalSprite(sUnsel, sSel, parent, "onDoRestartLevel");
		item2.setScaleValue(1f);
		caption2.setPosition(item2.contentSize().width / 2, item2.contentSize().height / 2 - 1);
		item2.addChild(caption2);

		menu = Menu.menuWithItems(item1, item2);
		menu.setPosition(contentSize().width / 2, contentSize().height * 0.5f);
		menu.setAnchorPoint(0.5f, 1);
		menu.alignItemsVerticallyWithPadding(4);

		// Integer.MIN_VALUE is the lowest priority value, which cocos2d dispatchers serve first,
		// so touches reach this popup ahead of other handlers.
		menu.setTouchPriority(Integer.MIN_VALUE);

		MenuButtonScale itemCancel = MenuButtonScale.itemFromNormalSprite(
				CCSprite.spriteWithSpriteFrameName("levelend_popup_cancel_unsel.png"),
				CCSprite.spriteWithSpriteFrameName("levelend_popup_cancel_sel.png"),
				this, "cancelRestart");
		
		itemCancel.setPosition(contentSize().width / 2 + 8, -contentSize().height / 2 - 4);
		// The cancel button is a child of the menu itself, so D-pad cycling through
		// menu.children() can reach it too.
		menu.addChild(itemCancel, 2);

		this.addChild(menu);

		// Paired with the unregister call in cancelRestart.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);

		menuItemIndex = 0;
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());

		// Highlights the first entry only when D-pad input is possible; otherwise the buttons stay
		// normal until handleEvent turns highlighting on.
		if (xPeriaEnabled) {
			selectItem();
		}

		// Both delegates are removed again in cancelRestart.
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, Integer.MIN_VALUE, true);
		CCSonyJoystickDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}

	/**
	 * Reached from the cancel button and from Back/Start; it detaches from all dispatchers before
	 * handing control back to the parent.
	 */
	public void cancelRestart() {
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		CCSonyJoystickDispatcher.sharedDispatcher().removeDelegate(this);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		parent.onCancelRestart();
	}

	
	
	// Function to check if its a Xperia with buttons
	private boolean enableXperia(Configuration config) {
		// navigationHidden 1 is Configuration.NAVIGATIONHIDDEN_NO, meaning the navigation controls
		// are exposed.
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == 1;
	}

	/**
	 * Assumes menuItemIndex points at an existing child and that the child is a CCMenuItem.
	 */
	private void selectItem() {
		((CCMenuItem) menu.children().get(menuItemIndex)).selected();
	}

	private void unSelectItem() {
		((CCMenuItem) menu.children().get(menuItemIndex)).unselected();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// KeyDelegate
	public boolean ccKeyDown(KeyEvent event, int keyType) {
		// Returning true claims every key press; all actions happen on key up.
		return true;
	}

	/**
	 * Up and Down move the highlight with wrap-around: Up at index 0 goes to the last child, and
	 * Down at the last child goes back to 0. Center activates the highlighted entry, and Back or
	 * Start act like the cancel button.
	 */
	public void ccKeyUp(KeyEvent event, int keyType) {
		switch (keyType) {
		case KeyEvent.KEYCODE_DPAD_UP:
			unSelectItem();
			menuItemIndex--;
			if (menuItemIndex < 0) {
				menuItemIndex = (menu.children().size() - 1);
			}
			selectItem();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			unSelectItem();
			menuItemIndex++;
			if (menuItemIndex >= menu.children().size()) {
				menuItemIndex = 0;
			}
			selectItem();
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			((CCMenuItem) menu.children().get(menuItemIndex)).activate();
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_START:
			cancelRestart();
			break;

		default:
			break;
		}
	}

	// Sony Joystick
	public boolean ccJoystickDown(CCSonyJoystickDispatcher.PointerData data) {
		// Returns true to claim joystick presses; moves and releases are ignored.
		return true;
	}

	public void ccJoystickMoved(CCSonyJoystickDispatcher.PointerData data) {

	};

	public void ccJoystickUp(CCSonyJoystickDispatcher.PointerData data) {

	};

	/**
	 * Acts only when the Xperia state actually flips, so the highlight on the current entry is
	 * added or removed once instead of repeatedly.
	 */
	public void handleEvent(Message event) {
		switch (event.what) {
		case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:

			Configuration newConfig = (Configuration) (event.obj);
			boolean enable = enableXperia(newConfig);
			if (enable != xPeriaEnabled) {
				xPeriaEnabled = !xPeriaEnabled;
				if (xPeriaEnabled) {
					selectItem();
				} else {
					unSelectItem();
				}
			}
			break;
		default:
		}
	}

}

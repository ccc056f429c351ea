/*
 * Builds the level-selection menu scene for one level pack. The scene has a header with profile
 * info, a glory-coin bar and a market button, a paging carousel of level widgets, and a back
 * button at the lower right. initWithLevelPack must run first, because the carousel is built from
 * the pack's level names and first level id. The scene listens for coin-purchase and rate-game
 * events, and while it is the running scene it rebuilds the header, the profile toggle and the
 * carousel. Key presses are either mapped to the toggle, the shop or back, or forwarded to the
 * carousel.
 */
package dy.android.at.flowerdefense.scenes;

import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenu;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.extensions.CCMenuAdvanced;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.menu.AbstractMenuScene;
import dy.android.at.flowerdefense.menu.LevelSelectionWidget;
import dy.android.at.flowerdefense.menu.WidgetCarousel;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;

public class LevelSelection extends AbstractMenuScene implements GameEventReceiver {
	
	/**
	 * Set on the carousel in createWidgetCarousel, then used by getChildByTag in key handling,
	 * updateItem and createScrollArrows to find the carousel again.
	 */
	private static final int kTagWidgetCarousel = 1000;
	
	/**
	 * Supplies the level names and the first level id for the carousel; it must be assigned before
	 * createWidgetCarousel runs.
	 */
	private UserProfile.LevelPackData packData;
	/**
	 * Assigned by createScrollArrows together with scrollRight.
	 */
	private CCMenuItem scrollLeft;
	private CCMenuItem scrollRight;
	/**
	 * Transparent toggle laid over the profile info; it is replaced whenever the header or the
	 * profile info is rebuilt, and ccKeyUp activates it for L1 and Select.
	 */
	private CCMenuItem.CCMenuItemToggle tooglePlayerButton;
	/**
	 * Market button menu; on R1, ccKeyUp activates its first child.
	 */
	private CCMenu shopMenu;
	
	static public LevelSelection createWithLevelPack(UserProfile.LevelPackData packData)
	{
		LevelSelection pRet = new LevelSelection();
		pRet.initWithLevelPack(packData);
		return pRet;
	}

	/**
	 * The order matters: packData is stored before createWidgetCarousel reads it, and the header
	 * is created after the base init.
	 */
	public void initWithLevelPack(UserProfile.LevelPackData packData)
	{
		super.init();		
		this.packData = packData;		
		createBackground(true);
		createHeader();
		
		CCNode widgetContainer = createWidgetCarousel();
		addChild(widgetContainer);
		
		CCMenuItem item1 = MenuButtonScale.itemFromNormalSprite(
				CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"), 
				CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"), 
				this, "onBack");
		
		MenuAdvanced menu = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, item1);
		menu.alignItemsHorizontallyWithPadding(0.0f);
		
		// Places the back button 10 units in from the right edge and 7 up from the bottom,
		// measured to its centre; with a 60x40 item on an 800-wide scene that gives (760, 27),
		// before the 0.9 scale.
		menu.setPosition(contentSize().width - item1.contentSize().width / 2 - 10,
						item1.contentSize().height / 2  + 7);
		menu.setScale(0.9f);
		addChild(menu, 5);

		if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay())
		{
			CCSprite buttonX = CCSprite.spriteWithSpriteFrameName("screens_xperia_button_circle.png");
			// With the default centred anchor, the circle graphic's lower-left corner sits at the
			// button's origin.
			buttonX.setPosition(buttonX.contentSize().width /2, buttonX.contentSize().height /2);
			item1.addChild(buttonX);
		}
		
		// Without this registration, handleEvent never receives the purchase or rate events that
		// trigger updateItem.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PURCHASE_COINS, GameEvent.EVENT_RATE_GAME);
	}
	
	protected void createHeader()
	{
		createEmptyHeader(true);
		
		// header slot tags: 3 = profile info, 4 = glory coins, 5 = market button
		Faction faction = Faction.getFaction(UserProfile.currentProfile().playerFactionClass());		
		CCNode profileInfo = createProfileInfo(faction);
		addToHeader(profileInfo, 3, false);
		addToHeader(createGloryCoinBar(), 4, false);		
		shopMenu = createMarketButton(this, "onShopClicked");
		addToHeader(shopMenu, 5, true);
		
		tooglePlayerButton = addToggleItem(profileInfo);
		// Index 0 for the red faction, 1 for any other.
		tooglePlayerButton.setSelectedIndex(UserProfile.currentProfile().playerFactionClass() == FactionRed.class ? 0 : 1);
	}
	
	public CCMenu createScrollArrows()
	{
		// The invisible touch background is 1.5 times the arrow size: a 20x30 arrow gets a 30x45
		// background with the arrow centred at (15, 22.5).
		float touchAera_scaleFaktor = 1.5f;
		// The carousel must already be a child, because its position is read below.
		CCNode widgetContainer = getChildByTag(kTagWidgetCarousel);
		
		CGGeometry.CGRect fRect = contentArea();
				
		CCSprite sprite_scrollLeft = CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
		CCSprite sprite_scrollRight = CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
		CCSprite bgLeft = CCSprite.node(CCSprite.class);
		bgLeft.setTextureRect(CGGeometry.CGRectMake(0, 0, touchAera_scaleFaktor *sprite_scrollLeft.contentSize().width, 
				touchAera_scaleFaktor * sprite_scrollLeft.contentSize().height));
				
		// Opacity 0 hides the background while it keeps its size as the tappable area.
		bgLeft.setOpacity(0);
		sprite_scrollLeft.setPosition(bgLeft.contentSize().width /2, 
				bgLeft.contentSize().height /2);
		
		CCSprite bgRight = CCSprite.node(CCSprite.class);
		bgRight.setTextureRect(bgLeft.textureRect());
		bgRight.setOpacity(0);
		// Both backgrounds share one texture rect, so the right arrow reuses the left arrow's
		// centre.
		sprite_scrollRight.setPosition(sprite_scrollLeft.position);
		// The carousel is the target, so a tap calls its scrollLeft selector directly.
		CCMenuItem item_scrollLeft = MenuButtonScale.itemFromNormalSprite(MenuButtonScale.class, 
				bgLeft, bgLeft, widgetContainer, "scrollLeft");				
		item_scrollLeft.setPosition(fRect.origin.x, widgetContainer.position.y);
		// One arrow image, rotated 90 and 270 degrees, points both ways; the arrows sit at the
		// left and right edges of the content area, level with the carousel.
		item_scrollLeft.setRotation(90);
		item_scrollLeft.addChild(sprite_scrollLeft);
		scrollLeft = item_scrollLeft;
		
		CCMenuItem item_scrollRight = MenuButtonScale.itemFromNormalSprite(MenuButtonScale.class, 
				bgRight, bgRight, widgetContainer, "scrollRight");				
		item_scrollRight.setPosition(fRect.origin.x + fRect.size.width, widgetContainer.position.y);
		item_scrollRight.setRotation(270);
		item_scrollRight.addChild(sprite_scrollRight);
		scrollRight = item_scrollRight;
	
		Menu scrollMenu = Menu.menuWithItems(Menu.class, item_scrollLeft, item_scrollRight);
		scrollMenu.setTouchPriority(-130);
		scrollMenu.setIsRelativeAnchorPoint(true);
		
		// The menu is only returned; the caller has to add it to the scene.
		return scrollMenu;
	}
	
	public void onBack(Object sender) {
		
		// The cast expects the shared director to be the Director extension, which supplies the
		// fading pop.
		Director director = (Director) CCDirector.sharedDirector();
		director.popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
	}
	
	public void registerWithKeyDispatcher() {
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}
	
	public void togglePlayer(Object sender) {
		
    	// Pushes faction selection over this scene with a 0.5 second fade, so popping it returns
    	// here.
    	CCDirector.sharedDirector().pushScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.5f, FactionSelection.node(FactionSelection.class)));
    }

	/**
	 * Builds a toggle the size of the profile info with two identical transparent states, so the
	 * whole profile area acts as a button that calls togglePlayer.
	 */
	private CCMenuItem.CCMenuItemToggle addToggleItem(CCNode profileInfo)
    {	    
    	CCMenuItem.CCMenuItemSprite item1, item2;
    	CCSprite sprite  = CCNode.node(CCSprite.class);
    	sprite.setTextureRect(CGGeometry.CGRectMake(0, 0, profileInfo.contentSize().width, profileInfo.contentSize().height));
    	sprite.setOpacity(0);
    	item1 = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(CCMenuItem.CCMenuItemSprite.class, sprite, sprite);
    	item2 = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(CCMenuItem.CCMenuItemSprite.class, sprite, sprite);
    	
    	CCMenuItem.CCMenuItemToggle togglePlayer = CCMenuItem.CCMenuItemToggle.itemWithTarget(this, "togglePlayer", item1, item2);			
    	togglePlayer.setAnchorPoint(0.5f, 0.5f);
    	CCMenuAdvanced menuAdvanced = (CCMenuAdvanced) CCMenuAdvanced.menuWithItems(CCMenuAdvanced.class, togglePlayer);
    	// Copies this scene's position, anchor and relative-anchor setting, not those of
    	// profileInfo.
    	menuAdvanced.setPosition(position);
    	menuAdvanced.setAnchorPoint(anchorPoint());
    	menuAdvanced.setIsRelativeAnchorPoint(isRelativeAnchorPoint());
    	menuAdvanced.setPriority(Integer.MAX_VALUE);
    	profileInfo.addChild(menuAdvanced);
    	
    	return togglePlayer;
    }
	
	private WidgetCarousel createWidgetCarousel() {
		
		// -1 means no level in the pack matches the profile's unlock level name.
		int currentUnlockedLevelId = -1;
		int currentUnlockedLevelDifficulty = -1;
		
		WidgetCarousel result = null;		
		LevelSelectionWidget items[] = new LevelSelectionWidget[packData.levelNames.length];
		
		for (int i = 0; i < items.length; i++) {
			// Only a level whose name matches gets the unlock difficulty, and the rest get -1; if
			// several names match, the last match sets the page.
			if (packData.levelNames[i].equals(UserProfile.currentProfile().showUnlockLevelName())) {
				currentUnlockedLevelId = i;				
				currentUnlockedLevelDifficulty = UserProfile.currentProfile().showUnlockLevelDifficulty();
				items[i] = LevelSelectionWidget.createWithLevel(packData.firstLevelId + i, packData.levelNames[i], currentUnlockedLevelDifficulty);   				
			} 
			else {
				items[i] = LevelSelectionWidget.createWithLevel(packData.firstLevelId + i, packData.levelNames[i], -1);
			}
		}
				
		// The carousel is sized to the window and clipped to the content area.
		result = WidgetCarousel.createWithItems(CCDirector.sharedDirector().winSize(), items);
		result.setClippingArea(contentArea());
		result.setPosition(contentSize().width / 2, 
				contentSize().height / 2 - 20);
				
		result.setTag(kTagWidgetCarousel);
		
		// Level index i maps to page i + 1. With difficulty above 1 the unlocked level's own page
		// is shown; otherwise the following page is shown, capped at the level count. Example with
		// 5 levels: unlocked index 2 gives min(4, 5) = 4, and unlocked index 4 gives min(6, 5) =
		// 5.
		if (currentUnlockedLevelId >= 0) {	
			if (currentUnlockedLevelDifficulty > 1) {
				result.setPage(currentUnlockedLevelId + 1);
			} 
			else {
				result.setPage(Math.min((currentUnlockedLevelId + 2), packData.levelNames.length));
			}
		} 
		else {
			// If nothing was unlocked, the page falls back to the profile's current level, the
			// last match wins, and with no match the page is left unset.
			String levelName = UserProfile.currentProfile().getCurrentLevel();
			for (int i = 0; i < packData.levelNames.length; i++) {
				if (packData.levelNames[i].equals(levelName)) {
					result.setPage(i + 1);
				}
			}
		}
		
		return result;
    }

	public void onShopClicked() {
    	// Clears Level.loadSaveGame before the shop is pushed.
    	Level.loadSaveGame = false;
    	
    	CCDirector director = CCDirector.sharedDirector();    	
    	Shop shop = Shop.node(Shop.class);
    	director.pushScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.5f, shop));
    }
	
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		// Back goes to the base handler, and Z counts as back only on Xperia Play. L1, R1 and
		// Select are consumed here and acted on in ccKeyUp, and every other key goes to the
		// carousel.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			return super.ccKeyDown(event, keyCode);
			
		case KeyEvent.KEYCODE_BUTTON_Z:
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay())
				return super.ccKeyDown(event, KeyEvent.KEYCODE_BACK);
			
			return false;
									
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			return true;
			
		}
		
		WidgetCarousel cc = (WidgetCarousel) getChildByTag(kTagWidgetCarousel);
		if (cc != null)
			return cc.ccKeyDown(event, keyCode);
		
		return false;
	}
	
	public void ccKeyUp(KeyEvent event, int keyCode) {
				
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BUTTON_L1:
			tooglePlayerButton.activate();
			break;
			
		// Activates the first child of shopMenu, cast to a menu item, as if the market button were
		// tapped.
		case KeyEvent.KEYCODE_BUTTON_R1:
			((CCMenuItem) shopMenu.children().get(0)).activate();
			break;
			
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			tooglePlayerButton.activate();
			break;
			
		case KeyEvent.KEYCODE_BACK:
			onBack(null);
			break;
			
		case KeyEvent.KEYCODE_BUTTON_Z:
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay())
				onBack(null);
			
			break;
			
		// Keys not handled above go to the carousel's own key-up handling.
		default:
			
			WidgetCarousel cc = (WidgetCarousel) getChildByTag(kTagWidgetCarousel);
			if (cc != null)
				cc.ccKeyUp(event, keyCode);
		}
	}
	
	/**
	 * Refreshes the current carousel page and then rebuilds the header, the profile info with its
	 * toggle, and the carousel, so coin and profile changes become visible.
	 */
	public void updateItem()
    {
    	WidgetCarousel cc = (WidgetCarousel) getChildByTag(kTagWidgetCarousel);
		
		if (cc != null) {
			
		LevelSelectionWidget item = (LevelSelectionWidget) cc.currentPage();
				
		// userData, tag and focus are saved before item.updateItem and restored after it, and the
		// item is re-parented to the carousel.
		Object o = item.userData();
		int tag = item.tag();
		boolean hasFocus = item.hasFocus();		
		item.updateItem();
		
		item.setUserData(o);
		item.setTag(tag);
		item.setParent(cc);
		item.onFocusChanged(hasFocus);		
		
		}
		
		// tag 2 is the header node
		CCNode c = getChildByTag(2);
    	// Rebuilding the header through createHeader also creates a new toggle.
    	if (c != null) {
    		c.removeFromParentAndCleanup(true);
    		createHeader();
    	}
    	
    	// 0 for red, 1 for blue, and 0 for any other faction.
    	int index = 0;
    	if (UserProfile.currentProfile().playerFactionClass() == FactionRed.class)
    	{
    		index = 0;
    	}
    	if (UserProfile.currentProfile().playerFactionClass() == FactionBlue.class)
    	{
    		index = 1;
    	}
    	
    	
		Faction nextFaction = Faction.getFaction(UserProfile.currentProfile().playerFactionClass());
		
		// Looks up tag 3 on the scene itself, removes it if found, then adds fresh profile info to
		// header slot 3 with a new toggle.
		CCNode profileInfo = getChildByTag(3);
    	if (profileInfo != null) {
    		profileInfo.removeFromParentAndCleanup(true);
    	}
		
		profileInfo = createProfileInfo(nextFaction);		
		addToHeader(profileInfo, 3 , false);
		tooglePlayerButton = addToggleItem(profileInfo);
		tooglePlayerButton.setSelectedIndex(index);
		
		// The new carousel re-reads the profile's unlock and current level to choose its page.
		CCNode widgetContainer  = getChildByTag(kTagWidgetCarousel);
		widgetContainer.removeFromParentAndCleanup(true);
    	addChild(createWidgetCarousel());
    }

	public void handleEvent(Message event) {
		
		switch (event.what) {
		case GameEvent.EVENT_RATE_GAME:
		case GameEvent.EVENT_PURCHASE_COINS:
			// Events that arrive while another scene is running are ignored.
			if (CCDirector.sharedDirector().runningScene() == this)
				updateItem();
			break;
			
		default:
		}
	}
}

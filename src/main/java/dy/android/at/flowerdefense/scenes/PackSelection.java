/*
 * Shows the three level packs in a paging carousel under a header with profile info, coin bar and
 * market button, plus a back button and optional extra corner button. init builds the background,
 * header and carousel, then registers for coin-purchase and rate-game events; handleEvent calls
 * updateItem only while this scene is running, and updateItem refreshes the carousel pages and
 * rebuilds the profile info and toggle. Key presses for L1, R1 and Select are swallowed in
 * ccKeyDown and acted on in ccKeyUp; unmatched key-downs go to the carousel. tooglePlayerButton
 * and shopMenu are reassigned whenever createHeader or updateItem rebuild the header.
 */
package dy.android.at.flowerdefense.scenes;

import static com.dy.android.CoreGraphics.CGGeometry.CGRectMake;

import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.Configuration;
import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenu;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCMenuItem.CCMenuItemSprite;
import com.dy.android.cocos2d.CCMenuItem.CCMenuItemToggle;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition.CCTransitionFade;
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
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.menu.AbstractMenuScene;
import dy.android.at.flowerdefense.menu.PackSelectionWidget;
import dy.android.at.flowerdefense.menu.WidgetCarousel;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.UserProfile.LevelPackData;
import dy.android.at.flowerdefense.savegame.Util;

public class PackSelection extends AbstractMenuScene implements GameEventReceiver {
	/**
	 * The carousel is found again by this tag in createScrollArrows, ccKeyDown and updateItem, so
	 * those lookups depend on createWidgetCarousel setting it.
	 */
	private static final int kTagWidgetCarousel = 1000;

	private CCMenuItemToggle tooglePlayerButton;
	/**
	 * Order matters: index i is carousel page i + 1 and pack number i + 1. The names are compared
	 * with the profile's showUnlockPackName and current level pack.
	 */
	private final String packIDs[] = new String[] {
		"Devil I",
		"Devil II",
		"Devil III"
	};
	/**
	 * Assigned only by createScrollArrows, together with scrollRight.
	 */
	private CCMenuItem scrollLeft;
	private CCMenuItem scrollRight;
	/**
	 * ccKeyUp activates this menu's first child on R1, so the market item must stay its first
	 * child.
	 */
	private CCMenu shopMenu;

	@Override
	public void init() {
		super.init();
		
		createBackground(true);
		createHeader();
		
		// Added before the back menu; createScrollArrows expects to find it by tag.
		addChild(createWidgetCarousel());
		
		final MenuAdvanced backMenu = (MenuAdvanced)MenuAdvanced.menuWithItems(MenuAdvanced.class, 
				MenuButtonScale.itemFromNormalSprite(
						CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"),
						CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"), 
						this, "onBack"));
		backMenu.alignItemsHorizontallyWithPadding(0);
		// Right-aligns the button 10 px from the right edge and 7 px above the bottom, using half
		// the item size. For a 480 px wide scene and an 80x60 item: x = 480 - 40 - 10 = 430, y =
		// 30 + 7 = 37.
		backMenu.setPosition(contentSize().width - backMenu.children().get(0).contentSize().width / 2 - 10,
				backMenu.children().get(0).contentSize().height / 2 + 7);
		backMenu.setScale(0.9f);
		// z 5 keeps the button drawn over the carousel, which was added at the default z.
		addChild(backMenu, 5);
		// The extra button is built only when the configuration defines this feature; its handler
		// runs on tap or on the X key.
		if(Configuration.getFeature("openfeint") != null) {
			// openfeint button
			final MenuAdvanced ofMenu = (MenuAdvanced)MenuAdvanced.menuWithItems(MenuAdvanced.class, 
					MenuButtonScale.itemFromNormalSprite(
							CCSprite.spriteWithSpriteFrameName("button_openfeint.png"),
							CCSprite.spriteWithSpriteFrameName("button_openfeint_selected.png"), 
							this, "onEnjoyitgame"));
			ofMenu.alignItemsHorizontallyWithPadding(0);
			ofMenu.setPosition(ofMenu.children().get(0).contentSize().width / 2 + 10,
					ofMenu.children().get(0).contentSize().height / 2 + 7);
			ofMenu.setScale(0.9f);
			addChild(ofMenu, 5);
			
			if ((CCDeviceConfig.is_SonyEricsson_XPeriaPlay())){
				final CCSprite xperiaIcon= CCSprite.spriteWithSpriteFrameName("screens_xperia_button_square.png");
				// Puts the icon's right edge on the button's right edge and its bottom on the
				// button's bottom.
				xperiaIcon.setPosition(- ((CCSprite)xperiaIcon).contentSize().width / 2 
						+ ofMenu.children().get(0).contentSize().width, xperiaIcon.contentSize().height / 2);
				ofMenu.children().get(0).addChild(xperiaIcon);

			}

		}
		// Marks the back button with a key icon on this device, where ccKeyUp also treats BUTTON_Z
		// as back.
		if ((CCDeviceConfig.is_SonyEricsson_XPeriaPlay())){
			final CCSprite xperiaIcon= CCSprite.spriteWithSpriteFrameName("screens_xperia_button_circle.png");
			xperiaIcon.setPosition(xperiaIcon.contentSize().width / 2, xperiaIcon.contentSize().height / 2);
			backMenu.children().get(0).addChild(xperiaIcon);
			
		}
					
		// These are the only two events handleEvent reacts to.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PURCHASE_COINS, GameEvent.EVENT_RATE_GAME);
		
		Sound.setBGM(Sound.selectionMenuLoop);
	}
	
	protected void createHeader() {
		// Called from init and again from updateItem after the old header is removed, so every
		// field set here is replaced on each rebuild.
		createEmptyHeader(true);
		
		CCNode profileInfo = createProfileInfo(Faction.getFaction(UserProfile.currentProfile().playerFactionClass()));
		addToHeader(profileInfo, 3, false);
		
		addToHeader(createGloryCoinBar(), 4, false);
		addToHeader(shopMenu = createMarketButton(this, "onShopClicked"), 5, true);

		tooglePlayerButton = addToggleItem(profileInfo);
		// Index 0 means the red faction, 1 any other; updateItem uses the same mapping.
		tooglePlayerButton.setSelectedIndex(UserProfile.currentProfile().playerFactionClass() == FactionRed.class? 0 : 1);
	}
	
	public CCMenu createScrollArrows(){
		// Requires the carousel to be a child already; otherwise c is null and reading c.position
		// fails.
		CCNode c = getChildByTag(kTagWidgetCarousel);
		CGRect a = contentArea();
		
		CCSprite s1 = CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
		CCSprite s2 = CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
		
		// For a 40x30 arrow the invisible parent becomes 60x45 and the arrow sits at its centre
		// (30, 22.5), so taps slightly outside the arrow still count.
		float touchAreaScaleFactor = 1.5f;
		
		// invisible parents enlarge the touch area of the arrows
		CCSprite dummyItemParent = CCSprite.node(CCSprite.class);
		dummyItemParent.setTextureRect(CGRectMake(0, 0,
				s1.contentSize().width * touchAreaScaleFactor, 
				s1.contentSize().height * touchAreaScaleFactor));
		dummyItemParent.setOpacity(0);
		
		s1.setPosition(dummyItemParent.contentSize().width/2, dummyItemParent.contentSize().height/2);
		
		CCSprite dummyItemParent2 = CCSprite.node(CCSprite.class);
		dummyItemParent2.setTextureRect(dummyItemParent.textureRect());
		dummyItemParent2.setOpacity(0);
		// Both parents share one rect, so the same centre fits the second arrow.
		s2.setPosition(s1.position);
		
		// The arrows target the carousel itself, calling its scrollLeft and scrollRight methods.
		scrollLeft = MenuButtonScale.itemFromNormalSprite(MenuButtonScale.class, 
				dummyItemParent, dummyItemParent, c, "scrollLeft");
		scrollLeft.setPosition(a.origin.x, c.position.y);
		// One arrow image is rotated 90 and 270 degrees so the two copies point in opposite
		// directions.
		scrollLeft.setRotation(90);
		scrollLeft.addChild(s1);
		scrollRight = MenuButtonScale.itemFromNormalSprite(MenuButtonScale.class, 
				dummyItemParent2, dummyItemParent2, c, "scrollRight");
		scrollRight.setPosition(a.origin.x + a.size.width, c.position.y);
		scrollRight.setRotation(270);
		scrollRight.addChild(s2);
		
		Menu m = Menu.menuWithItems(Menu.class, scrollLeft, scrollRight);
		m.setTouchPriority(-130);
		m.setIsRelativeAnchorPoint(true);
		
		return m;
	}
	private WidgetCarousel createWidgetCarousel() {
		int showUnlockedItem = -1;
		// There is no break, so the last match wins; -1 means no pack is flagged for an unlock
		// display.
		for(int i=0; i<3; i++) {
			if(UserProfile.currentProfile().showUnlockPackName().equals(packIDs[i])) {
				showUnlockedItem = i;
			}
		}
		
		WidgetCarousel w = WidgetCarousel.createWithItems(CCDirector.sharedDirector().winSize(), 
		
		PackSelectionWidget.createWithPack(1, packIDs[0], showUnlockedItem == 0), 
		PackSelectionWidget.createWithPack(2, packIDs[1], showUnlockedItem == 1),
		PackSelectionWidget.createWithPack(3, packIDs[2], showUnlockedItem == 2)
		);
		w.setClippingArea(contentArea());
		w.setPosition(contentSize().width / 2, 
				contentSize().height / 2 - 20);
		w.setTag(kTagWidgetCarousel);
		
		// Pages are 1-based: a flagged third pack (index 2) opens page 3. Otherwise the current
		// level pack's page is opened; if neither matches, the carousel keeps its own starting
		// page.
		if(showUnlockedItem >= 0) {
			w.setPage(showUnlockedItem+1);			
		} else {
			final UserProfile profile = UserProfile.currentProfile();
			String currentPack = profile.getCurrentLevelpack();
			for (int i = 0; i < packIDs.length; i++) {
				if (packIDs[i].equals(currentPack)) {
					w.setPage(i + 1);
				}
			}
		}
		
		return w;
	}
	
	@Override
	public void registerWithKeyDispatcher() {
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}
	
	/**
	 * Pushed rather than replaced, so leaving the faction screen returns to this scene.
	 */
	public void togglePlayer(Object sender) {		
		CCDirector.sharedDirector().pushScene(
				CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 
						0.5f, FactionSelection.node(FactionSelection.class)));
	}
	
	private CCMenuItemToggle addToggleItem(CCNode profileInfo) {
		// A transparent sprite the size of the profile info makes the whole profile area tappable;
		// both toggle states use it, so nothing visibly changes and each tap calls togglePlayer.
		CCSprite sprite = CCSprite.node(CCSprite.class);
		sprite.setTextureRect(CGRectMake(0, 0, profileInfo.contentSize().width, profileInfo.contentSize().height));
		sprite.setOpacity(0);
		
		CCMenuItemSprite 
			sprite1 = CCMenuItemSprite.itemFromNormalSprite(CCMenuItemSprite.class, sprite, sprite),
			sprite2 = CCMenuItemSprite.itemFromNormalSprite(CCMenuItemSprite.class, sprite, sprite);
		
		CCMenuItemToggle t = CCMenuItemToggle.itemWithTarget(this, "togglePlayer", sprite1, sprite2);
		t.setAnchorPoint(0.5f, 0.5f);
		
		CCMenuAdvanced m = CCMenuAdvanced.menuWithItems(CCMenuAdvanced.class, t);
		// The wrapper menu copies this scene's position and anchor settings.
		m.setPosition(position);
		m.setAnchorPoint(this.anchorPoint());
		m.setIsRelativeAnchorPoint(this.isRelativeAnchorPoint());
		m.setPriority(Integer.MAX_VALUE);
		
		profileInfo.addChild(m);
		
		return t;		
	}
	
	public void onShopClicked(Object sender) {
		CCDirector.sharedDirector().pushScene(
				CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 
						0.5f, Shop.node(Shop.class)));
	}

	public void onBack(Object sender) {
		// Cached scenes are updated before this scene is popped with a 0.5 s fade.
		Util.updateCachedScenes();
		((Director) CCDirector.sharedDirector()).popSceneWithTransition(CCTransitionFade.class, 0.5f);
	}
	
	public void onEnjoyitgame(Object aTarget){

		if (true){
			
			for (LevelPackData data : UserProfile.currentProfile().levelPackData().values()){
				
			}
			
		}
		
	}
	

	
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// L1, R1 and Select return true here so nothing else handles the press; their actions run
		// on key-up.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return super.ccKeyDown(event, keyCode);
		case KeyEvent.KEYCODE_BUTTON_X:
			if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()){
				onEnjoyitgame(null);
			}
			// Returns false, so the X press stays unconsumed after the handler runs.
			return false;
		case KeyEvent.KEYCODE_BUTTON_Z:
			if((CCDeviceConfig.is_SonyEricsson_XPeriaPlay())){
				// BUTTON_Z is passed to the base class as a back key on that device.
				return super.ccKeyDown(event, KeyEvent.KEYCODE_BACK);								
			}else
				return false;		
		default:
			// Other keys, such as paging, go to the carousel when it exists.
			WidgetCarousel c = (WidgetCarousel) getChildByTag(kTagWidgetCarousel);
			return c != null? c.ccKeyDown(event, keyCode) : false;
		}
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			// Same effect as tapping the profile area: opens faction selection.
			tooglePlayerButton.activate();
			break;
		case KeyEvent.KEYCODE_BACK:
			onBack(null);
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			((CCMenuItem) shopMenu.children().get(0)).activate();
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			if((CCDeviceConfig.is_SonyEricsson_XPeriaPlay())){
				onBack(null);
			}
			break;

		}

	}
	
	public void updateItem() {
		// Each cached page is refreshed in place. Its userData, tag and parent are saved and then
		// restored, so the carousel's per-page values survive whatever updateItem does to them.
		WidgetCarousel c = (WidgetCarousel) getChildByTag(kTagWidgetCarousel);
		if(c != null) {
		PackSelectionWidget currWidget = (PackSelectionWidget) c.currentPage(); 
		for(int i=0; i<c.pageCache().length; i++) {
			PackSelectionWidget w = (PackSelectionWidget) c.pageCache()[i];
			Object userData = w.userData();
			int tag = w.tag();
			w.updateItem();
			w.setUserData(userData);
			w.setTag(tag);
			w.setParent(c);
		}
		// onFocusChanged is used to refresh the widget
		boolean bFocus = currWidget.hasFocus();
		currWidget.onFocusChanged(bFocus);
		
		// Same search as createWidgetCarousel; the page only jumps when a pack is flagged.
		int showUnlockedItem = -1;
		for(int i=0; i<3; i++) {
			if(UserProfile.currentProfile().showUnlockPackName().equals(packIDs[i])) {
				showUnlockedItem = i;
			}
		}
		
		if(showUnlockedItem >= 0) {
			c.setPage(showUnlockedItem+1);			
		}
		}

		// Stays 0 if the faction class is neither red nor blue.
		int faction = 0;
		if(UserProfile.currentProfile().playerFactionClass() == FactionRed.class) faction = 0;
		if(UserProfile.currentProfile().playerFactionClass() == FactionBlue.class) faction = 1;

		// update faction
		CCNode oldProfileInfo = getChildByTag(3);
		if(oldProfileInfo != null) {
			oldProfileInfo.removeFromParentAndCleanup(true);
		}
		CCNode profileInfo = createProfileInfo(Faction.getFaction(UserProfile.currentProfile().playerFactionClass()));
		addToHeader(profileInfo, 3, false);
		tooglePlayerButton = addToggleItem(profileInfo);
		tooglePlayerButton.setSelectedIndex(faction);
		
		CCNode oldHeader = getChildByTag(2);
		// If the node tagged 2 exists, the whole header is rebuilt through createHeader. That
		// again replaces tooglePlayerButton and shopMenu, so the final references point at the new
		// header.
		if(oldHeader != null) {
			oldHeader.removeFromParentAndCleanup(true);
			createHeader();
		}
	}

	@Override
	public void handleEvent(Message evt) {
		switch(evt.what) {
		case GameEvent.EVENT_RATE_GAME:
		case GameEvent.EVENT_PURCHASE_COINS:
			// Events that arrive while another scene, such as Shop, is running are ignored here.
			if(CCDirector.sharedDirector().runningScene() == this) {
				updateItem();
			}
			break;
		}		
	}
	
}

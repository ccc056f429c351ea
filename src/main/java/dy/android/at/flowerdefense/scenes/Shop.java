/*
 * Builds and runs the glory-coin shop scene. A header shows the player's faction badge, name, coin
 * count and a buy-coins button, and beside it sit three linked menus: super categories (blue, red,
 * all), categories, and a scrollable list of skill widgets. Picking a super category rebuilds the
 * category menu, and that rebuilds the skill list; each rebuild finds its nodes again on
 * scaleLayer by tag, so those tags are shared state. menuStage records which menu gets D-pad keys,
 * and the selected*Item fields hold each menu's focused button. Buying pays coins, upgrades the
 * skill and rebuilds the list.
 */
package dy.android.at.flowerdefense.scenes;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCMenu;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButton;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.cocos2dextensions.RadioButtonMenu;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.hud.CharacterPopup;
import dy.android.at.flowerdefense.hud.Popup;
import dy.android.at.flowerdefense.menu.SkillWidget;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.skills.Skill;

import java.util.ArrayList;

/**
 * Registered as a GameEventReceiver at the end of init, so handleEvent receives the configuration
 * and coin events listed there for as long as that registration lasts.
 */
public class Shop extends CCScene implements GameEventReceiver {
	/**
	 * Category labels take this white only when their button's focus behaviour is non-zero and the
	 * button has focus; otherwise they use categoryDefaultColor.
	 */
	private static final CCTypes.ccColor3B categoryFocusColor = new CCTypes.ccColor3B(255, 255, 255);
	/**
	 * Default and outline colours are built from the same config colour; createCategoryLabel
	 * passes the outline one at construction and then sets the default one with setColor.
	 */
	private static final CCTypes.ccColor3B categoryDefaultColor = new CCTypes.ccColor3B(GameConfig.HudConfig.gloryShopTextColor);
	private static final CCTypes.ccColor3B categoryOutlineColor = new CCTypes.ccColor3B(GameConfig.HudConfig.gloryShopTextColor);
	
	/**
	 * The stage values are contiguous so selectPreviousMenuStage and selectNextMenuStage can step
	 * menuStage by one and clamp it at 0 and 2; a new stage must keep that ordering.
	 */
	private static final int MENU_STAGE_SUPER_CATEGORY = 0;
	private static final int MENU_STAGE_CATEGORY = 1;
	private static final int MENU_STAGE_SKILL = 2;

	/**
	 * Horizontal scale for scaleLayer, computed once in init and capped at 1; onEnter and
	 * onEnterTransitionDidFinish apply it again.
	 */
	float scaleValue;
	/**
	 * Only the first x position of the super category menu; updateCategorieMenu moves that menu
	 * again when it first lays out the shop box.
	 */
	private int leftMargin;
	/**
	 * Cached result of enableXperia. While it is true, category buttons get focus behaviour 2, and
	 * handleEvent flips it when the configuration changes.
	 */
	boolean xPeriaEnabled;
	private CCLayer scaleLayer;
	/**
	 * Tag of the category whose skills are listed, set by updateSkillMenu; onUpgradeOK,
	 * handleEvent and updateItem rebuild the list with it.
	 */
	private int currentCategory;
	/**
	 * Index of the last clicked skill in the profile's skill list, which is also that widget's
	 * tag; onUpgradeOK upgrades this entry and rebuilds use it to find the widget again.
	 */
	private int currentSkill;
	/**
	 * Cleared at the end of init, so the wrong-faction popup appears at most once for each scene
	 * instance once init has finished.
	 */
	private boolean factionWarningDisplayed;
	/**
	 * Holds the tag of the active super category button (0, 1 or 99); init sets -1 so that the
	 * first activation never matches it.
	 */
	private int currentSuperCategory;
	/**
	 * Set by updateSkillMenu when the list is taller than its boundary rectangle; update only
	 * applies scroll movement while it is true.
	 */
	boolean skillCanScroll = false;
    
	/**
	 * Focused button for each stage. The key handlers and stage switches dereference these without
	 * null checks, so each must be set before its stage can receive focus.
	 */
	MenuButton selectedSuperCategoryItem;
	MenuButton selectedCategoryItem;
	MenuButton selectedSkillItem;
	
	/**
	 * Reassigned by every updateSkillMenu call from the tagged child of scaleLayer, so it always
	 * refers to the menu currently on screen.
	 */
	MenuAdvanced skillMenu;
	MenuButtonScale gloryShopButton;
	/**
	 * Both arrows use the same frame and are created only on the first updateSkillMenu call;
	 * scrollUp is flipped vertically, and later rebuilds only reposition them.
	 */
	CCSprite scrollDown;
	CCSprite scrollUp;
	
	/**
	 * Which of the three menus receives D-pad navigation; init starts it at the super category
	 * stage.
	 */
	int menuStage;
	private CCLabelAtlas coinCount;
	/**
	 * Vertical offset added to skillMenu's y each frame in update; it decays every frame and is
	 * clamped to plus or minus MAX_SCROLL_SPEED.
	 */
	private float scrollSpeed;


	public static final float MAX_SCROLL_SPEED = 7.0f;
	
	/**
	 * Tags of scaleLayer's children. updateCategorieMenu and updateSkillMenu look up existing
	 * nodes by these tags and reuse them rather than adding duplicates.
	 */
	public final static int kTagSkillBackground = 50;
	public final static int kTagSuperCategoryMenu = 51;
	public final static int kTagCategoryMenu = 52;
	public final static int kTagSkillMenu = 53;
	
	@Override
    public void init() {
    	super.init();
    	leftMargin = 50;
    	
    	// Everything except the OK button menu goes under this layer, so only shop content is
    	// squeezed by scaleValue.
    	scaleLayer = (CCLayer) CCLayer.alloc(CCLayer.class);
    	scaleLayer.init();
    	CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
    	// set the basic (background) sprite first and scale the layer to fit
    	CCSprite background = (CCSprite) CCSprite.spriteWithSpriteFrameName("screens_background.png");
    	// Example: a 800-wide window and a 970-wide background give 800 / 960 ≈ 0.833, so the
    	// layer shrinks horizontally only. An 810-wide background gives exactly 1, and anything
    	// narrower is clamped to 1.
    	scaleValue = s.width / (background.contentSize().width - 10.0f);
    	if(scaleValue < 1.0f) {
    		scaleLayer.setScaleX(scaleValue);
    	} else {
    		scaleValue = 1.0f; // no scaling needed
    	}
    	addChild(scaleLayer, 0);
    	
		// Computed before any category menu exists, because updateCategorieMenu reads
		// xPeriaEnabled when it assigns focus behaviours.
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
    	
		background.setPosition(s.width/2, s.height/2);
    	scaleLayer.addChild(background);
    	
    	// add rivets
    	CCSprite screw = (CCSprite) CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
    	screw.setAnchorPoint(0, 0);
    	// Rivets are children of the background and positioned in its local space, anchored at
    	// their bottom-left and bottom-right corners respectively.
    	screw.setPosition(22, 15);
    	background.addChild(screw);
    	
    	screw = (CCSprite) CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
    	screw.setAnchorPoint(1, 0);
    	screw.setPosition(background.contentSize().width - 24, 15);
    	background.addChild(screw);

    	// build infobox
    	CCSprite header = (CCSprite) CCSprite.spriteWithSpriteFrameName("screens_infobox.png");
    	header.setAnchorPoint(0.5f, 1);
    	// Anchored top-centre at the background's top edge, so the infobox hangs down from the
    	// top.
    	header.setPosition(background.contentSize().width/2, background.contentSize().height);
    	background.addChild(header);
    	
    	// build the player image
    	String spriteFrame = "screens_infobox_fraction_red.png";
    	if(UserProfile.currentProfile().playerFactionClass() == FactionBlue.class) {
    		spriteFrame = "screens_infobox_fraction_blue.png";
    	}
		CCSprite playerFaction = (CCSprite) CCSprite.spriteWithSpriteFrameName(spriteFrame);
		playerFaction.setAnchorPoint(0, 0.5f);
		playerFaction.setPosition(40, header.contentSize().height * 0.55f);
		header.addChild(playerFaction);
		
    	// create the player name
    	LabelTTF playerName = LabelTTF.labelWithString(
    			UserProfile.currentProfile().visualProfileName(),
    			CCDirector.sharedDirector().winSize().width,
    			Paint.Align.LEFT,
    			GameConfig.HudConfig.screenHudFont,
    			16,
    			new CCTypes.ccColor3B(0, 0, 0));
    	playerName.setScaleX(GameConfig.HudConfig.labelScaleX);
    	playerName.setAnchorPoint(0, 0);
    	// The name label is a child of the faction badge, so this position is relative to the
    	// badge and starts a third of the way across it.
    	playerName.setPosition(playerFaction.contentSize().width / 3.0f, -5);
    	playerFaction.addChild(playerName);
    	
    	// now create the glory shop in-app purchase button and the coins count
    	Main.getInstance();
		// The selector string is resolved by name at activation, so it must match the public
		// onGotoShop(Object) method below.
		gloryShopButton = MenuButtonScale.itemFromNormalSprite(
			(CCSprite)CCSprite.spriteWithSpriteFrameName("shop_buy-coins_button.png"),
			(CCSprite)CCSprite.spriteWithSpriteFrameName("shop_buy-coins_button_pushed.png"),
			this,
			"onGotoShop"
		);
		gloryShopButton.setScaleValue(1.0f);
		// add shop icon
		CCSprite icon = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_buy-coins_icon.png");
		icon.setPosition(gloryShopButton.contentSize().width / 2.0f, gloryShopButton.contentSize().height / 2.0f);
		gloryShopButton.addChild(icon, 1);

		// Integer arithmetic for the label x: 85 / 2 is 42, so the label centre sits at 57 from
		// the button's left edge.
		int maxWidth = 85;
		// add buy label
		LabelTTF label = LabelTTF.labelWithString(
				ResHandler.getString(R.string.T_SHOP_MENU_BUY).toUpperCase(),
				maxWidth,
				Paint.Align.CENTER,
				GameConfig.HudConfig.screenHudFont,
				16,
				new CCTypes.ccColor3B(0, 0, 0));
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(maxWidth/2+15, gloryShopButton.contentSize().height / 2.0f);
		gloryShopButton.addChild(label, 2);
		
    	// The shop menu is anchored at its right edge, 40 in from the header's right side.
    	CCMenu shopMenu = (CCMenu) MenuAdvanced.menuWithItems(MenuAdvanced.class, gloryShopButton);
    	shopMenu.alignItemsHorizontallyWithPadding(0.0f);
    	shopMenu.setAnchorPoint(1.0f, 0.5f);
    	shopMenu.setPosition(header.contentSize().width - 40, header.contentSize().height / 2.0f);
    	header.addChild(shopMenu);

    	// add xperia shoulder button r symbol if we run on an xperia
    	if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
    		CCSprite xperiaIcon = (CCSprite) CCSprite.spriteWithSpriteFrameName("screens_xperia_button_shoulder_r.png");
    		xperiaIcon.setAnchorPoint(1.0f, 0);
    		xperiaIcon.setPosition(
    			shopMenu.position.x,
    			shopMenu.position.y - shopMenu.contentSize().height / 2.0f
    		);
        	header.addChild(xperiaIcon);
    	}
    	
    	/**
    	 * Add coins indicator
    	 */
    	CCLabelAtlas coinX = (CCLabelAtlas) CCLabelAtlas.labelWithString(
    			CCLabelAtlas.class, ":", "fonts/hud_font.png", 16, 32, ('.'));
    	coinX.setAnchorPoint(0.5f, 0.5f);
    	coinX.setPosition(header.contentSize().width / 2.0f, header.contentSize().height / 2.0f);
    	header.addChild(coinX);

    	// Kept as a field because purchases, coin events, updateItem and updateCoins rewrite its
    	// string.
    	coinCount = (CCLabelAtlas) CCLabelAtlas.labelWithString(
    			CCLabelAtlas.class, String.valueOf(UserProfile.currentProfile().gloryCoins()), "fonts/hud_font.png", 16, 32, ('.'));
    	coinCount.setAnchorPoint(1.0f, 0.5f);
    	coinCount.setPosition(header.contentSize().width / 2.0f - coinX.contentSize().width / 2.0f - 3.0f, header.contentSize().height / 2.0f);
    	header.addChild(coinCount);

    	CCSprite coinIcon = (CCSprite) CCSprite.spriteWithSpriteFrameName("glorycoin.png");
    	coinIcon.setAnchorPoint(0.0f, 0.5f);
    	coinIcon.setPosition(header.contentSize().width / 2.0f + coinX.contentSize().width / 2.0f + 3.0f, header.contentSize().height / 2.0f);
    	header.addChild(coinIcon);
    	
    	// Add the super categories menu
    	currentSuperCategory = -1; // make sure we always create the categorie menu!
    	// Tag 1 (red) is preselected unless the profile is FactionBlue (tag 0). With select set,
    	// updateSuperCategoryMenu activates that button, and because no tag equals -1 the category
    	// and skill menus are then built.
    	int selection = 1;
    	if(UserProfile.currentProfile().playerFactionClass() == FactionBlue.class) {
    		selection = 0;
    	}
    	updateSuperCategoryMenu(selection, true);
    	
    	// Add OK-Button
	    MenuButtonScale itemOK = MenuButtonScale.itemFromNormalSprite(
				(CCSprite) CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"),
				this,
				"onBack"
		); 
		
		// Added to the scene itself at z 5 rather than to scaleLayer, so the OK button is not
		// squeezed and is positioned from the unscaled window size.
		MenuAdvanced buttonMenu = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, itemOK);
		buttonMenu.alignItemsHorizontallyWithPadding(0);
		buttonMenu.setPosition(
			s.width-itemOK.contentSize().width/2 - -5,
			itemOK.contentSize().height/2 + 7
		);
		buttonMenu.setScale(0.9f);
		addChild(buttonMenu, 5);
		
		// add the xperia icon
    	if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
    		CCSprite xperiaIcon = (CCSprite) CCSprite.spriteWithSpriteFrameName(
    				"screens_xperia_button_circle.png");
    		xperiaIcon.setPosition(
    			xperiaIcon.contentSize().width / 2.0f,
    			xperiaIcon.contentSize().height / 2.0f
    		);
        	itemOK.addChild(xperiaIcon);
    	}
		
		// Starts the per-frame update calls that drive skill-list scrolling and the purchase
		// polling.
		scheduleUpdate();
		// Focus starts on the super category menu, whose selected item updateSuperCategoryMenu has
		// already focused.
		menuStage = MENU_STAGE_SUPER_CATEGORY;

		// Subscribes to event ids 3, 72 and 71, the same ids handleEvent switches on; an id
		// handled there must also be listed here.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED, GameEvent.EVENT_PURCHASE_COINS, GameEvent.EVENT_RATE_GAME);
		
		// reset warning displayed flag
		factionWarningDisplayed = false;
	}
	
	/**
	 * Applies the horizontal scale again each time the scene enters. If focus was on the skill
	 * stage, it restores the focused widget's highlight and selected look.
	 */
	@Override
	public void onEnter() {
		super.onEnter();


		scaleLayer.setScaleX(scaleValue);
		
		if(menuStage == MENU_STAGE_SKILL && selectedSkillItem != null) {
			selectedSkillItem.onFocusChanged(true);
			selectedSkillItem.selected();
		}
	}

	/**
	 * Shows the faction's welcome popup the first time the profile reaches the shop. The tutorial
	 * flag is stored before the popup is built, so even if that fails the popup is not tried
	 * again.
	 */
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		scaleLayer.setScaleX(scaleValue);
		
		if(UserProfile.currentProfile().tutorialDisplayed(10) == false) {
			UserProfile.currentProfile().setTutorialDisplayed(10);
			try {
				// The faction is instantiated reflectively through its no-arg constructor only to
				// read its popup text and image; either reflection exception is printed and no
				// popup is added.
				Faction f = (Faction) UserProfile.currentProfile().playerFactionClass().newInstance();
				CharacterPopup popup = CharacterPopup.popupWithTextAndImage(
					f.CHARACTER_POPUP_TEXT_WELCOME_TO_SHOP,
					f.CHARACTER_POPUP_GFX_WELCOME_TO_SHOP
				);
				popup.setPosition(0,0);
				popup.setAnchorPoint(0, 0);
				addChild(popup);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Runs every frame after scheduleUpdate. It polls EnjoyitFlowerdefensePro for finished
     * purchases, then, if the list can scroll, turns drag input into eased movement and updates
     * the arrows.
     */
    @Override
	public void update(float dt) {
    	super.update(dt);
		// Update when item buy successful.
		EnjoyitFlowerdefensePro.updateWhenBuyItemSuccess();
    	if(skillCanScroll ) {
    		// The menu's last drag delta seeds scrollSpeed and is divided by max(70·dt, 1.1). At
    		// 60 fps, 70·0.0167 ≈ 1.17, so a stale delta fades each frame; on very short frames it
    		// still shrinks by at least 1.1.
    		float lastD = skillMenu.getLastDelta();
    		if(lastD != 0) {
    			skillMenu.setLastDelta(lastD / Math.max(70 * dt, 1.1f));
    			scrollSpeed = lastD;
    		}
    		// ease out
    		scrollSpeed = scrollSpeed / Math.max(65.0f * dt, 1.05f);

    		if(scrollSpeed > MAX_SCROLL_SPEED) {
    			scrollSpeed = MAX_SCROLL_SPEED;
    		}
    		if(scrollSpeed < -MAX_SCROLL_SPEED) {
    			scrollSpeed = -MAX_SCROLL_SPEED;
    		}
    		// The moved position goes through fixPosition before bounds are measured, so arrow
    		// visibility reflects the position fixPosition leaves.
    		float y = skillMenu.position.y;
    		skillMenu.setPosition(skillMenu.position.x, scrollSpeed + y);
    		skillMenu.fixPosition();
        	CGGeometry.CGRect boundaryRect = skillMenu.boundaryRect();
        	CGGeometry.CGRect bounds = skillMenu.boundingBox();
        	// Example: a boundary at y 50 with height 200 and a 300-high menu gives topBoundaryY
        	// 350 and bottomBoundary 250. A top edge at 250 shows only the down arrow, 350 only
        	// the up arrow, and values between show both. Values are truncated to int before
        	// comparing.
        	float topCornerY = bounds.origin.y + bounds.size.height;
        	float topBoundaryY = boundaryRect.origin.y + Math.max(bounds.size.height, boundaryRect.size.height);
        	float bottomBoundary = boundaryRect.origin.y + boundaryRect.size.height;
        	scrollDown.setVisible( ((int)topCornerY) < ((int)topBoundaryY));
        	scrollUp.setVisible(((int)topCornerY) > ((int)bottomBoundary));
    	}
	}
    
    /**
     * Reached by gloryShopButton's selector, by key 103 through activate, and through
     * onGotoShopFromPopup; it hands this scene to EnjoyitFlowerdefensePro.shop.
     */
    public void onGotoShop(Object sender) {
		// Go to shop.
    	EnjoyitFlowerdefensePro.shop(this);
    }

	/**
	 * Used as the red buy button's selector when in-app billing is allowed; it closes the upgrade
	 * popup through Util before forwarding to onGotoShop.
	 */
	public void onGotoShopFromPopup(Object sender) {
		Util.closePopup();
		onGotoShop(sender);
	}

	/**
	 * Closes the current popup through Util.
	 */
	public void onPopupClosed() {
		Util.closePopup();
	}
	
	@Override
	public void draw() {
		super.draw();
	}
	
	/**
	 * Saves the profile before popping, so bought upgrades persist after leaving. Called by the OK
	 * button, the back key and key 101 when the device check passes; the pop uses a 0.5 second
	 * fade.
	 */
	public void onBack(Object sender) {
		// save current game state
		UserProfile.currentProfile().saveToDisk();
		// pop back
		((Director) CCDirector.sharedDirector()).popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
	}
	
	/**
	 * Selector of the three super category buttons. The warning shows only if it has not yet been
	 * shown, the tag is not 99, and the tag is not the player's own side: a blue player tapping
	 * red (1) is warned, while tapping blue (0) or all (99) is not.
	 */
	public void switchType(Object sender) {
		// check the faction - if this is not the
		// player's faction, show a popup warning
		// about it once
		Class<? extends Faction> playerFaction = UserProfile.currentProfile().playerFactionClass();
		int typeIndex = ((CCNode)sender).tag();
		if( factionWarningDisplayed == false
			&& typeIndex != 99	// don't warn on showing all items
			&& !(typeIndex == 0 && playerFaction == FactionBlue.class)
			&& !(typeIndex == 1 && playerFaction == FactionRed.class) ) {
			// show the warning
			try {
				// The popup text and image come from the player's own faction class, not from the
				// faction of the tab that was tapped.
				Faction f = (Faction) UserProfile.currentProfile().playerFactionClass().newInstance();
				CharacterPopup popup = CharacterPopup.popupWithTextAndImage(
					f.CHARACTER_POPUP_TEXT_WRONG_FACTION,
					f.CHARACTER_POPUP_GFX_WRONG_FACTION	
				);
				popup.setPosition(0,0);
				popup.setAnchorPoint(0, 0);
				addChild(popup);
				// now set the flag that we've already warned the
				// user that he is buying an item of the enemy... :)
				factionWarningDisplayed = true;
				// The switch still runs after the popup is added, so the chosen tab's items load
				// behind the warning.
				doSwitchType(sender);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		} else {
			doSwitchType(sender);
		}
	}
	
	/**
	 * Moves focus to the super category stage first, then transfers focus to the tapped button.
	 * Only when its tag differs from currentSuperCategory are the categories rebuilt and stale
	 * pressed siblings cleared; tapping the same tab again only reselects it.
	 */
	public void doSwitchType(Object sender) {
		if(menuStage != MENU_STAGE_SUPER_CATEGORY) {
			leaveMenuStage(menuStage);
			menuStage = MENU_STAGE_SUPER_CATEGORY;
			enterMenuStage(menuStage);
		}
		MenuButton item = (MenuButton)sender;
		if(item != selectedSuperCategoryItem) {
			selectedSuperCategoryItem.onFocusChanged(false);
			item.onFocusChanged(true);
			selectedSuperCategoryItem = item;
		}
		item = (MenuButton)sender;
		MenuAdvanced parentMenu = (MenuAdvanced)item.parent();
		int typeIndex = ((CCNode)sender).tag();
		if(typeIndex != currentSuperCategory) {
			// update category menu
			updateCategorieMenu(typeIndex, true);
			// unselect all other selected items of the current menu
	    	for(int i = 0; i < parentMenu.children().size(); i++) {
	    		// Clears the pressed state of every other button in the same menu, so only the
	    		// tapped super category button still looks selected.
	    		MenuButton ci = (MenuButton)parentMenu.children().get(i);
	    		if(ci != item && ci.isSelected()) {
	    			ci.unselected();
	    		}
	    	}
		}
		parentMenu.selectMenuItem((MenuButton)item, false);
	}
	
	/**
	 * Selector of the category tabs; it switches focus to the category stage. On a new tag it
	 * shows the open box with that tag, hides the tapped closed tab, restores and unselects the
	 * others, and rebuilds the skill list with fresh selection and no kept scroll.
	 */
	public void switchCategory(Object sender) {
		if(menuStage != MENU_STAGE_CATEGORY) {
			leaveMenuStage(menuStage);
			menuStage = MENU_STAGE_CATEGORY;
			enterMenuStage(menuStage);
		}
		MenuButton item = (MenuButton)sender;
		if(item != selectedCategoryItem) {
			updateCategoryFocus(selectedCategoryItem,false);
			selectedCategoryItem = item;
			updateCategoryFocus(selectedCategoryItem,true);
		}
		int typeIndex = ((CCNode)sender).tag();
		if(typeIndex != currentCategory) {
			// switch the displayed background
			CCNode bg = scaleLayer.getChildByTag(kTagSkillBackground);
			for(int i = 0; i < bg.children().size(); i++) {
				CCNode node = (CCNode)bg.children().get(i);
				// Works because the open-box sprites in the background carry tags 0 to 2 matching
				// the tab tags, and updateCategorieMenu clears the background's children before
				// adding them.
				if(node.tag() != typeIndex) {
					node.setVisible(false);
				} else {
					node.setVisible(true);
				}
			}
			// hide the current menu item and show all others
			MenuAdvanced m = (MenuAdvanced)selectedCategoryItem.parent();
			for(int i = 0; i < m.children().size(); i++) {
				MenuButton ci = (MenuButton)m.children().get(i);
				if(ci.tag() == typeIndex) {
					ci.setVisible(false);
				} else {
					ci.setVisible(true);
	    			ci.unselected();
				}
			}
			updateSkillMenu(typeIndex, false, true);
		}
	}
	
	/**
	 * Selector of each SkillWidget. The sender's tag is the skill's index in the profile list,
	 * saved in currentSkill for onUpgradeOK. A popup with a price button appears only while the
	 * skill still has an upgrade available.
	 */
	public void switchSkill(Object sender) {
		if(menuStage != MENU_STAGE_SKILL) {
			leaveMenuStage(menuStage);
			menuStage = MENU_STAGE_SKILL;
			enterMenuStage(menuStage);
		}
		MenuButton item = (MenuButton)sender;
		if(item != selectedSkillItem) {
			selectedSkillItem.onFocusChanged(false);
			selectedSkillItem = item;
			selectedSkillItem.onFocusChanged(true);
		}
		int skillIndex = ((CCNode)sender).tag();
		currentSkill = skillIndex;
		Skill s = (Skill) UserProfile.currentProfile().skills().get(skillIndex);
		if(s.upgradeAvailable()) {
			// The popup shows the skill's description node; cancelling calls onUpgradeCancel on
			// this scene.
			final Popup popup = Popup.displayPopup(s.getDescriptionNode(), this, null, "onUpgradeCancel");
			MenuButtonScale item2;
			// A cost equal to the coin balance counts as affordable. Cost 150 with 150 coins gives
			// the normal button that calls onUpgradeOK; with 149 coins the red button calls
			// onGotoShopFromPopup if billing is allowed, otherwise onGotoBuyItem.
			if(s.getNextSkillCost() <= UserProfile.currentProfile().gloryCoins()) {
				item2 = MenuButtonScale.itemFromNormalSprite(
					(CCSprite) CCSprite.spriteWithSpriteFrameName("button_buy_unselected.png"),
					(CCSprite) CCSprite.spriteWithSpriteFrameName("button_buy_selected.png"),
					this,
					"onUpgradeOK");
				LabelTTF i2 = LabelTTF.labelWithString(
					String.valueOf(s.getNextSkillCost()),
					item2.contentSize().width,
					Paint.Align.CENTER,
					GameConfig.HudConfig.genericFont,
					28,
					new CCTypes.ccColor3B(255, 255, 255));
				i2.setColor(GameConfig.HudConfig.gloryShopTextColor);
				// The price label sits at (18, 9) from the button's bottom-left, using a
				// bottom-left anchor.
				i2.setPosition(18, 9);
				i2.setAnchorPoint(0, 0);
				item2.addChild(i2);
			} else {
				// not enough coins: offer to buy more
				String buyMethod = Main.getInstance().inappBillingAllowed()?"onGotoShopFromPopup":"onGotoBuyItem";
				item2 = MenuButtonScale.itemFromNormalSprite(
						(CCSprite) CCSprite.spriteWithSpriteFrameName("button_buy_red_unselected.png"),
						(CCSprite) CCSprite.spriteWithSpriteFrameName("button_buy_red_selected.png"),
						this,
						buyMethod);
				LabelTTF i2 = LabelTTF.labelWithString(
						String.valueOf(s.getNextSkillCost()),
						item2.contentSize().width,
						Paint.Align.CENTER,
						GameConfig.HudConfig.genericFont,
						28,
						new CCTypes.ccColor3B(0, 0, 0));
				i2.setColor(255, 255, 255);
				i2.setPosition(18, 9);
				i2.setAnchorPoint(0, 0);
				item2.addChild(i2);
			}
			// compensate the popup's scale
			item2.setScale(1.0f / popup.getChildByTag(3).scale());
			popup.setAcceptButton(item2, CCDeviceConfig.is_SonyEricsson_XPeriaPlay());
		}
	}
	
	/**
	 * Runs when the affordable buy button is pressed. It expires any director notification, pays,
	 * upgrades, plays the buy sound, refreshes the coin label and rebuilds the list while keeping
	 * scroll and the current widget.
	 */
	public void onUpgradeOK() {
		// if we have a current notification, expire it
		CCNode n = CCDirector.sharedDirector().notificationNode();
		if(n != null) {
			n.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
		// getNextSkillCost is read before upgrade() runs, so the amount paid is the same figure
		// the buy button displayed.
		UserProfile.currentProfile().payGloryCoins(((Skill)UserProfile.currentProfile().skills().get(currentSkill)).getNextSkillCost());
		((Skill)UserProfile.currentProfile().skills().get(currentSkill)).upgrade();
		Sound.startSound(Sound.buyItemSound);
		coinCount.setString(String.valueOf(UserProfile.currentProfile().gloryCoins()));
    	// keepScroll true and updateSelection false keep the list offset and find the same widget
    	// again by its currentSkill tag.
    	updateSkillMenu(currentCategory, true, false);
    	Util.updateCachedScenes();
		// Focus is applied again because the rebuild replaced the widget objects that held the old
		// highlight.
		selectedSkillItem.onFocusChanged(true);
	}

	/**
	 * Popup cancel callback; it only closes the popup through Util, leaving coins and skills
	 * untouched.
	 */
	public void onUpgradeCancel() {
		Util.closePopup();
	}
	
	/**
	 * Builds the blue, red and all buttons with tags 0, 1 and 99 in a RadioButtonMenu on
	 * scaleLayer. It is called only from init and adds a new menu each time it runs, without
	 * looking up kTagSuperCategoryMenu first.
	 */
	private void updateSuperCategoryMenu(int selectedSuperCategory, boolean select) {
		// v adds the _grey suffix to the frame names of whichever faction buttons the player does
		// not belong to.
		String v = "";
		if(UserProfile.currentProfile().playerFactionClass() != FactionBlue.class) {
			// if the player isn't on blue side, use the grey symbols
			v = "_grey";
		}
		MenuButton usButton = MenuButton.buttonWithSprite(MenuButton.class,
					(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_blue_unpressed"+v+".png"),
					(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_blue_unpressed"+v+"_select.png"),
					(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_blue_pressed"+v+".png"),
					(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_blue_pressed"+v+"_select.png"),
    				this, "switchType");
		usButton.setTag(0);
		
		v = "";
		if(UserProfile.currentProfile().playerFactionClass() != FactionRed.class) {
			// if the player isn't on red side, use the grey symbols
			v = "_grey";
		}
		MenuButton deButton = MenuButton.buttonWithSprite(MenuButton.class,
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_red_unpressed"+v+".png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_red_unpressed"+v+"_select.png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_red_pressed"+v+".png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_red_pressed"+v+"_select.png"),
				this, "switchType");
		deButton.setTag(1);
		
		MenuButton allButton = MenuButton.buttonWithSprite(MenuButton.class,
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_all_unpressed.png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_all_unpressed_select.png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_all_pressed.png"),
				(CCSprite) CCSprite.spriteWithSpriteFrameName("shop_camp_all_pressed_select.png"),
				this, "switchType");
		allButton.setTag(99);
		
		// Focus links form a vertical chain blue, red, all; no link joins all back to blue.
		usButton.setFocusBottom(deButton);
		deButton.setFocusTop(usButton);
		deButton.setFocusBottom(allButton);
		allButton.setFocusTop(deButton);

		RadioButtonMenu superCategory = (RadioButtonMenu) RadioButtonMenu.menuWithItems(RadioButtonMenu.class, usButton, deButton, allButton);
		superCategory.alignItemsVerticallyWithPadding(0, false);
	    	superCategory.setAnchorPoint(0, 0.5f);
	    	superCategory.setPosition(leftMargin, superCategory.position.y - 15);
	    	superCategory.setTag(kTagSuperCategoryMenu);
	    	superCategory.setAlwaysActivate(true);
	    	scaleLayer.addChild(superCategory);
	    	// When select is set, the button tagged selectedSuperCategory is selected, focused and
	    	// activated, which runs switchType and builds the category and skill menus.
	    	if(select) {
	    		selectedSuperCategoryItem = (MenuButton)superCategory.getChildByTag(selectedSuperCategory);
	    		superCategory.selectMenuItem((MenuButton)selectedSuperCategoryItem, false);
	    		selectedSuperCategoryItem.onFocusChanged(true);
	    		selectedSuperCategoryItem.activate();
	    	}
	}
	
	/**
	 * Sets currentSuperCategory first, because the updateSkillMenu call at the end filters skills
	 * by it. It then builds or clears the shop box, adds the open-box sprites, creates two or
	 * three tabs and selects tag 0.
	 */
	private void updateCategorieMenu(int typeIndex, boolean select) {
		currentSuperCategory = typeIndex;
		// Horizontal inset shared by the open-box sprites' right edges and the category menu's x
		// position.
		float categoryButtonInset = 8.5f;
		
		CCSprite categoryClosed01 = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_1_closed.png");
		CCSprite categoryClosed02 = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_2_closed.png");
		CCSprite categoryClosed03 = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_3_closed.png");
		
		// create the category menu, or release old categories if any
		MenuAdvanced categoryMenu = (MenuAdvanced) scaleLayer.getChildByTag(kTagCategoryMenu);
		// The first call creates the background box and an empty category menu and lays out the
		// row horizontally; later calls only clear and refill them.
		if(categoryMenu == null) {
			float categoryWidth = categoryClosed01.contentSize().width;
			CCSprite backgroundBox = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_0.png");
			float blockWidth = backgroundBox.contentSize().width + categoryWidth;

			CCNode superCatMenu = scaleLayer.getChildByTag(kTagSuperCategoryMenu);
			float menuWidth = blockWidth + superCatMenu.contentSize().width;

			// Example: a layer width of 800 and a menuWidth of 500 give borderX 50, so the super
			// menu goes to x 100. With a 100-wide super menu, boxX is 250. The super category menu
			// must already exist here.
			float borderX = (scaleLayer.contentSize().width - menuWidth) / 6;
			superCatMenu.setPosition(2 * borderX, superCatMenu.position.y);
			float boxX = superCatMenu.position.x + superCatMenu.contentSize().width + borderX;

			backgroundBox.setTag(kTagSkillBackground);
			backgroundBox.setAnchorPoint(0.0f, 0.5f);
			// Anchored left-middle and shifted right by one tab width so the closed tabs fit to
			// its left, 20 below the layer's vertical centre.
			backgroundBox.setPosition(boxX + categoryWidth, scaleLayer.contentSize().height / 2.0f - 20);
			scaleLayer.addChild(backgroundBox, 1);
			categoryMenu = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, (CCMenuItem[])null);
			categoryMenu.setTag(kTagCategoryMenu);
			scaleLayer.addChild(categoryMenu);
		} else {
			// Cleanup removes the previous tabs and open boxes, so tags 0 to 2 stay unique under
			// both parents.
			categoryMenu.removeAllChildrenWithCleanup(true);
			scaleLayer.getChildByTag(kTagSkillBackground).removeAllChildrenWithCleanup(true);
		}
		
		
		// add the open category boxes to the background
		CCNode bg = scaleLayer.getChildByTag(kTagSkillBackground);
		
		CCSprite selection01 = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_1_open.png");
		selection01.setAnchorPoint(1.0f, 1.0f);
		selection01.setPosition(categoryButtonInset, bg.contentSize().height);
		selection01.setVisible(false);
		bg.addChild(selection01, 2);
		
		CCSprite selection02 = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_2_open.png");
		selection02.setAnchorPoint(1.0f, 1.0f);
		// Open boxes are anchored top-right and stacked downward by each closed tab's height minus
		// 0.5. For example, a 300-high background and 60-high tabs put tops at 300, 240.5 and 181.
		selection02.setPosition(categoryButtonInset, selection01.position.y - categoryClosed01.contentSize().height + 0.5f);
		selection02.setVisible(false);
		bg.addChild(selection02, 2);
		
		CCSprite selection03 = (CCSprite) CCSprite.spriteWithSpriteFrameName("shop_shopbox_3_open.png");
		selection03.setAnchorPoint(1.0f, 1.0f);
		selection03.setPosition(categoryButtonInset, selection02.position.y - categoryClosed02.contentSize().height + 0.5f);
		selection03.setVisible(false);
		bg.addChild(selection03, 2);
		
		// Tag 99 gets two tabs (general and crates, tags 0 and 1) and any other super category
		// gets three (tags 0 to 2); updateSkillMenu compares these tags with Skill.getCategory.
		if(typeIndex == 99) {
			MenuButton generalCategory = MenuButton.buttonWithSprite(MenuButton.class,
					categoryClosed01, categoryClosed01, this, "switchCategory");
			generalCategory.setTag(0);
			generalCategory.setAnchorPoint(1.0f, 0.5f);

			selection01.setTag(0);
	    	
	    	LabelTTF label = createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_GENERAL), 22, generalCategory.contentSize().width - 15);
	    	label.setPosition(generalCategory.contentSize().width / 2.0f, generalCategory.contentSize().height / 2.0f);
	    	generalCategory.addChild(label);

	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_GENERAL), 22, generalCategory.contentSize().width - 15);
	    	label.setPosition(selection01.contentSize().width / 2.0f, selection01.contentSize().height / 2.0f);
	    	selection01.addChild(label);
	    	// userData keeps the label on the matching open box, so updateCategoryFocus can
	    	// recolour both the tab's own label and the open-box label.
	    	generalCategory.setUserData(label);

	    	MenuButton crateCategory = MenuButton.buttonWithSprite(MenuButton.class,
	    			categoryClosed02, categoryClosed02, this, "switchCategory");
			crateCategory.setTag(1);
			crateCategory.setAnchorPoint(1.0f, 0.5f);

			selection02.setTag(1);
	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_CRATES), 22, crateCategory.contentSize().width - 15);
	    	label.setPosition(crateCategory.contentSize().width / 2.0f, crateCategory.contentSize().height / 2.0f);
	    	crateCategory.addChild(label);

	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_CRATES), 22, crateCategory.contentSize().width - 15);
	    	label.setPosition(selection02.contentSize().width / 2.0f, selection02.contentSize().height / 2.0f);
	    	selection02.addChild(label);
	    	crateCategory.setUserData(label);

	    	categoryMenu.addChild(generalCategory);
	    	categoryMenu.addChild(crateCategory);
			// When select is set, the first open box is shown and the first closed tab hidden, the
			// same state switchCategory produces for a chosen tab.
			if(select) {
		    	selection01.setVisible(true);
		    	((CCNode)categoryMenu.children().get(0)).setVisible(false);
			}
			
			// apply special focus layout
	    	if(xPeriaEnabled) {
	    		// Focus behaviour 2 is the value handleEvent also assigns while xPeriaEnabled;
	    		// updateCategoryFocus recolours labels for any non-zero behaviour.
	    		generalCategory.setFocusBehaviour(2);
	    		crateCategory.setFocusBehaviour(2);
	    	}
			if(select) {
		    	selection01.setVisible(true);
		    	((CCNode)categoryMenu.children().get(0)).setVisible(false);
			}
			generalCategory.setFocusBottom(crateCategory);
			crateCategory.setFocusTop(generalCategory);
    	} else {
    		
    	
	    	MenuButton soldierCategory = MenuButton.buttonWithSprite(MenuButton.class,
					categoryClosed01, categoryClosed01, this, "switchCategory");
			soldierCategory.setTag(0);
			soldierCategory.setAnchorPoint(1.0f, 0.5f);
	
			selection01.setTag(0);
	    	
	    	LabelTTF label = createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_SOLDIERS), 22, soldierCategory.contentSize().width - 15);
	    	label.setPosition(soldierCategory.contentSize().width / 2.0f, soldierCategory.contentSize().height / 2.0f);
	    	soldierCategory.addChild(label);
	
	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_SOLDIERS), 22, soldierCategory.contentSize().width - 15);
	    	label.setPosition(selection01.contentSize().width / 2.0f, selection01.contentSize().height / 2.0f);
	    	selection01.addChild(label);
	    	soldierCategory.setUserData(label);
	
	    	
	    	MenuButton vehicleCategory = MenuButton.buttonWithSprite(MenuButton.class,
	    			categoryClosed02, categoryClosed02, this, "switchCategory");
			vehicleCategory.setTag(1);
			vehicleCategory.setAnchorPoint(1.0f, 0.5f);
	
			selection02.setTag(1);
	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_VEHICLES), 22, vehicleCategory.contentSize().width - 15);
	    	label.setPosition(vehicleCategory.contentSize().width / 2.0f, vehicleCategory.contentSize().height / 2.0f);
	    	vehicleCategory.addChild(label);
	
	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_VEHICLES), 22, vehicleCategory.contentSize().width - 15);
	    	label.setPosition(selection02.contentSize().width / 2.0f, selection02.contentSize().height / 2.0f);
	    	selection02.addChild(label);
	    	vehicleCategory.setUserData(label);
	    	
	    	MenuButton specialCategory = MenuButton.buttonWithSprite(MenuButton.class,
	    			categoryClosed03, categoryClosed03, this, "switchCategory");
			specialCategory.setTag(2);
			specialCategory.setAnchorPoint(1.0f, 0.5f);
	
			selection03.setTag(2);
	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_SPECIAL), 22, specialCategory.contentSize().width - 15);
	    	label.setPosition(specialCategory.contentSize().width / 2.0f, specialCategory.contentSize().height / 2.0f);
	    	specialCategory.addChild(label);
	
	    	label =  createCategoryLabel(ResHandler.getString(R.string.T_SHOP_TAB_SPECIAL), 22, specialCategory.contentSize().width - 15);
	    	label.setPosition(selection03.contentSize().width / 2.0f, selection03.contentSize().height / 2.0f);
	    	selection03.addChild(label);
	    	specialCategory.setUserData(label);
	    	
	    	categoryMenu.addChild(soldierCategory);
			categoryMenu.addChild(vehicleCategory);
	    	categoryMenu.addChild(specialCategory);
			if(select) {
		    	selection01.setVisible(true);
		    	((CCNode)categoryMenu.children().get(0)).setVisible(false);
			}
			
			// apply special focus layout
	    	if(xPeriaEnabled) {
	    		soldierCategory.setFocusBehaviour(2);
	    		vehicleCategory.setFocusBehaviour(2);
	    		specialCategory.setFocusBehaviour(2);
	    	}
			soldierCategory.setFocusBottom(vehicleCategory);
			vehicleCategory.setFocusTop(soldierCategory);
	    	vehicleCategory.setFocusBottom(specialCategory);
	    	specialCategory.setFocusTop(vehicleCategory);
    	}
	    	
    	// The background is anchored left-middle, so bg.position.y plus half its height is its top
    	// edge; the menu is placed 0.5 above that and offset right by half its width plus the
    	// inset.
    	categoryMenu.alignItemsVerticallyWithPadding(0, false);
    	categoryMenu.setAnchorPoint(1.0f, 1.0f);
    	categoryMenu.setPosition(
    			bg.position.x + categoryMenu.contentSize().width / 2.0f + categoryButtonInset,
    			bg.position.y + bg.contentSize().height / 2 + 0.5f);
    	categoryMenu.setPriority(-118);
    	// Tag 0 becomes the selected tab without changing menuStage, and its skills are then built
    	// with selection reset.
    	selectedCategoryItem = (MenuButton)categoryMenu.getChildByTag(0);
    	((MenuAdvanced)categoryMenu).selectMenuItem((MenuButton)selectedCategoryItem, false);
    	// now we need to update the skill category menu!
    	updateSkillMenu(0, false, true);
		
	}

	/**
	 * Rebuilds the skill list for a category and the current super category, reusing the tagged
	 * menu and the arrow sprites. keepScroll restores the previous y, and updateSelection chooses
	 * between the first widget and the one tagged currentSkill.
	 */
	private void updateSkillMenu(int category, boolean keepScroll,
			boolean updateSelection) {
		currentCategory = category;
		skillMenu = (MenuAdvanced) scaleLayer.getChildByTag(kTagSkillMenu);
		if(skillMenu == null) {
	    	skillMenu = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, (CCMenuItem[])null);
	    	skillMenu.setHasSound(false);
	    	skillMenu.setTag(kTagSkillMenu);
	    	scaleLayer.addChild(skillMenu, 5);
		} else {
			skillMenu.removeAllChildrenWithCleanup(true);
		}
		// Read after clearing but before alignment, so keepScroll can restore the offset the
		// player had scrolled to.
		float oldPositionY = skillMenu.position.y;
		
		CCNode bgBox = scaleLayer.getChildByTag(kTagSkillBackground);
    	// Widgets are 25 narrower than the shop box background.
    	int widgetWidth = (int) bgBox.contentSize().width - 25;
    	
    	ArrayList<Skill> skills = UserProfile.currentProfile().skills();
    	int n = skills.size();
    	for(int i = 0; i < n; i++) {
    		Skill s = (Skill)skills.get(i);
    		// Both ids must match; with super category 99 and category 1, only skills whose
    		// getSuperCategory() is 99 and getCategory() is 1 are listed.
    		if((s.getCategory() == currentCategory) && (s.getSuperCategory() == currentSuperCategory)) {
	    		SkillWidget widget = SkillWidget.createWithSkill(s, widgetWidth, this, "switchSkill");
	    		widget.setAnchorPoint(0.5f,widget.anchorPoint().y);
	    		// The tag is the index in the profile's full skill list, not the position in this
	    		// menu; switchSkill, onUpgradeOK and getChildByTag(currentSkill) all rely on that.
	    		widget.setTag(i);
	    		// Skills with no upgrade available are still listed but disabled.
	    		if(!s.upgradeAvailable()) {
	    			widget.setIsEnabled(false);
	    		}
	    		skillMenu.addChild(widget);
    		}
    	}
    	// Links each widget to its neighbours for D-pad movement; with zero or one widget no links
    	// are set.
    	if(skillMenu.children().size() > 1) {
    		for(int i = 0; i < skillMenu.children().size(); i++) {
    			if(i == 0) {
		    		MenuButton item = ((MenuButton)skillMenu.children().get(i));
		    		item.setFocusBottom((CCMenuItem)skillMenu.children().get(i+1));
    			} else if((i+1) == skillMenu.children().size()) {
		    		MenuButton item = ((MenuButton)skillMenu.children().get(i));
		    		item.setFocusTop((CCMenuItem)skillMenu.children().get(i-1));
    			} else {
		    		MenuButton item = ((MenuButton)skillMenu.children().get(i));
		    		item.setFocusBottom((CCMenuItem)skillMenu.children().get(i+1));
		    		item.setFocusTop((CCMenuItem)skillMenu.children().get(i-1));
    			}
    		}
    	}
    	
    	// add scroll arrows
    	boolean addArrows = false;
    	if(scrollDown == null) {
    		scrollDown = (CCSprite) CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
    		scrollUp = (CCSprite) CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
    		scrollDown.setScale(0.5f);
    		scrollUp.setScale(0.5f);
    		addArrows = true;
    	}
    	float scrollerOffset = 5.0f;
    	skillMenu.alignItemsVerticallyWithPadding(-2, false);
		skillMenu.setPosition(bgBox.position.x + 10, skillMenu.position.y);
		
		// Space is reserved below the list for the half-scale arrows. A 40-high arrow gives 20 + 5
		// = 25, so the boundary starts 25 above the box's bottom and is the box height minus 32
		// tall.
		float lowerBorderOffset = (scrollDown.contentSize().height * scrollDown.scaleY()) + scrollerOffset; 
		skillMenu.setBoundaryRect(CGGeometry.CGRectMake(
			skillMenu.position.x,
			bgBox.position.y - bgBox.contentSize().height / 2.0f + lowerBorderOffset,
			skillMenu.contentSize().width,
			bgBox.contentSize().height - lowerBorderOffset - 7
		));
    	// display at the top
		if(keepScroll) {
			// Restores the y saved before realignment, so rebuilding after a purchase or coin
			// event does not jump the list.
			skillMenu.setPosition(skillMenu.position.x, oldPositionY);
		} else {
			// Otherwise the menu is moved down by its full content height and that position is
			// handed to fixPosition.
			skillMenu.setPosition(skillMenu.position.x, skillMenu.position.y - skillMenu.contentSize().height);
		}
    	skillMenu.fixPosition();
    	
    	scrollDown.setAnchorPoint(1.0f, 0.0f);
    	scrollUp.setAnchorPoint(0.0f, 0.0f);
    	scrollUp.setFlipY(true);
    	scrollDown.setPosition(skillMenu.position.x - 2,
    			bgBox.position.y - bgBox.contentSize().height / 2.0f + scrollerOffset);
    	scrollUp.setPosition(skillMenu.position.x + 2,
    			bgBox.position.y - bgBox.contentSize().height / 2.0f + scrollerOffset);
    	// Example: 420 of content in a 268-high boundary makes the list scrollable and shows both
    	// arrows; shorter content hides them and update stops moving the menu.
    	skillCanScroll = (skillMenu.contentSize().height > skillMenu.boundaryRect().size.height);
    	scrollDown.setVisible(skillCanScroll);
    	scrollUp.setVisible(skillCanScroll);
    	
    	if(addArrows) {
	    	scaleLayer.addChild(scrollDown, 10);
	    	scaleLayer.addChild(scrollUp, 10);
    	}
    	// Both paths read the first child, so this relies on the category having at least one
    	// skill widget.
    	if(updateSelection) {
    		selectedSkillItem = (MenuButton)skillMenu.children().get(0);
    	} else {
    		selectedSkillItem = (MenuButton)skillMenu.getChildByTag(currentSkill);
    		if(selectedSkillItem == null) {
    			selectedSkillItem = (MenuButton)skillMenu.children().get(0);
    		}
    	}
	}
	
	/**
	 * Builds a centred label in the menu font, wrapped to maxWidth, with the default colour and no
	 * outline; updateCategoryFocus later switches its colour and outline.
	 */
	private LabelTTF createCategoryLabel(String text, int fontSize, float maxWidth) {
		LabelTTF label = LabelTTF.labelWithString(
				text,
				maxWidth,
				Paint.Align.CENTER,
				GameConfig.HudConfig.menuFont,
				fontSize,
				categoryOutlineColor);
    	label.setColor(categoryDefaultColor);
    	label.setAnchorPoint(0.5f, 0.5f);
    	label.setEnableOutline(false);
    	return label;
	}

	/**
	 * Replaces the base registration, adding this scene to CCKeyDispatcher with the priority value
	 * shown and true as the final flag.
	 */
	@Override
	public void registerWithKeyDispatcher() {
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -2147483638, true);
	}
	
	/**
	 * D-pad directions are consumed on key-down but acted on in ccKeyUp. Centre runs selectItem on
	 * key-down. Key 101 acts as back through the base class only when the device check passes and
	 * is otherwise reported unhandled; key 103 is consumed; all other keys go to the base class.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			selectItem();
			break;
		case 101:
			if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				// here we act as if the back key was pressed
				ret = super.ccKeyDown(event, KeyEvent.KEYCODE_BACK);
			} else {
				ret = false;
			}
			break;
		case 103:
			break;
		default:
			ret = super.ccKeyDown(event, keyCode);
			break;
		}
		return ret;
	}

	/**
	 * Key-up performs the navigation: up and down move within the current stage, left and right
	 * change stage, centre activates the focused item, and key 103 activates gloryShopButton
	 * exactly as tapping it would.
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			selectPreviousMenuItem();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			selectNextMenuItem();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			selectPreviousMenuStage();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			selectNextMenuStage();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			activateSelectedItem();
			break;
		case 101:
			if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				// here we act as if the back key was pressed
				onBack(null);
			}
			break;
		case 103:
			// go to in-app shop
			if(gloryShopButton != null) {
				gloryShopButton.activate();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			onBack(null);
			break;
		}
	}


    /**
     * In the super category and category stages the focused button is marked selected and
     * activated at once; in the skill stage it is only marked selected, leaving the popup to the
     * key-up activation.
     */
    protected void selectItem() {
		switch(menuStage) {
		case MENU_STAGE_SUPER_CATEGORY: // super category menu
			if(!selectedSuperCategoryItem.isSelected()) {
				selectedSuperCategoryItem.selected();
			}
			selectedSuperCategoryItem.activate();
			break;
			
		case MENU_STAGE_CATEGORY: // category menu
			if(!selectedCategoryItem.isSelected()) {
				selectedCategoryItem.selected();
			}
			selectedCategoryItem.activate();
			break;
			
		case MENU_STAGE_SKILL: // skill menu
			selectedSkillItem.selected();
			break;
		}
	}

	/**
	 * Fires the focused item's selector for the current stage, which is switchType, switchCategory
	 * or switchSkill.
	 */
	protected void activateSelectedItem() {
		switch(menuStage) {
		case MENU_STAGE_SUPER_CATEGORY:
			selectedSuperCategoryItem.activate();
			break;
		case MENU_STAGE_CATEGORY:
			selectedCategoryItem.activate();
			break;
		case MENU_STAGE_SKILL:
			selectedSkillItem.activate();
			break;
		}
	}

	/**
	 * Follows focusTop from the focused item, changing nothing when there is no neighbour or it is
	 * the same item. In the skill stage it also scrolls the list if the new widget's top pokes
	 * above the boundary.
	 */
	protected void selectPreviousMenuItem() {
		MenuButton newItem;
		switch(menuStage) {
		case MENU_STAGE_SUPER_CATEGORY: // super category menu
			newItem = (MenuButton) selectedSuperCategoryItem.focusTop();
			if(newItem != null && newItem != selectedSuperCategoryItem) {
				selectedSuperCategoryItem.onFocusChanged(false);
				selectedSuperCategoryItem = newItem;
				selectedSuperCategoryItem.onFocusChanged(true);
			}
			break;
		case MENU_STAGE_CATEGORY: // category menu
			newItem = (MenuButton) selectedCategoryItem.focusTop();
			if(newItem != null && newItem != selectedCategoryItem) {
				updateCategoryFocus(selectedCategoryItem, false);
				selectedCategoryItem = newItem;
				updateCategoryFocus(selectedCategoryItem, true);
			}
			break;
		case MENU_STAGE_SKILL: // skill menu
			newItem = (MenuButton) selectedSkillItem.focusTop();
			if(newItem != null && newItem != selectedSkillItem) {
				selectedSkillItem.onFocusChanged(false);
				selectedSkillItem = newItem;
				selectedSkillItem.onFocusChanged(true);
				MenuAdvanced skillMenu = (MenuAdvanced)selectedSkillItem.parent();
				CGGeometry.CGRect boundaryRect = skillMenu.boundaryRect();
				CGGeometry.CGPoint p = selectedSkillItem.convertToWorldSpace(CGGeometry.CGPointZero);
				// Example: a widget top at 320 with the boundary top at 300 gives diff 20, so the
				// menu eases down by 20 over 0.25 seconds and any running move is stopped first.
				float diff = (p.y + selectedSkillItem.contentSize().height) - (boundaryRect.origin.y + boundaryRect.size.height);
				if(diff > 0.0f) {
					skillMenu.stopAllActions();
					skillMenu.runAction(CCActionEase.CCEaseSineInOut.actionWithAction(
						CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCMoveTo.actionWithDuration(
							CCActionInterval.CCMoveTo.class,
							0.25f,
							skillMenu.position.x,
							skillMenu.position.y - diff
						)
					));
					skillMenu.fixPosition();
				}
			}
			break;
		}
	}

	/**
	 * Mirror of selectPreviousMenuItem using focusBottom; in the skill stage it scrolls when the
	 * new widget's bottom drops below the boundary's bottom.
	 */
	protected void selectNextMenuItem() {
		MenuButton newItem;
		switch(menuStage) {
		case MENU_STAGE_SUPER_CATEGORY: // super category menu
			newItem = (MenuButton) selectedSuperCategoryItem.focusBottom();
			if(newItem != null && newItem != selectedSuperCategoryItem) {
				selectedSuperCategoryItem.onFocusChanged(false);
				selectedSuperCategoryItem = newItem;
				selectedSuperCategoryItem.onFocusChanged(true);
			}
			break;
		case MENU_STAGE_CATEGORY: // category menu
			newItem = (MenuButton) selectedCategoryItem.focusBottom();
			if(newItem != null && newItem != selectedCategoryItem) {
				updateCategoryFocus(selectedCategoryItem, false);
				selectedCategoryItem = newItem;
				updateCategoryFocus(selectedCategoryItem, true);
			}
			break;
		case MENU_STAGE_SKILL: // skill menu
			newItem = (MenuButton) selectedSkillItem.focusBottom();
			if(newItem != null && newItem != selectedSkillItem) {
				selectedSkillItem.onFocusChanged(false);
				selectedSkillItem = newItem;
				selectedSkillItem.onFocusChanged(true);
				MenuAdvanced skillMenu = (MenuAdvanced)selectedSkillItem.parent();
				CGGeometry.CGRect boundaryRect = skillMenu.boundaryRect();
				CGGeometry.CGPoint p = selectedSkillItem.convertToWorldSpace(CGGeometry.CGPointZero);
				// Example: a widget bottom at 40 with the boundary origin at 50 gives diff -10,
				// and moving to y minus diff raises the menu by 10.
				float diff = p.y - boundaryRect.origin.y;
				if(diff < 0.0f) {
					skillMenu.stopAllActions();
					skillMenu.runAction(CCActionEase.CCEaseSineInOut.actionWithAction(
						CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCMoveTo.actionWithDuration(
							CCActionInterval.CCMoveTo.class,
							0.25f,
							skillMenu.position.x,
							skillMenu.position.y - diff
						)
					));
					skillMenu.fixPosition();
				}
			}
			break;
		}		
	}

	/**
	 * Moves focus one stage toward the super category menu, clamped at it. Leave and enter run
	 * only when the stage changed, so pressing left at the first stage does not toggle highlights.
	 */
	protected void selectPreviousMenuStage() {
		int oldStage = menuStage;
		if(menuStage > MENU_STAGE_SUPER_CATEGORY) {
			menuStage--;
		}
		if(oldStage != menuStage) {
			leaveMenuStage(oldStage);
			enterMenuStage(menuStage);
		}
	}
	
	/**
	 * Moves focus one stage toward the skill list, clamped at MENU_STAGE_SKILL, with the same
	 * leave-then-enter rule.
	 */
	protected void selectNextMenuStage() {
		int oldStage = menuStage;
		if(menuStage < MENU_STAGE_SKILL) {
			menuStage++;
		}
		if(oldStage != menuStage) {
			leaveMenuStage(oldStage);
			enterMenuStage(menuStage);
		}
	}

	/**
	 * Removes the highlight from the stage's focused item; category tabs go through
	 * updateCategoryFocus so their labels are reset too.
	 */
	protected void leaveMenuStage(int stage) {
		switch(stage) {
		case MENU_STAGE_SUPER_CATEGORY: // super category menu
			selectedSuperCategoryItem.onFocusChanged(false);
			break;
		case MENU_STAGE_CATEGORY: // category menu
			updateCategoryFocus(selectedCategoryItem, false);
			break;
		case MENU_STAGE_SKILL: // skill menu
			selectedSkillItem.onFocusChanged(false);
			break;
		}
		
	}
	
	/**
	 * Counterpart of leaveMenuStage, highlighting the focused item of the stage being entered.
	 */
	protected void enterMenuStage(int stage) {
		switch(stage) {
		case MENU_STAGE_SUPER_CATEGORY: // super category menu
			selectedSuperCategoryItem.onFocusChanged(true);
			break;
		case MENU_STAGE_CATEGORY: // category menu
			updateCategoryFocus(selectedCategoryItem, true);
			break;
		case MENU_STAGE_SKILL: // skill menu
			selectedSkillItem.onFocusChanged(true);
			break;
		}
		
	}

	/**
	 * Id 3 carries a Configuration and matters only when it flips the result of enableXperia. Ids
	 * 71 and 72 refresh the coin label and rebuild the skill list, keeping scroll and the selected
	 * widget.
	 */
	@Override
	public void handleEvent(Message event) {
		switch(event.what) {
		case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
			// configuration changed
			Configuration newConfig = (Configuration) event.obj;
			if(enableXperia(newConfig) != xPeriaEnabled) {
				xPeriaEnabled = !xPeriaEnabled;
				// Every tab in the category menu switches between focus behaviour 2 and 0, and
				// updateCategoryFocus is rerun with each tab's current focus so its labels are
				// redrawn in the new mode.
				if(selectedCategoryItem != null) {
					CCMenu menu = (CCMenu)selectedCategoryItem.parent();
					int n = menu.children().size();
					for(int i = 0; i < n; i++) {
						MenuButton item = (MenuButton)menu.children().get(i);
						if(xPeriaEnabled) {
				    		item.setFocusBehaviour(2);
				    	} else {
				    		item.setFocusBehaviour(0);
				    	}
				    	updateCategoryFocus(item, item.hasFocus());
					}
				}
			}
			break;
		case GameEvent.EVENT_RATE_GAME:
		case GameEvent.EVENT_PURCHASE_COINS:
			// glory coins changed
			if(CCDirector.sharedDirector().runningScene() != this) return;
			coinCount.setString(String.valueOf(UserProfile.currentProfile().gloryCoins()));
			updateSkillMenu(currentCategory, true, false);
			break;
		}
	}

	/**
	 * True only when the device check passes and the configuration reports navigation as not
	 * hidden.
	 */
	private boolean enableXperia(Configuration config) {
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && (config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
	}

	/**
	 * With behaviour 0 the focus state goes to the button, but its labels always return to the
	 * default colour without outline. With any other behaviour, the tab's first child label and
	 * the open-box label in userData switch to white with outline on focus and back to default
	 * without it.
	 */
	protected void updateCategoryFocus(MenuButton item, boolean hasFocus) {
		if(item.focusBehaviour() == 0) {
    		item.onFocusChanged(hasFocus);
    		((CCProtocols.CCRGBAProtocol)item.children().get(0)).setColor(categoryDefaultColor);
    		LabelTTF l = (LabelTTF) item.userData();
		    l.setColor(Shop.categoryDefaultColor);
		    l.setEnableOutline(false);
			LabelTTF l2 = ((LabelTTF)item.children().get(0));
			if(l2 != null) {
				l2.setEnableOutline(false);
			}
    	} else {
			if(hasFocus) {
	    		item.onFocusChanged(true);
	    		LabelTTF l = (LabelTTF) item.children().get(0);
			    l.setColor(Shop.categoryFocusColor);
			    l.setEnableOutline(true);
	    		l = (LabelTTF) item.userData();
			    l.setColor(Shop.categoryFocusColor);
			    l.setEnableOutline(true);
			} else {
	    		item.onFocusChanged(false);
	    		LabelTTF l = (LabelTTF) item.children().get(0);
			    l.setColor(Shop.categoryDefaultColor);
			    l.setEnableOutline(false);
	    		l = (LabelTTF) item.userData();
			    l.setColor(Shop.categoryDefaultColor);
			    l.setEnableOutline(false);
			}
    		
		}
	}

	// Update item.
	public void updateItem() {
		// Same refresh as the coin events, without the running-scene check: the coin label is
		// rewritten and the list rebuilt, keeping scroll and the widget tagged currentSkill.
		coinCount.setString(String.valueOf(UserProfile.currentProfile().gloryCoins()));
		updateSkillMenu(currentCategory, true, false);
	}

	/**
	 * Forward to inapp purchase
	 */
	public void onGotoBuyItem(Object sender) {
		// Selector of the red buy button when in-app billing is not allowed; it passes the current
		// super category id (0, 1 or 99) on to EnjoyitFlowerdefensePro.
		EnjoyitFlowerdefensePro.shopBuyItemBuduiAndKongjiang(this, currentSuperCategory);
	}

	// Update coins count.
	public void updateCoins() {
		// Rewrites only the coin label; the skill list and its enabled states are left as they
		// were.
		coinCount.setString(String.valueOf(UserProfile.currentProfile().gloryCoins()));
	}
}

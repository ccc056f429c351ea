/*
 * Menu scene where the player picks the red or blue faction from two buttons in selectMenu, tagged
 * 0 and 1 to match selectedFaction. init builds the header, the faction buttons through
 * constructMenu and a back button, then registers for game events. Choosing a faction writes the
 * player, enemy and current faction into the current UserProfile and swaps the button images.
 * After a 0.2 s delay returnToLastScene leaves the scene. When is_SonyEricsson_XPeriaPlay is true,
 * D-pad keys move a highlight between the two tags, and rate and purchase events rebuild the
 * buttons so their labels are re-read.
 */
package dy.android.at.flowerdefense.scenes;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.cocos2dextensions.MenuItemSound;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.menu.AbstractMenuScene;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;

public class FactionSelection extends AbstractMenuScene implements
        GameEventReceiver {
    /**
     * Menu holding the two faction buttons; each run of constructMenu assigns a newly built
     * instance to it.
     */
    public MenuAdvanced selectMenu;
    private MenuButtonScale red, us;
    /**
     * True while the D-pad highlight should be shown: set in init from the current resource
     * configuration and flipped in handleEvent when enableXperia gives a different answer.
     */
    private boolean xPeriaEnabled;
    /**
     * Tag of the highlighted faction button, 0 for red and 1 for blue. The key handlers keep it in
     * that range. init first loads the profile's raw current faction, and constructMenu then
     * overwrites it with 0 or 1.
     */
    private int selectedFaction;
    public boolean scrollDown;
    public boolean scrollUp;
    public float scrollSpeed;

    @Override
    public void init() {
        super.init();
        selectedFaction = UserProfile.currentProfile().getCurrentFaction();
        xPeriaEnabled = enableXperia(ResHandler.getResources()
                .getConfiguration());

		createBackground(true);
		createEmptyHeader(true);
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		LabelTTF header = LabelTTF.labelWithString(
                ResHandler.getString(R.string.T_MENU_FACTION), winSize.width,
                Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 32,
                new CCTypes.ccColor3B(0, 0, 0));
		addToHeader(header, 4, false);


		constructMenu();

		// The selector is passed as the string "onBack", so it must stay in step with that
		// method's name.
		MenuButtonScale itemOK = MenuButtonScale.itemFromNormalSprite(
                CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"),
                CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"),
                this, "onBack");

		MenuAdvanced buttonMenu = MenuAdvanced.menuWithItems(
                MenuAdvanced.class, itemOK);
		buttonMenu.alignItemsHorizontallyWithPadding(0.f);
        // Puts the back button near the bottom-right corner: x is the scene width minus half the
        // button width minus 10, and y is half its height plus 7. With a 100 by 60 button on an
        // 800 wide scene, for example, the centre lands at (740, 37).
        buttonMenu.setPosition(contentSize().width - itemOK.contentSize().width
                / 2f - 10, itemOK.contentSize().height / 2f + 7f);
		buttonMenu.setScale(0.9f);
		addChild(buttonMenu, 5);

		if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
			CCSprite xperiaIcon = CCSprite
                    .spriteWithSpriteFrameName("screens_xperia_button_circle.png");
			// Offsetting by half its own size puts the icon's lower-left corner at the button's
			// origin.
			xperiaIcon.setPosition(xperiaIcon.contentSize().width / 2f,
                    xperiaIcon.contentSize().height / 2f);
			itemOK.addChild(xperiaIcon);
		}

		// The current faction's button starts highlighted; MenuItemSound items get selected(false)
		// and other items the plain selected().
		if (xPeriaEnabled) {
			CCMenuItem item = (CCMenuItem) selectMenu
                    .getChildByTag(selectedFaction);
			if (item instanceof MenuItemSound) {
				((MenuItemSound) item).selected(false);
			} else {
				item.selected();
			}
		}

		// 3: configuration changed, 71/72: menu content needs a refresh
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
                GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED, GameEvent.EVENT_PURCHASE_COINS, GameEvent.EVENT_RATE_GAME);

	}

    /**
     * The normal image of each button follows the profile's current faction. selectedFaction
     * becomes 1 only when that faction equals blue's FACTION_ID ordinal, so any other stored value
     * falls back to red (0).
     */
    public void constructMenu() {
        String name = "";
        String name2 = "";
        if (UserProfile.currentProfile().getCurrentFaction() == Faction
                .getFaction(FactionBlue.class).FACTION_ID.ordinal()) {
            name = "campscreen_red_unselected.png";
            name2 = "campscreen_blue_selected.png";
            selectedFaction = 1;
        } else {
            name = "campscreen_red_selected.png";
            name2 = "campscreen_blue_unselected.png";
            selectedFaction = 0;
        }
		// The normal image depends on the current faction, while the pressed image is always the
		// selected one; a tap calls playRed by name.
		red = MenuButtonScale.itemFromNormalSprite(
                CCSprite.spriteWithSpriteFrameName(name),
                CCSprite.spriteWithSpriteFrameName("campscreen_red_selected.png"),
                this, "playRed");
		// The level shown is the stored faction level plus one, so a stored 0 reads as level 1.
		// The label is left-anchored 96 left of the button's horizontal centre.
		LabelTTF lRedLeft = LabelTTF.labelWithString(
                ResHandler.getString(R.string.T_PROFILES_LEVEL) + " "
                        + (UserProfile.currentProfile().factionLevel(
                        FactionRed.class) + 1), 200, Paint.Align.LEFT,
                GameConfig.HudConfig.genericFont, 28, new CCTypes.ccColor3B(0, 0, 0));
        lRedLeft.setAnchorPoint(0f, 0.5f);
        lRedLeft.setPosition(-96 + red.contentSize().width / 2f, -8);
		int stars = UserProfile.currentProfile()
                .starCount(FactionRed.class);
		// The star count is tinted yellow after creation and right-anchored, so its right edge
		// stays 80 right of the centre whatever the digit count.
		LabelTTF lRedRight = LabelTTF.labelWithString("" + stars, 200,
                Paint.Align.LEFT, GameConfig.HudConfig.genericFont, 28,
                new CCTypes.ccColor3B(0, 0, 0));
		lRedRight.setColor(254, 238, 90);
        lRedRight.setPosition(80 + red.contentSize().width / 2f, -8);
        lRedRight.setAnchorPoint(1f, 0.5f);

		CCSprite fStarRed = CCSprite
                .spriteWithSpriteFrameName("factionscreen_star.png");
        // The star's right edge sits 2 left of the count label's left edge: with a label 30 wide,
        // the label covers centre+50 to centre+80 and the star ends at centre+48.
        fStarRed.setPosition(78 + red.contentSize().width / 2f
                - lRedRight.contentSize().width, -5);
        fStarRed.setAnchorPoint(1f, 0.5f);
		red.addChild(lRedLeft, 1);
		red.addChild(lRedRight, 1);
		red.addChild(fStarRed, 1);

		// The blue button mirrors the red one with playBlue as its selector; its offsets -92, 84
		// and 82 differ slightly from red's.
		us = MenuButtonScale.itemFromNormalSprite(
                CCSprite.spriteWithSpriteFrameName(name2),
                CCSprite.spriteWithSpriteFrameName("campscreen_blue_selected.png"),
                this, "playBlue");
		LabelTTF lBlueLeft = LabelTTF.labelWithString(
                ResHandler.getString(R.string.T_PROFILES_LEVEL) + " "
                        + (UserProfile.currentProfile().factionLevel(
                        FactionBlue.class) + 1), 200, Paint.Align.LEFT,
                GameConfig.HudConfig.genericFont, 28, new CCTypes.ccColor3B(0, 0, 0));
        lBlueLeft.setAnchorPoint(0f, 0.5f);
        lBlueLeft.setPosition(-92 + us.contentSize().width / 2f, -8);
		stars = UserProfile.currentProfile().starCount(
                FactionBlue.class);
		LabelTTF lBlueRight = LabelTTF.labelWithString("" + stars, 200,
                Paint.Align.LEFT, GameConfig.HudConfig.genericFont, 28,
                new CCTypes.ccColor3B(0, 0, 0));
		lBlueRight.setColor(254, 238, 90);
        lBlueRight.setPosition(84 + us.contentSize().width / 2f, -8);
        lBlueRight.setAnchorPoint(1f, 0.5f);
		CCSprite fStarBlue = CCSprite
                .spriteWithSpriteFrameName("factionscreen_star.png");
        fStarBlue.setAnchorPoint(1f, 0.5f);
        fStarBlue.setPosition(82 + us.contentSize().width / 2f
                - lBlueRight.contentSize().width, -5);

		us.addChild(lBlueLeft, 1);
		us.addChild(lBlueRight, 1);
		us.addChild(fStarBlue, 1);

		red.setScaleValue(1.1f);
		us.setScaleValue(1.1f);

		// getChildByTag(selectedFaction) relies on these tags, so they must stay 0 for red and 1
		// for blue.
		red.setTag(0);
		us.setTag(1);

		selectMenu = MenuAdvanced.menuWithItems(MenuAdvanced.class, red, us);
		selectMenu.alignItemsHorizontallyWithPadding(32f);
        selectMenu.setPosition(contentSize().width / 2f,
                contentSize().height / 2f);
		selectMenu.setScale(0.84f);
		selectMenu.setPriority(-499);
		addChild(selectMenu, 1);
	}

    /**
     * Makes red the player's faction and blue the enemy, stores red's FACTION_ID ordinal as the
     * current faction and shows red's selected image at once. stopAllActions cancels a return
     * still pending from an earlier tap, so two quick taps schedule only one returnToLastScene,
     * 0.2 s later.
     */
    public void playRed() {
        UserProfile.currentProfile().setPlayerFaction(
                FactionRed.class);
        UserProfile.currentProfile().setEnemyFaction(
                FactionBlue.class);
        UserProfile.currentProfile().setCurrentFaction(
                Faction.getFaction(FactionRed.class).FACTION_ID
                        .ordinal());
        red.setNormalImage(CCSprite
                .spriteWithSpriteFrameName("campscreen_red_selected.png"));
        us.setNormalImage(CCSprite
                .spriteWithSpriteFrameName("campscreen_blue_unselected.png"));

        stopAllActions();
        runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(
                CCActionInterval.CCDelayTime.class, 0.2f), CCActionInstant.CCCallFunc.actionWithTarget(
                CCActionInstant.CCCallFunc.class, this, "returnToLastScene")));
    }

    /**
     * Mirror of playRed for blue, with red as the enemy.
     */
    public void playBlue() {
        UserProfile.currentProfile().setPlayerFaction(
                FactionBlue.class);
        UserProfile.currentProfile().setEnemyFaction(
                FactionRed.class);
        UserProfile.currentProfile().setCurrentFaction(
                Faction.getFaction(FactionBlue.class).FACTION_ID
                        .ordinal());
        red.setNormalImage(CCSprite
                .spriteWithSpriteFrameName("campscreen_red_unselected.png"));
        us.setNormalImage(CCSprite
                .spriteWithSpriteFrameName("campscreen_blue_selected.png"));

        stopAllActions();
        runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(
                CCActionInterval.CCDelayTime.class, 0.2f), CCActionInstant.CCCallFunc.actionWithTarget(
                CCActionInstant.CCCallFunc.class, this, "returnToLastScene")));
    }


    /**
     * Refreshes the cached scenes, then leaves with a 0.5 s fade. With more than two scenes on the
     * director's stack it pops back; with two or fewer it pushes a new PackSelection instead, so a
     * stack of size 2 leads to pack selection.
     */
    public void returnToLastScene() {
        Util.updateCachedScenes();
        if (((Director) CCDirector.sharedDirector()).sceneStack().size() > 2)
            ((Director) CCDirector.sharedDirector()).popSceneWithTransition(
                    CCTransition.CCTransitionFade.class, 0.5f);
        else
            CCDirector.sharedDirector().pushScene(
                    CCTransition.CCTransitionFade.transitionWithDuration(
                            CCTransition.CCTransitionFade.class, 0.5f,
                            PackSelection.node(PackSelection.class)));
    }

    /**
     * Also reached from the back key with a null sender, which is ignored. It sets the main menu
     * music and then pops this scene regardless of stack depth.
     */
    public void onBack(Object sender) {
        Sound.setBGM(Sound.mainMenuLoop);

		((Director) CCDirector.sharedDirector()).popSceneWithTransition(
                CCTransition.CCTransitionFade.class, 0.5f);
	}

    @Override
    public void onEnter() {
        super.onEnter();

    }

    @Override
    public void registerWithKeyDispatcher() {
        CCKeyDispatcher.sharedDispatcher().addDelegate(this,
                -500, true);
    }

    /**
     * True only when the device check passes and navigationHidden equals NAVIGATIONHIDDEN_NO.
     */
    private boolean enableXperia(Configuration config) {
        return CCDeviceConfig.is_SonyEricsson_XPeriaPlay()
                && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
    }

    /**
     * Up and down are swallowed. Centre activates the highlighted button but returns false, so the
     * key is dispatched further.
     */
    @Override
    public boolean ccKeyDown(KeyEvent event, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:

			/**
             * Xperia
			 */
                if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                    CCMenuItem item = (CCMenuItem) selectMenu.getChildByTag(selectedFaction);
                    // Moves only when not already at red (tag 0): the old item is unselected, the
                    // index decremented, and the new item selected.
                    if (item != null && selectedFaction > 0) {
                        item.unselected();
                        selectedFaction--;
                        item = (CCMenuItem) selectMenu.getChildByTag(selectedFaction);
                        if (item != null) {
                            item.selected();
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
			/**
             * Xperia
			 */
                if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                    CCMenuItem item = (CCMenuItem) selectMenu.getChildByTag(selectedFaction);
                    // Stops at blue (tag 1), the last tag.
                    if (item != null && selectedFaction < 1) {
                        item.unselected();
                        selectedFaction++;
                        item = (CCMenuItem) selectMenu.getChildByTag(selectedFaction);
                        if (item != null) {
                            item.selected();
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                    CCMenuItem item = (CCMenuItem) selectMenu.getChildByTag(selectedFaction);
                    if (item != null) {
                        // activate() runs the button's selector, playRed or playBlue.
                        item.activate();
                    }
                }
                return false;
            case KeyEvent.KEYCODE_BACK:
                return super.ccKeyDown(event, keyCode);
            case KeyEvent.KEYCODE_BUTTON_Z:
			/**
             * Xperia
			 */
                if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                    // Passes KEYCODE_BACK to the superclass so BUTTON_Z gets the inherited
                    // back-key handling.
                    return super.ccKeyDown(event, KeyEvent.KEYCODE_BACK);
                }
                break;
        }
        return false;
    }

    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack(null);
                break;
            case KeyEvent.KEYCODE_BUTTON_Z:
			/**
             * Xperia
			 */
                if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                    onBack(null);
                }
                break;
        }
    }

    @Override
    public void handleEvent(Message message) {
        switch (message.what) {
            case GameEvent.EVENT_RATE_GAME:
                // Rebuilds only while this scene is the running one; events received while another
                // scene runs leave the menu as it is.
                if (CCDirector.sharedDirector().runningScene() == this) {
                    updateItem();
                }
                break;
            case GameEvent.EVENT_PURCHASE_COINS:
                if (CCDirector.sharedDirector().runningScene() == this) {
                    updateItem();
                }
                break;
            case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
                // The event carries the new Configuration in message.obj.
                Configuration config = (Configuration) message.obj;
                // Only a change in the derived highlight state matters: the flag flips and the
                // current button is highlighted or unhighlighted to match.
                if (enableXperia(config) != xPeriaEnabled) {
                    xPeriaEnabled = !xPeriaEnabled;
                    CCMenuItem item = (CCMenuItem) selectMenu
                            .getChildByTag(selectedFaction);
                    if (item != null) {
                        if (xPeriaEnabled) {
                            if (item instanceof MenuItemSound) {
                                ((MenuItemSound) item).selected(false);
                            } else {
                                item.selected();
                            }
                        } else {
                            item.unselected();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the faction buttons so level and star labels reflect the profile, after removing
     * the old menu's children with cleanup. The highlight is then restored on the button for
     * selectedFaction, which constructMenu has just recomputed.
     */
    public void updateItem() {
        selectMenu.removeAllChildrenWithCleanup(true);
        constructMenu();
        if (xPeriaEnabled) {
            MenuButtonScale item = (MenuButtonScale) selectMenu.getChildByTag(selectedFaction);
            item.selected(false);
        }
    }
}

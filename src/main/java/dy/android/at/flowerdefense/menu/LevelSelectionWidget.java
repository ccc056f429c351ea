/*
 * Builds one level tile for the level-selection screen. The tile holds a preview-image menu, the
 * level number, a high-score label and a radio menu of three difficulty buttons, each showing
 * stars or a text label with a lock. A difficulty callback fades out the background music, stores
 * the current level and difficulty in the profile, and pushes a fading transition to the loading
 * scene. D-pad handlers move the index selectedItem through the difficulty menu's children and
 * activate the chosen one. Focus changes enable or disable the items. updateItem clears every
 * child and rebuilds the tile through initWithLevel, and later lookups find the two menus only by
 * their tags.
 */
package dy.android.at.flowerdefense.menu;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCMenu;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.cocos2dextensions.CCFocusProtocol;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuItem;
import dy.android.at.flowerdefense.cocos2dextensions.MenuItemSprite;
import dy.android.at.flowerdefense.cocos2dextensions.RadioButtonMenu;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fdsound.SoundAction;
import dy.android.at.flowerdefense.hud.CharacterPopup;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.LoadingScene;

public class LevelSelectionWidget extends CCSprite implements CCKeyDelegate, CCFocusProtocol {

	/**
	 * Tag of the difficulty radio menu. The key, focus, tap and unlock-effect code all look the
	 * menu up by this value, so it must match what initWithLevel sets.
	 */
	public static final int	LEVEL_SELECTION_MENU_TAG = 100;
	/**
	 * Tag of the preview-image menu. onFocusChanged enables that menu's first child through this
	 * tag.
	 */
	public static final int LEVEL_SELECTION_IMAGE_MENU_TAG = 101;

	/**
	 * Progress record for this level and the player's faction. It supplies the high score, the
	 * stars per difficulty, the unlocked flags and the last played difficulty.
	 */
	protected UserProfile.LevelData levelData;

	/**
	 * Index into the difficulty menu's children for D-pad navigation, where 0 is easy, 1 is medium
	 * and 2 is hard. initWithLevel seeds it from the last played difficulty.
	 */
	private int selectedItem;

    /**
     * The name and number are kept so updateItem can rebuild the tile without being given them
     * again.
     */
    private String levelName;
    private int levelNumber;

	/**
	 * Backing field for hasFocus, written only by onFocusChanged.
	 */
	protected boolean hasFocus_;

	/**
	 * Y position of the top of the difficulty menu, recorded during layout.
	 */
	protected float menuCurrentY;

	/**
	 * Marks the lock sprite inside a difficulty button so the unlock callbacks can find it on the
	 * button node passed to them.
	 */
	public static final int LOCK_TO_REMOVE_TAG = 102;

	public static LevelSelectionWidget createWithLevel (int n, String levelNameTemp, int unlockLevel){
		LevelSelectionWidget s = new LevelSelectionWidget();
		s.initWithLevel(n, levelNameTemp, unlockLevel);

		return s;
	}

	/**
	 * Lays the tile out from top to bottom. The super init must run first, because every position
	 * below uses the box's contentSize. updateItem calls this again after it removes all children.
	 */
	public void initWithLevel (int n, String levelNameTemp, int unlockLevel){
		super.initWithSpriteFrameName("levels_levelbox.png");

        levelName = levelNameTemp;
        levelNumber = n;
        levelData = UserProfile.currentProfile().getLevelData(levelNameTemp, Faction.getFaction(UserProfile.currentProfile().playerFactionClass()));


		CCSprite img = CCSprite.spriteWithSpriteFrameName(levelNameTemp + ".png");
		// Two separate sprites are needed because a node can have only one parent. The pushed
		// overlay is centred on the selected copy.
		CCSprite imgSel = CCSprite.spriteWithSpriteFrameName(levelNameTemp + ".png");
		CCSprite imgSelAdd = CCSprite.spriteWithSpriteFrameName("level_preview_pushed.png");
		imgSelAdd.setPosition(imgSel.contentSize().width/2, imgSel.contentSize().height/2);
		imgSel.addChild(imgSelAdd,1);
		final MenuItemSprite menuItemImg = MenuItemSprite.itemFromNormalSprite(MenuItemSprite.class, img, imgSel, this, "onLevelSelected");
		// The preview image stays disabled until onFocusChanged(true) enables it.
		menuItemImg.setIsEnabled(false);

		final MenuAdvanced levelImgMenu = MenuAdvanced.menuWithItems(MenuAdvanced.class, menuItemImg);
		levelImgMenu.alignItemsVertically();
		levelImgMenu.setAnchorPoint(0.0f, 1.0f);
		// With the anchor at the top left and the position at the box's top edge, the image hangs
		// from the box's top-left corner.
		levelImgMenu.setPosition(0, contentSize().height);

		levelImgMenu.setTag(LEVEL_SELECTION_IMAGE_MENU_TAG);
		addChild(levelImgMenu, 1);

		final LabelTTF label = LabelTTF.labelWithString(String.valueOf(n), 150.0f, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 24);
		label.setColor(GameConfig.HudConfig.difficultLevelColor);
		// The number sits 28 px right of the menu's x, with its bottom-centre on the image menu's
		// bottom edge, so the text overlaps the lower part of the image.
		label.setPosition(levelImgMenu.position.x + 28.0f, levelImgMenu.position.y - levelImgMenu.contentSize().height);
		label.setAnchorPoint(0.5f, 0.0f);
		addChild(label);

		// Layout cursor, moving downward. It starts 5 px above the bottom of the preview image.
		float currentY = contentSize().height - img.contentSize().height+ 5.0f;

		// The high score is drawn from a bitmap font atlas with 16x32 glyphs whose first character
		// is '.'.
		final CCLabelAtlas highscoreLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(levelData.highscore), "fonts/hud_font.png", 16, 32, '.');
		highscoreLabel.setAnchorPoint(0.5f, 1.0f);
		highscoreLabel.setPosition(contentSize().width/2.0f, currentY);
		highscoreLabel.setScale(0.66f);
		// Moves the cursor down by the scaled height less 2 px. For example, 32 × 0.66 = 21.12, so
		// the cursor drops 19.12.
		currentY -= highscoreLabel.contentSize().height * highscoreLabel.scaleY() - 2.0f;
		addChild(highscoreLabel);

		// levelData counts difficulties from 0, but the EnjoyitFlowerdefensePro checks below use 1
		// for easy, 2 for medium and 3 for hard.
		int easyStar = levelData.stars(0);
		boolean unlockLastEasyLevel = false;

		if (!levelData.unlocked[0] && !UserProfile.UNLOCK_ALL_LEVELS) {
		}

		// allowUnlock is true when the level is not locked by name at this difficulty and star
		// count. createMenuItem then treats the button as unlocked.
		final MenuItemSprite menuItem1 = createMenuItem("onEasyClicked", easyStar, unlockLastEasyLevel, ResHandler.getString(R.string.T_MENU_LEVEL_EASY), !EnjoyitFlowerdefensePro.isLockedByName(levelName,1,easyStar), levelName);

		int mediumStar = levelData.stars(1);
		boolean unlockLastMediumLevel = false;

		if (!levelData.unlocked[1] && !UserProfile.UNLOCK_ALL_LEVELS) {
		}

		final MenuItemSprite menuItem2 = createMenuItem("onMediumClicked", mediumStar, unlockLastMediumLevel, ResHandler.getString(R.string.T_MENU_LEVEL_MEDIUM), !EnjoyitFlowerdefensePro.isLockedByName(levelName,2,mediumStar), levelName);

		int hardStar = levelData.stars(2);
		boolean unlockLastHardLevel = false;

		if (!levelData.unlocked[2] && !UserProfile.UNLOCK_ALL_LEVELS) {
		}

		final MenuItemSprite menuItem3 = createMenuItem("onHardClicked", hardStar, unlockLastHardLevel, ResHandler.getString(R.string.T_MENU_LEVEL_HARD), !EnjoyitFlowerdefensePro.isLockedByName(levelName,3,hardStar), levelName);



		// All three buttons start disabled, and focus enables them later.
		menuItem1.setIsEnabled(false);
		menuItem2.setIsEnabled(false);
		menuItem3.setIsEnabled(false);

		menuCurrentY = currentY;

		final RadioButtonMenu menu = RadioButtonMenu.menuWithItems(RadioButtonMenu.class, menuItem1,menuItem2,menuItem3);
		menu.setAnchorPoint(0.5f, 1.0f);
		// The negative padding makes the buttons overlap by 4 px.
		menu.alignItemsVerticallyWithPadding(-4.0f, false);
		menu.setPosition(contentSize().width/2.0f + 2.0f, currentY);
		
		menu.setTag(LEVEL_SELECTION_MENU_TAG);
		// The first item is selected and then unfocused, so the tile starts with no focus
		// highlight. The switch below then moves the selection to the last played difficulty.
		menu.selectFirstMenuItem(false);
		menuItem1.onFocusChanged(false);
		currentY -= menu.contentSize().height;

		addChild(menu, Integer.MAX_VALUE);
		// A value outside 0..2 keeps the selection made by selectFirstMenuItem.
		selectedItem = levelData.getLastPlayedDifficulty();
		switch (selectedItem) {
			case 0:
				menu.selectMenuItem(menuItem1, false);
				break;
			case 1:
				menu.selectMenuItem(menuItem2, false);
				break;
			case 2:
				menu.selectMenuItem(menuItem3, false);
				break;
			default:
				break;
		}
	}

	/**
	 * Tapping the preview image activates whichever difficulty is selected, which starts that
	 * difficulty.
	 */
	public void onLevelSelected (final Object sender) {
		final MenuAdvanced menu = (MenuAdvanced)getChildByTag(LEVEL_SELECTION_MENU_TAG);
		final CCMenuItem selectedItem = menu.selectedItem();
		selectedItem.activate();
	}

	/**
	 * Fades the music to zero over one second and then stops it. The reference is cleared at once,
	 * so a second call does not start another fade.
	 */
	public void muteBGM () {
		// fade background music out
		if (Sound.currentBackgroundMusic != null) {
			Sound.currentBackgroundMusic.runAction(SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 1.0f, 0.0f));
			Sound.currentBackgroundMusic = null;
		}
	}

	/**
	 * A locked difficulty returns before any state changes. Otherwise the level and difficulty are
	 * saved to the profile before a 2 s fade pushes the loading scene on top of the menu.
	 */
	public void onEasyClicked (Object sender) {
		if (EnjoyitFlowerdefensePro.isClickLockedLevel(levelName,1)) return;
		muteBGM();
		UserProfile.currentProfile().setCurrentLevel(levelName);
		levelData.setLastPlayedDifficulty(0);
		CCDirector.sharedDirector().pushScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 2.0f, LoadingScene.sceneWithLevelName(levelName, Level.difficultyModes.easy, true)));
	}

	/**
	 * Same flow as onEasyClicked for medium, which is lock index 2 and stored difficulty 1.
	 */
	public void onMediumClicked (Object sender) {
		if (EnjoyitFlowerdefensePro.isClickLockedLevel(levelName,2)) return;
		muteBGM();
		UserProfile.currentProfile().setCurrentLevel(levelName);
		levelData.setLastPlayedDifficulty(1);
		CCDirector.sharedDirector().pushScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 2.0f, LoadingScene.sceneWithLevelName(levelName, Level.difficultyModes.medium, true)));
	}

	/**
	 * Same flow as onEasyClicked for hard, which is lock index 3 and stored difficulty 2.
	 */
	public void onHardClicked (Object sender) {
		if (EnjoyitFlowerdefensePro.isClickLockedLevel(levelName,3)) return;
		muteBGM();
		UserProfile.currentProfile().setCurrentLevel(levelName);
		levelData.setLastPlayedDifficulty(2);
		CCDirector.sharedDirector().pushScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 2.0f, LoadingScene.sceneWithLevelName(levelName, Level.difficultyModes.hard, true)));
	}

	/**
	 * Shows the locked-level popup of the player's faction over the running scene. The faction is
	 * created through its no-argument constructor, and if that reflection fails the stack trace is
	 * printed and no popup appears.
	 */
	public void onLevelLocked (Object Sender) {

		Faction f;
		try {
			f = (Faction) UserProfile.currentProfile().playerFactionClass().newInstance();
			CharacterPopup l = CharacterPopup.popupWithTextAndImage(f.CHARACTER_POPUP_TEXT_LEVEL_LOCKED, f.CHARACTER_POPUP_GFX_LEVEL_LOCKED);
			l.setPosition(0,0);
			l.setAnchorPoint(0.0f, 0.0f);
			CCDirector.sharedDirector().runningScene().addChild(l);

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the director's notification node by calling onExit on it and then clearing the
	 * director's reference. Nothing happens when no node is set.
	 */
	public void onLevelLockedOK() {
		CCNode popup = CCDirector.sharedDirector().notificationNode();
		if (popup != null) {
			popup.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
	}

	/**
	 * Builds one difficulty button with normal, pushed, focused and focused-pushed images. Its
	 * content is either a row of three stars or a text label, plus a lock when the button is not
	 * unlocked. allowUnlock forces unlocked to true.
	 */
	private MenuItemSprite createMenuItem (final String selector, int starCount, boolean unlocked, String lockedText, boolean allowUnlock, String levelName) {
		if (allowUnlock) {
			unlocked = true;
		}
		final CCSprite menuItemSpriteNormal = CCSprite.spriteWithSpriteFrameName("levels_levelbox_button.png");
		final MenuItemSprite menuItemSprite = MenuItemSprite.itemWithFocusedSprite(MenuItemSprite.class, menuItemSpriteNormal, 
				CCSprite.spriteWithSpriteFrameName("levels_levelbox_button_push.png"), 
				CCSprite.spriteWithSpriteFrameName("levels_levelbox_button_sel.png"), this, selector);
		menuItemSprite.setFocusedImageSelected(CCSprite.spriteWithSpriteFrameName("levels_levelbox_button_push_sel.png"));

		// Left margin of 11 px. The label width below also reserves the same margin on the right.
		int currentX = 11;

		// The star row shows only when the button is unlocked and at least one star is earned. An
		// unlocked button with zero stars shows the difficulty text instead.
		if (unlocked && starCount >= 1) {
			for (int i =0; i < 3; i++) {
				final CCSprite starSprite;
				// With starCount 2 the row is full, full, empty. Each star starts at the previous
				// star's x plus its width plus 3 px.
				if (starCount > i) {
					starSprite = CCSprite.spriteWithSpriteFrameName("levels_levelbox_star_full.png");
				}else {
					starSprite = CCSprite.spriteWithSpriteFrameName("levels_levelbox_star_empty.png");
				}
				starSprite.setAnchorPoint(0.0f, 0.5f);
				starSprite.setPosition(currentX, menuItemSprite.contentSize().height/2.0f);
				currentX += starSprite.contentSize().width + 3.0f;
				menuItemSprite.addChild(starSprite);
			}
		}else {
			final int lockBorder = 8;
			// The label spans the button width less both margins. For a 150 px button that gives
			// 150 - 22 = 128.
			float labelSize = (menuItemSprite.contentSize().width - currentX * 2.0f);
			final CCSprite lock = CCSprite.spriteWithSpriteFrameName("levels_levelbox_locked.png");
			if (!unlocked) {
				lock.setAnchorPoint(0.5f, 0.5f);
				// The lock is centred vertically, with its right edge 8 px from the button's right
				// edge. The label then ends 2 px past the lock's left edge. For example, with
				// width 150 and lock width 20, lock.x = 132 and labelSize = 132 - 10 - 11 + 2 =
				// 113.
				lock.setPosition(menuItemSprite.contentSize().width - lockBorder - lock.contentSize().width/2.0f, menuItemSprite.contentSize().height/2.0f);
				menuItemSprite.addChild(lock);
				labelSize = lock.position.x - lock.contentSize().width/2.0f - currentX + 2.0f;

				if (allowUnlock) {
					// star effect and lock removal are triggered by the callbacks below
					lock.setTag(LOCK_TO_REMOVE_TAG);
					// Timeline: unlockStartStars runs at 1.0 s and unlockRemoveLock at 1.75 s.
					// CCCallFuncN passes this button to each as n.
					menuItemSprite.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class,this, "unlockStartStars"),
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.75f),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class,this, "unlockRemoveLock")
							));
					// The lock waits 0.5 s, then shrinks to 0.5, grows to 1.2 and settles at 1.0
					// by 1.3 s. After a 0.3 s pause it shrinks toward 0, and it is removed at 1.75
					// s during that shrink.
					lock.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
							CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0.5f),
							CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.2f),
							CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 1.0f),
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),
							CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 0.0f))
							);
				}
			}
			final LabelTTF locked = LabelTTF.labelWithString(lockedText, labelSize, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 15);
			locked.setColor(GameConfig.HudConfig.difficultLevelColor);
			locked.setPosition(currentX + labelSize/2.0f, menuItemSprite.contentSize().height/2.0f);
			menuItemSprite.addChild(locked);
			menuItemSprite.setIsEnabled(false);
			if (!unlocked) {
				if (allowUnlock) {

					// At 1.75 s, when the lock is removed, the label slides right by half the
					// lock's width over 0.5 s.
					locked.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.75f),
							CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.5f, lock.contentSize().width/2.0f, 0)));
				}
			}
		}

		return menuItemSprite;
	}

	/**
	 * Clears the profile's pending unlock marker and plays the unlock sound. It then places a star
	 * effect over the lock, in this widget's coordinates.
	 */
	public void unlockStartStars (CCNode n) {
		//Show Star effect at this item
		UserProfile.currentProfile().setShowUnlockLevel("", -1);
		Sound.startSound(Sound.unlockSound);
		final CCNode stars = UnlockStarEffect.createWithStars(50, 0.5f, 1.0f, 70.0f);
		final CCNode l = n.getChildByTag(LOCK_TO_REMOVE_TAG);
		final CCNode r= getChildByTag(LEVEL_SELECTION_MENU_TAG);
		// The x sums the menu's left edge, the button's offset less half its width, and the lock's
		// x. The y sums the menu's bottom, the button's offset less half its height, and the
		// lock's y.
		stars.setPosition(r.position.x  - r.contentSize().width/2.0f + n.position.x - n.contentSize().width/2.0f + l.position.x + l.contentSize().width * 0.0f,
				r.position.y - r.contentSize().height + n.position.y - n.contentSize().height/2.0f + l.position.y);

		addChild(stars, Integer.MAX_VALUE);

	}

	/**
	 * Finds the lock through its tag and removes it. Cleanup also stops the lock's running scale
	 * actions.
	 */
	public void unlockRemoveLock (CCNode n) {
		final CCNode l = n.getChildByTag(LOCK_TO_REMOVE_TAG);
		l.removeFromParentAndCleanup(true);
	}

	/**
	 * Passes the opacity to each direct child that supports RGBA, so fading the tile also fades
	 * its labels and menus.
	 */
	@Override
	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);

		int n = children_.size();
        for (int i = 0 ; i < n; i++) {
			final CCNode item = children_.get(i);
			if (item instanceof CCProtocols.CCRGBAProtocol) {
				((CCProtocols.CCRGBAProtocol)item).setOpacity(anOpacity);
			}
		}
	}

	@Override
	public boolean ccKeyDown (final KeyEvent ke, int keyCode) {
     
        // Both D-pad branches consume the key by returning true. UP unhighlights the current item,
        // moves up unless already at index 0, and highlights the new item.
        switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        		final MenuAdvanced menu = (MenuAdvanced)this.getChildByTag(LEVEL_SELECTION_MENU_TAG);
	        		final Object oldItem = menu.children().get(selectedItem);
	        		if (oldItem instanceof CCFocusProtocol) {
	        			((CCFocusProtocol)oldItem).onFocusChanged(false);
	        		}else {
	        			((CCMenuItem)oldItem).unselected();
	        		}
	        		if (selectedItem >= 1) {
	        			selectedItem--;	
	        		}
	        		final CCNode item = (CCNode)menu.children().get(selectedItem);
	        		if (item instanceof CCFocusProtocol) {
	        			((CCFocusProtocol)item).onFocusChanged(true);
	        		}else {
	        			((CCMenuItem)item).selected();	
	        		}
	                return true;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        		        		
	        		final MenuAdvanced menu2 = (MenuAdvanced)this.getChildByTag(LEVEL_SELECTION_MENU_TAG);
	        		Object oldItem2 = menu2.children().get(selectedItem);
	        		
	        		// DOWN moves forward only while the index is below the last child.
	        		if (selectedItem < menu2.children().size()-1) {
	        			selectedItem++;	
	        		}
		    		final CCMenuItem item2 = (CCMenuItem)menu2.children().get(selectedItem);
		    		// DOWN moves the highlight only onto an enabled item. If the next item is
		    		// disabled, the index is stepped back and the highlight stays where it was.
		    		if (item2.isEnabled()) {
		    			if (oldItem2 instanceof CCFocusProtocol) {
		    				((CCFocusProtocol)oldItem2).onFocusChanged(false);
		    			}else {
		    				((CCMenuItem)oldItem2).unselected();
		    			}		    		
		    			if (oldItem2 instanceof CCFocusProtocol) {
			    			((CCFocusProtocol)item2).onFocusChanged(true);
			    		}else {
			    			((CCMenuItem)item2).selected();
			    		}
		    		}else {
		    			selectedItem--;
		    		}
	    			return true;
	        // CENTER key-down only selects the item in the radio menu. Activation waits for
	        // key-up.
	        case KeyEvent.KEYCODE_DPAD_CENTER:{
	        		final RadioButtonMenu menu3 = (RadioButtonMenu)this.getChildByTag(LEVEL_SELECTION_MENU_TAG);
	        		final CCMenuItem item3 = (CCMenuItem)menu3.children().get(selectedItem);
	    			menu3.selectItem(item3, true);
	    			
	    			return true;
	        	}
        }                

        return false;
    }
	@Override
	public void ccKeyUp (KeyEvent ke, int keyCode) {
        switch (keyCode) {
        // CENTER key-up activates the selected item, which runs its difficulty callback.
        case KeyEvent.KEYCODE_DPAD_CENTER:{
    		final RadioButtonMenu menu3 = (RadioButtonMenu)this.getChildByTag(LEVEL_SELECTION_MENU_TAG);
    		final CCMenuItem item3 = (CCMenuItem)menu3.children().get(selectedItem);
			item3.activate();
        }
	        default:
	        	break;
	    }
	}

	@Override
	public boolean hasFocus () {
		return hasFocus_;
	}
	@Override
	public void onFocusChanged (boolean hasFocus) {
		// Focus decides whether the preview image and every difficulty button are enabled. On an
		// Xperia Play the highlight of the selected button is also turned on or off with focus.
		hasFocus_ = hasFocus;
		
		final CCMenu m = (CCMenu)this.getChildByTag(LEVEL_SELECTION_IMAGE_MENU_TAG);
		((CCMenuItem)m.children().get(0)).setIsEnabled(hasFocus);
		
		final CCMenu m2 = (CCMenu)this.getChildByTag(LEVEL_SELECTION_MENU_TAG);
		final int n = m2.children().size();
		for (int i=0; i < n; i++) {
			final CCMenuItem item = (CCMenuItem) m2.children().get(i);
			item.setIsEnabled(hasFocus);
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && i == selectedItem) {  
				if (hasFocus) {
					if (item instanceof CCFocusProtocol) {
						((CCFocusProtocol)item).onFocusChanged(true);
					}else {
						((MenuItem)item).selected(false);
					}
				}
				else {
					if (item instanceof CCFocusProtocol) {
						((CCFocusProtocol)item).onFocusChanged(false);
					}else {
						item.unselected();
					}				
				}
			}
		}
	}

	/**
	 * Removes every child with cleanup, which stops their actions, and rebuilds the tile. When
	 * this level is the profile's pending unlock level, that difficulty is passed on as the unlock
	 * argument, and otherwise -1 is passed.
	 */
	public void updateItem() {
		//null previous items
		this.removeAllChildrenWithCleanup(true);

		//update new items
		int showUnlockItem = -1;
		if (levelName.equals(UserProfile.currentProfile().showUnlockLevelName())) {
			 showUnlockItem = UserProfile.currentProfile().showUnlockLevelDifficulty();
		}
		initWithLevel(levelNumber, levelName, showUnlockItem);
	}

}

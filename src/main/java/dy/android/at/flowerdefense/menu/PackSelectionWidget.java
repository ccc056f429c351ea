/*
 * Builds one level-pack tile for the pack selection screen from the current UserProfile's
 * LevelPackData. An unlocked pack shows a preview button, its star tally and its total score; a
 * locked pack shows a lock button and the player's global stars against the pack's unlock count.
 * The single menu item stays disabled until onFocusChanged enables it. The center key activates it
 * through the menu found by PACK_SELECTION_MENU_TAG. With showUnlock, an overlay lock plays a
 * timed animation that calls unlockStartStars and then unlockRemoveLock while the pack contents
 * scale back in, and updateItem rebuilds the whole tile by clearing its children and running
 * initWithPack again.
 */
package dy.android.at.flowerdefense.menu;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.dy.android.Configuration;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;

import dy.android.at.flowerdefense.cocos2dextensions.CCFocusProtocol;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuItemSprite;
import dy.android.at.flowerdefense.cocos2dextensions.OpacityNode;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.hud.CharacterPopup;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.LevelSelection;

public class PackSelectionWidget extends CCSprite implements CCKeyDelegate, CCFocusProtocol {

	/**
	 * Tag of the menu that holds the tile's only button; onFocusChanged and ccKeyDown look the
	 * menu up by this tag, so both branches of initWithPack must set it.
	 */
	public static final int PACK_SELECTION_MENU_TAG = 100;
	public static final int PACK_SELECTION_SHOW_UNLOCK_TAG = 101;

	/**
	 * Tag of the overlay lock sprite used during the unlock animation; unlockStartStars reads its
	 * position and unlockRemoveLock detaches it.
	 */
	public static final int LOCK_TO_REMOVE_TAG = 102;

	private LabelTTF starLabel;
	private CCLabelAtlas packScore;
	/**
	 * Pack state fetched from the current profile in initWithPack and handed to LevelSelection
	 * when the pack is opened.
	 */
	private UserProfile.LevelPackData packData;

	protected boolean hasFocus_;
	/**
	 * Pack number and pack name are kept so that updateItem can rerun initWithPack for the same
	 * pack.
	 */
	protected int packNumber_;
	protected String levelPack_;

	private CCSprite previewImage;
	private CCSprite previewSelected;
	private CCSprite previewSelectedAdd;
	private CCSprite starSprite;
	private MenuAdvanced menuPreview;
	private OpacityNode starCount;

	private boolean isUnlocked;
	
	public static PackSelectionWidget createWithPack(int packNumber,String levelPack, boolean showUnlock) {
		PackSelectionWidget retVal = new PackSelectionWidget();
		
		retVal.initWithPack(packNumber, levelPack,showUnlock);
		
		return retVal;
	}


	/**
	 * Adds every child from scratch without removing old ones, so a second call must come after
	 * the children are cleared, as updateItem does.
	 */
	public void initWithPack(int packNumber,String levelPack, boolean showUnlock) {
        super.initWithSpriteFrameName("levelpack_box.png");
        packNumber_ = packNumber;
        levelPack_ = levelPack;		

        packData = UserProfile.currentProfile().getLevelPackData(levelPack);
		
		// Title is laid out in an 80 by 20 box and tilted by -4 degrees; its top edge sits 18
		// below the top of the box sprite.
		LabelTTF titleLabel = LabelTTF.labelRect(packData.name, 80, 20, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 14);
		titleLabel.setAnchorPoint(0.5f,1);
		titleLabel.setPosition(contentSize().width/2-2,contentSize().height-18);
		titleLabel.setColor(GameConfig.HudConfig.gloryShopTextColor);
		titleLabel.setRotation(-4);
		addChild(titleLabel);
		
		LabelTTF titleNumber = LabelTTF.labelWithString(packData.number, 90,Paint.Align.CENTER,GameConfig.HudConfig.genericFont,18);
		titleNumber.setAnchorPoint(0.5f,1);
		// The number is placed under the title: box height minus the title's height minus 12.
		titleNumber.setPosition(contentSize().width/2,contentSize().height-titleLabel.contentSize().height-12);
		titleNumber.setColor(GameConfig.HudConfig.gloryShopTextColor);
		addChild(titleNumber);
		
		isUnlocked = packData.isUnlocked();
		
		if (isUnlocked) {
			// The frame name is derived from the pack number, so pack 3 uses
			// "level_preview_3.png".
			previewImage = CCSprite.spriteWithSpriteFrameName("level_preview_"+packNumber+".png");
			//ADDITIVE PREVIEW
			previewSelectedAdd = CCSprite.spriteWithSpriteFrameName("levelpack_box_preview_pushed.png");
			// The pushed look is a second copy of the preview with the pushed overlay centered on
			// it as a child at z 1, drawn above the preview.
			previewSelected = CCSprite.spriteWithSpriteFrameName("level_preview_"+packNumber+".png");
			previewSelectedAdd.setPosition(previewSelected.contentSize().width/2,previewSelected.contentSize().height/2);
			previewSelectedAdd.setAnchorPoint(0.5f,0.5f);
			previewSelected.addChild(previewSelectedAdd,1);		
			//ADDITIVE PREVIEW END
			
			MenuItemSprite previewMenuItem = MenuItemSprite.itemFromNormalSprite(MenuItemSprite.class,previewImage,previewSelected, this, "onPackSelected");
			// Disabled until the tile gains focus.
			previewMenuItem.setIsEnabled(false);
			menuPreview = MenuAdvanced.menuWithItems(MenuAdvanced.class, previewMenuItem);
			menuPreview.alignItemsVertically();
			menuPreview.setPosition(previewImage.contentSize().width/2+21,previewImage.contentSize().height/2+75);
			menuPreview.setTag(PACK_SELECTION_MENU_TAG);
			addChild(menuPreview,1);
			
			starCount = OpacityNode.node(OpacityNode.class);
			starSprite = CCSprite.spriteWithSpriteFrameName("levels_levelbox_star_full.png");
			
			// Shows collected over possible stars for this pack; for example, 12 of 30 gives
			// "12/30".
			starLabel = LabelTTF.labelWithString(packData.starCount()+"/"+packData.maxStars(), 90, Paint.Align.CENTER,GameConfig.HudConfig.genericFont,20);
			starLabel.setColor(GameConfig.HudConfig.gloryShopTextColor);
			
			
			// Width is the star sprite plus the label plus a 5 gap, and height is the taller of
			// the two; a 20-wide star and a 40-wide label give 65.
			starCount.setContentSize(starSprite.contentSize().width+starLabel.contentSize().width+5,Math.max(starSprite.contentSize().height,starLabel.contentSize().height));
			
			// The star sprite is pinned to the left edge and the label is right-aligned at the
			// right edge, so the 5 gap falls between them; the label sits 2 lower.
			starSprite.setPosition(0,starCount.contentSize().height/2);
			starSprite.setAnchorPoint(0,0.5f);
			
			starLabel.setPosition(starCount.contentSize().width,starCount.contentSize().height/2-2);
			starLabel.setAnchorPoint(1,0.5f);
			
			starCount.addChild(starSprite);
			starCount.addChild(starLabel);
			
			starCount.setAnchorPoint(0.5f,0.5f);
			// With a centered anchor, y = half height + 52 puts the group's bottom edge 52 above
			// the tile's bottom.
			starCount.setPosition(contentSize().width/2,starCount.contentSize().height/2+52);
			
			addChild(starCount);
			
			// Digits come from the hud_font atlas with 16 by 32 cells, mapped from '.' onward.
			packScore = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(packData.totalScore()),"fonts/hud_font.png", 16, 32, '.');
			packScore.setAnchorPoint(0.5f,0.5f);
			packScore.setPosition(contentSize().width/2,packScore.contentSize().height/2+15);
			// The score is drawn at 0.6 scale; the unlock animation also scales it back to 0.6,
			// not 1.
			packScore.setScale(0.6f);
			
			addChild(packScore);
		} else {
			CCSprite lockedImage = CCSprite.spriteWithSpriteFrameName("levelpack_box_locked.png");
			// The same locked image serves as both the normal and the pushed state, and selecting
			// it calls onPackLocked.
			MenuItemSprite previewMenuItem = MenuItemSprite.itemFromNormalSprite(MenuItemSprite.class,lockedImage,lockedImage, this, "onPackLocked");
			previewMenuItem.setIsEnabled(false);
			MenuAdvanced menu = MenuAdvanced.menuWithItems(MenuAdvanced.class, previewMenuItem);
			menu.setPosition(lockedImage.contentSize().width/2+42,lockedImage.contentSize().height/2+49);
			menu.setTag(PACK_SELECTION_MENU_TAG);
			addChild(menu);
			
			
			starCount = OpacityNode.node(OpacityNode.class);
			starSprite = CCSprite.spriteWithSpriteFrameName("levels_levelbox_star_empty.png");
			
			// Shows the player's global stars against the pack's unlock threshold; for example, 8
			// stars toward 20 gives "8/20".
			starLabel = LabelTTF.labelWithString(UserProfile.currentProfile().globalStarCount()+"/"+packData.unlockCount, 90, Paint.Align.CENTER,GameConfig.HudConfig.genericFont,20);
			starLabel.setColor(GameConfig.HudConfig.gloryShopTextColor);
			
			
			starCount.setContentSize(starSprite.contentSize().width+starLabel.contentSize().width+5,Math.max(starSprite.contentSize().height,starLabel.contentSize().height));
			
			starSprite.setPosition(0,starCount.contentSize().height/2);
			starSprite.setAnchorPoint(0,0.5f);
			
			starLabel.setPosition(starCount.contentSize().width,starCount.contentSize().height/2-2);
			starLabel.setAnchorPoint(1,0.5f);
			
			starCount.addChild(starSprite);
			starCount.addChild(starLabel);
			
			starCount.setAnchorPoint(0.5f,0.5f);
			// Placed lower here (bottom edge at 15) because a locked tile has no score label.
			starCount.setPosition(contentSize().width/2,starCount.contentSize().height/2+15);
			
			addChild(starCount);
		}
	
		// Uses menuPreview, starCount and packScore, and only the unlocked branch assigns
		// menuPreview and packScore, so this path expects an unlocked pack.
		if (showUnlock) {
			CCSprite lockedImage = CCSprite.spriteWithSpriteFrameName("levelpack_box_locked.png");
			lockedImage.setPosition(contentSize().width/2,contentSize().height/2);
			this.addChild(lockedImage,1);
			// The contents start at scale 0 so that they can pop in after the lock leaves.
			menuPreview.setScale(0);
			starCount.setScale(0);
			packScore.setScale(0);
			
			lockedImage.setTag(LOCK_TO_REMOVE_TAG);
			
			// Timeline: unlockStartStars runs at 1.5 s and unlockRemoveLock runs at 2.25 s.
			lockedImage.runAction(CCActionInterval.CCSequence.actions(
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.5f),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this,"unlockStartStars"),
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.75f),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this,"unlockRemoveLock")
							));
			
			// Lock pulse: it holds until 1.0 s, shrinks to 0.5 by 1.3 s, swells to 1.2 by 1.6 s,
			// settles at 1 by 1.8 s and starts shrinking at 2.1 s; the removal at 2.25 s ends
			// whatever is still running.
			lockedImage.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f,0.5f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f,1.2f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f,1f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f,0)
					));			
			
			// The contents reappear one after another: the preview grows from 2.0 to 2.5 s, the
			// stars from 2.4 to 2.7 s and the score from 2.6 to 2.9 s.
			menuPreview.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f,1))
					);
			starCount.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.4f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f,1)));	
			
			packScore.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.6f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f,0.6f)));				
		}
	}
	
	/**
	 * Resets the profile's pending unlock pack, the value that updateItem compares with levelPack_
	 * to decide whether to replay this animation.
	 */
	public void unlockStartStars(CCNode node) {
		UserProfile.currentProfile().setShowUnlockPack("");
		
		Sound.startSound(Sound.unlockSound);
		
		// The particle effect is placed on the lock and added at the highest z, so it draws over
		// every other child.
		CCNode psystem = UnlockStarEffect.createWithStars(50,1,1,90);
		CCNode lock = getChildByTag(LOCK_TO_REMOVE_TAG);
		psystem.setPosition(lock.position.x,lock.position.y);
		
		addChild(psystem,Integer.MAX_VALUE);
	}
	
	public void unlockRemoveLock(CCNode node) {
		// Removing with cleanup also stops the lock's remaining scale actions.
		CCNode lock = getChildByTag(LOCK_TO_REMOVE_TAG);
		
		lock.removeFromParentAndCleanup(true);
		
		if (Configuration.getFeature("enjoyitgame") != null && 1 == 0
				&& UserProfile.currentProfile().tutorialAvailable(14)) {
			Faction faction;
			try {
				if (UserProfile.currentProfile().playerFactionClass() == null) {
					faction = Faction.getFaction(FactionBlue.class);
				} else {
					faction = (Faction)UserProfile.currentProfile().playerFactionClass().newInstance();	
				}
				
				Faction f = (Faction)UserProfile.currentProfile().playerFactionClass().newInstance();
				
				CharacterPopup p = CharacterPopup.popupWithTextAndImage(f.CHARACTER_POPUP_TEXT_ASK_FOR_OPENFEINT,f.CHARACTER_POPUP_GFX_ASK_FOR_OPENFEINT);
				p.setPosition(0, 0);
				p.setAnchorPoint(0,0);
				CCDirector.sharedDirector().runningScene().addChild(p,99);
				
				UserProfile.currentProfile().setTutorialDisplayed(14);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}				
		}
	}
	
	public void onDoNothing() {
		
	}
	
	/**
	 * Only direct children are visited; deeper nodes receive the opacity only if their parent
	 * passes it on.
	 */
	@Override
	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);
		
	    CCNode pObject = null;
	    int i = 0, n = children_.size();
	    
	    for(i = 0; i < n; i++) {
	    	pObject =(CCNode)children_.get(i);
	    	if(pObject instanceof CCProtocols.CCRGBAProtocol ) {
	    		((CCProtocols.CCRGBAProtocol)pObject).setOpacity(anOpacity);
	        }
	    }		
	}
	
	/**
	 * Records the pack as the profile's current one before building the level list; pushScene
	 * keeps this scene underneath for returning.
	 */
	public void onPackSelected(Object sender) {
		UserProfile.currentProfile().setCurrentLevelpack(levelPack_);
		CCDirector.sharedDirector().pushScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.5f, LevelSelection.createWithLevelPack(packData) ));
	}
	
	/**
	 * Builds a popup from the player's faction with the locked-pack text and image, and adds it at
	 * the origin of the running scene.
	 */
	public void onPackLocked(Object sender) {
		try {
			Faction f = (Faction)UserProfile.currentProfile().playerFactionClass().newInstance();
			
			CharacterPopup l = CharacterPopup.popupWithTextAndImage(f.CHARACTER_POPUP_TEXT_PACK_LOCKED,f.CHARACTER_POPUP_GFX_PACK_LOCKED);
			l.setPosition(0, 0);
			l.setAnchorPoint(0,0);
			CCDirector.sharedDirector().runningScene().addChild(l);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the director's notification node, if any, by calling its onExit and then clearing
	 * it through setNotificatonNode.
	 */
	public void onPackLockedOK()
	{
		CCNode node = CCDirector.sharedDirector().notificationNode();
		if( node != null) {
			node.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}		
	}

	/**
	 * The center key activates the menu's first child, the tile's only item, which leads to
	 * onPackSelected or onPackLocked; it returns true to consume the key, and every other key
	 * returns false.
	 */
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			
			MenuAdvanced menu = (MenuAdvanced)this.getChildByTag(PACK_SELECTION_MENU_TAG);
			((CCMenuItem)menu.children().get(0)).activate();
			return true;				
		}
		
		return false;
	}

	public void ccKeyUp(KeyEvent event, int keyCode) {
		
	}

	public boolean hasFocus() {
		return hasFocus_;
	}

	/**
	 * Enables the item only while the tile is focused, so only the focused tile responds to
	 * presses.
	 */
	public void onFocusChanged(boolean hasFocus) {
		hasFocus_ = hasFocus;
		MenuAdvanced menu = (MenuAdvanced)this.getChildByTag(PACK_SELECTION_MENU_TAG);
		
		((CCMenuItem)menu.children().get(0)).setIsEnabled(hasFocus);
	}

	/**
	 * Rebuilds the tile with fresh profile data, replaying the unlock animation only when this
	 * pack is the profile's pending unlock pack.
	 */
	public void updateItem() {
		removeAllChildrenWithCleanup(true);
		
		initWithPack(packNumber_, levelPack_, levelPack_.equals(UserProfile.currentProfile().showUnlockPackName()));
	}
}

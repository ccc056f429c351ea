package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.R;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObjectCollectable;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.skills.Skill;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

@Annotation.SavedObject
public abstract class GameObjectCrate extends GameObjectCollectable implements GameEventReceiver{

	protected CrateDrop crateDrop;
	protected AudioPlayer s;
	protected boolean requiresAngle_;
	protected float angle_;
	protected boolean instant;
	
	protected CCSprite showContent;
	protected CCSprite collectOverlaySprite;
	
	public float effectRange_;
	
	/**
	 * Creates and initializes a Crate of the given class
	 * @param crateClass Class of the crate to be created
	 * @param dropFlag true to place the crate directly, false to let it drop in
	 */
	public static <T extends GameObjectCrate> T crateWithFlag(Class<T> crateClass, boolean dropFlag){
		T crate = (T) NSObject.alloc(crateClass);
		crate.initWithFlag(dropFlag);
		return crate;
	}
	
	/**
	 * Initializes the Crate sprites, collision object and event registration
	 * @param dropFlag true to place the crate directly, false to let it drop in
	 */
	public void initWithFlag(boolean dropFlag){
		initWithSpriteFrameName("crate.png");
		
		// Additional sprite containing the actual content of the Crate
		showContent = spriteWithSpriteFrameName(getSpriteFrameName());
		showContent.setPosition(contentSize().width/2f, contentSize().height/2f + 32);
		addChild(showContent, 1);
		
		CCActionInterval.CCSequence subSequence1 = CCActionInterval.CCSequence.actions(
			    CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1f, 0, 4f),
			    CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1f),
			    CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1, 0, -4)
			        ,
			    CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1f)
			);
		
		CCActionInterval.CCSequence transformSequence =  CCActionInterval.CCSequence.actions(
			    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.25f),
			    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.0f),
			    CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.5f)
			);
		showContent.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, subSequence1));
		showContent.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, transformSequence));
		
		collisionObj = CollisionObjectCircle.createWithRadius(this, 12);
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME, GameEvent.EVENT_CRATE_COLLECTED);
		
		instant = dropFlag;
	}
	
	protected void postInitData(){
		for (Skill skill: UserProfile.currentProfile().skills()){
			skill.upgradeCrateEffect(this);
		}
		// Put the Crate in the Battlefield
		if(instant) addToBattlefield();
		else onEnterBattlefield();
		
		scheduleUpdate();
	}
	
	/**
	 * Sets up the crate-specific data
	 */
	public abstract void initData();
	/**
	 * Returns the sprite frame name of the overlay image, i.e. the gift in the Crate image
	 */
	public abstract String getSpriteFrameName();
	/**
	 * Returns the RGB color of the Action Range of the Crate
	 */
	public abstract CCTypes.ccColor3B getColor();
	/**
	 * Updates the use area of the current crate action
	 */
	public abstract void updateCrateUseArea(float x, float y, float cost);
	/**
	 * Called when the user has selected this Crate
	 */
	public abstract void onSelectFromHud();
	
	/**
	 * Called when the Crate has been activated
	 */
	public void activate(float x, float y){
		consume();
	}
	
	@Override
	protected boolean onCollect(GameObjectUnit collector){
		boolean success = false;
		// Player units have found this Crate, put the Crate contents in the inventory
		if ((crateDrop == null) && collector.parentManager.owner == 0){
			// find empty crate slot
			int emptySlot = -1;
			int count = 0;
			for(GameObjectCrate crate: Level.sharedInstance().crateSlots){
				if (crate == null){
					emptySlot = count;
					break;
				}
				count++;
			}
			success = (emptySlot >= 0);
			if (success){
				Level.sharedInstance().crateSlots[emptySlot] = this;
				
				GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CRATE_COLLECTED, this);
				
				// Play the Crate opening animation
				onLeaveBattlefield();
			}
			else{
				GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CRATE_REFUSED_TO_PICK, this);
			}
		}
		
		return success;
	}
	
	/**
	 * Sets the range in which the Crate action can be used
	 */
	public void setEffectRange(float radius){
		effectRange_ = radius;
	}
	/**
	 * Returns the range of the current Crate action
	 */
	public float getEffectRange(){
		return effectRange_;
	}
	
	/**
	 * Check if the Crate requires a direction/angle
	 */
	public boolean requiresAngle(){
		return requiresAngle_;
	}
	
	/**
	 * Sets the angle/direction of the action
	 */
	public void setAngle(float angle){
		angle_ = angle;
	}
	/**
	 * Returns the angle/direction of the Action 
	 */
	public float angle(){
		return angle_;
	}
	
	/**
	 * Creates the Area in which the Crate-action can be used
	 */
	public void createCrateUseArea(){
		UnitManagerCollection.sharedInstance().onCrateCreated(this);
	}

	/**
	 * Called when the Crate enters the battlefield by dropping in
	 */
	@Override
	protected void onEnterBattlefield(){
		setOpacity(0);
		showContent.setOpacity(0);
		
		// The Crate "falls" from the sky
		crateDrop = CrateDrop.create(this, CGGeometry.rand.nextInt(50) + 200);
		crateDrop.setPosition(position.x, position.y);
		int lOrder = (int)(10000 - position.y + BackgroundMap.currentMap().tileSize().height); 
		BackgroundMap.currentMap().addChild(crateDrop, lOrder);
		BackgroundMap.currentMap().updateSector(crateDrop);
	}
	
	@Override
	protected void onLeaveBattlefield(){
		Sound.crateCollect.setVolume(1, 1);
		Sound.startSound(Sound.crateCollect);
		
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		for (int i = 1; i <= 8; i ++){
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("crate_collect_" + i + ".png");
			frames.add(frame);
		}
		FxAnimation.CCAnimateEx animation = (FxAnimation.CCAnimateEx) FxAnimation.CCAnimateEx.actionWithAnimation(
				FxAnimation.CCAnimateEx.class, 
				CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f));
		collectOverlaySprite = CCSprite.spriteWithSpriteFrame(frames.get(0));
		collectOverlaySprite.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class, animation, 1), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "removeFromBattlefield")));
		collectOverlaySprite.setPosition(contentSize().width/2f, contentSize().height);
		addChild(collectOverlaySprite, 1);
		
		// Hide the chest shortly after the collect animation has started
		runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideChest")));
	}

	
	/**
	 * Hide the Crate image
	 */
	public void hideChest(){
		setOpacity(0);
	}
	
	/**
	 * Remove the Crate from the Battlefield, i.e. after it has been collected
	 */
	public void removeFromBattlefield(){
		CollisionManager.sharedInstance().removeObject(collisionObj);
		
		// Announce the removal of this object
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_REMOVE_CRATE, this);
		
		// Show the additional content of the Crate as an animation
		CCSprite collected = CCSprite.spriteWithSpriteFrameName(getSpriteFrameName());
		float cX = position.x * BackgroundMap.currentMap().scale() + BackgroundMap.currentMap().position.x;
		float cY = position.y * BackgroundMap.currentMap().scale() + BackgroundMap.currentMap().position.y;
		collected.setPosition(cX, cY);
		collected.setAnchorPoint(0.5f, 0.5f);
		collected.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.5f), 
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f), 
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, HudLayer.sharedInstance().contentSize().width - HudLayer.sharedInstance().boxInventory.contentSize().width/2f, HudLayer.sharedInstance().contentSize().height - HudLayer.sharedInstance().hudEnemyCounterEmpty.contentSize().height - HudLayer.sharedInstance().boxInventory.contentSize().height/2f), 
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "crateContentArrived")));
		HudLayer.sharedInstance().addChild(collected, 1);
		
		removeFromParentAndCleanup(false);
	}
	
	/**
	 * Called when the Crate content has arrived in the inventory
	 * @param node the sprite that was animated to the inventory
	 */
	public void crateContentArrived(CCNode node){
		node.removeFromParentAndCleanup(true);
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CRATE_CONTENT_ADDED_TO_INVENTORY, this);
	}
	
	/**
	 * Adds the crate to the current battlefield
	 */
	public void addToBattlefield(){
		setOpacity(255);
		showContent.setOpacity(255);
		
		if (crateDrop != null){
			crateDrop.dispose();
			crateDrop = null;
		}
		
		CollisionManager.sharedInstance().addObject(collisionObj);
	}

	/**
	 * Adds the crate to the battlefield and plays the landing sound
	 */
	public void addToBattlefieldWithAnimation(){
		addToBattlefield();
		float screenPresence = Util.getScreenPresence(position.x, position.y);
		Sound.crateLand.setVolume(screenPresence, screenPresence);
		Sound.startSound(Sound.crateLand);
	}
	
	/**
	 * Returns the Sprite representing the Crate
	 */
	public CCSprite getIconSprite(){
		CCSprite iconSprite = CCSprite.spriteWithSpriteFrameName(getSpriteFrameName());
		
		return iconSprite;
	}
	
	// Marks the crate as done
	public void consume(){
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CRATE_CONSUMED, this);
	}
	
	@Override
	protected void loadObject(NSDictionary objectData) {
		this.initWithFlag(true);
		setPosition(objectData.getFloatValue("x") + objectData.getFloatValue("width")/2f, objectData.getFloatValue("y") + objectData.getFloatValue("height")/2f);
		initData();
		if (objectData.getBooleanValue("isCollected") == false){
			BackgroundMap.currentMap().addChild(this, 100000);
			BackgroundMap.currentMap().updateSector(this);
		}
	}
	
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
		case GameEvent.EVENT_PAUSE_GAME:
			
			for (CCNode child: children()){
				if (child != null && child instanceof CCSprite){
					CCScheduler.sharedScheduler().pauseTarget(child);
					CCActionManager.sharedManager().pauseTarget(child);
				}
			}
			
			super.handleEvent(event);
			
			break;
		
		case GameEvent.EVENT_RESUME_GAME:

			for (CCNode child: children()){
				if (child != null && child instanceof CCSprite){
					CCScheduler.sharedScheduler().resumeTarget(child);
					CCActionManager.sharedManager().resumeTarget(child);
				}
			}
			
			super.handleEvent(event);
			
			break;

		case GameEvent.EVENT_CRATE_COLLECTED:
			UserProfile.currentProfile().setTutorialDisplayed(8);

			super.handleEvent(event);
			
			break;

		default:
			super.handleEvent(event);
			break;
		}
	}
	
	private QuickTutorialBox tutorialBox;
	@Override
	public void update(float delta){
		if (crateDrop == null && tutorialBox == null && 
				UserProfile.currentProfile().tutorialAvailable(8)){
			
			tutorialBox = QuickTutorialBox.createWithGameEvent(104, 
					R.string.T_QUICK_TIP_COLLECT_CRATE, false, "textbox_button_x.png");
			tutorialBox.setPosition(position.x  + contentSize().width * 0, position.y + contentSize().height * 0);
			tutorialBox.attachToObject(this);
			BackgroundMap.currentMap().hooverLayer().addChild(tutorialBox);
		}
	}
}

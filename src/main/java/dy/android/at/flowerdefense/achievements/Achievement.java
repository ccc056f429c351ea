/*
 * Base for achievements that count progress toward a goal. A subclass is built through
 * achievementWithProgress, which sets the saved progress and then calls postInit, where the
 * subclass fills in its name, sprites, maxProgress and ID. After registerForGameEvents, the events
 * it subscribes to drive add. add clamps progress and asks AchievementManager to show the popup
 * once, when the goal is first reached. showMessage builds and animates that popup, and
 * handleEvent pauses or resumes it with the game.
 */
package dy.android.at.flowerdefense.achievements;

import android.graphics.Paint;
import android.os.Message;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;

//eine Erreichung, geerbte Klassen müssen postInit überschreiben und in registerForGameEvents ihr
//Achievement bei dem GameEventDispatcher anmelden
public abstract class Achievement implements GameEventReceiver {
	protected String name;
	protected String description;
	protected String difficultySprite;
	protected String iconSprite;
	/**
	 * Starts from the value given to initWithProgress; add clamps it from above to maxProgress but
	 * sets no lower bound.
	 */
	protected int progress; //z.B. 2 von 5
	/**
	 * Stays 0 until a subclass's postInit assigns it, so anything that uses it must run after
	 * postInit.
	 */
	protected int maxProgress; //wenn dieser Wert erreicht wird, ist die Erreichung abgeschlossen
	protected int openFeintID; //ID dieser Erreichung auf OpenFeint
	
	private CCNode showAchievement;
	/**
	 * Null until the first showMessage call, and replaced on each later call; handleEvent only
	 * ever pauses the most recent popup.
	 */
	private CCSprite achievementBackground;
	
	/**
	 * The order matters: progress is set first, then postInit sets maxProgress and the display
	 * data. Progress is not checked against maxProgress here, so a saved value above the goal is
	 * kept as is.
	 */
	public static <T extends Achievement> T achievementWithProgress(Class<T> clazz, int progress) {
		T retVal = (T)NSObject.alloc(clazz);
		retVal.initWithProgress(progress);
		retVal.postInit();
		return retVal;
	}

	public void initWithProgress(int progress) {
		
		this.progress = progress;		
		
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDifficultySprite() {
		return difficultySprite;
	}

	public String getIconSprite() {
		return iconSprite;
	}
	
	/**
	 * Hook for subclasses to set name, description, sprites, maxProgress and openFeintID; the base
	 * version does nothing.
	 */
	public void postInit()
	{}
	
	
	/**
	 * Subclasses call this through super so they still get pause and resume events for the popup
	 * animation.
	 */
	public void registerForGameEvents()
	{
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 
				GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME);
	}

	public void unregisterForGameEvents()
	{
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}
	
	/**
	 * Example with maxProgress 3: from progress 2, add(5) gives 7, which is clamped to 3; the old
	 * value 2 is below 3, so the popup is requested. A later add(1) clamps back to 3, but the old
	 * value is already 3, so nothing is requested again.
	 */
	public void add(int ammount)
	{
		int oldProgress = progress;
		progress += ammount;
		if(progress > maxProgress) progress = maxProgress;
		
		// The check on the old value makes the report fire only on the step that reaches the goal.
		if(progress >= maxProgress && oldProgress < maxProgress)
		{
			//melde Erreichung
			AchievementManager.sharedInstance().requestShowAchievement(this);
		}
	}
	
	/**
	 * Uses integer division and rounds down: 2 of 3 gives 66. maxProgress must already be set by
	 * postInit, or the division by zero throws.
	 */
	public int getPercentageDone()
	{
		return progress*100/maxProgress; 
	}
	
	public int getProgress() {
		return progress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Exact equality works because add never lets progress go above maxProgress.
	 */
	public boolean achieved()
	{
		return progress == maxProgress;
	}
	
	public int getOpenFeintID() {
		return openFeintID;
	}

	//begonnene Erreichung?
	public boolean started()
	{
		return progress > 0;
	}
	
	/**
	 * Adds one glory coin to the current profile and queues EVENT_GLORY_COIN_GAINED, the event
	 * AchievementGloryAddicted counts.
	 */
	public void gainCoinForAchievement()
	{
		UserProfile.currentProfile().addGloryCoins(1);
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_GLORY_COIN_GAINED);
	}
	
	
	/**
	 * Builds a full-window node that holds the popup, adds it to the running scene and starts
	 * every animation. The popup lasts about 6 seconds: 1 s sliding in, 4 s waiting and 1 s
	 * sliding out.
	 */
	public void showMessage()
	{
		//Cocos2D Animation laden
		showAchievement = CCNode.node(CCNode.class);
		showAchievement.init();
		showAchievement.setContentSize(CCDirector.sharedDirector().winSize());
		
		//Sound abspielen
		Sound.startSound(Sound.achievement);
		
		
		//Verschiedene Layer der Animation anlegen
		//Hintergrund als SpriteFrame suchen oder erstellen
		achievementBackground = CCSprite.spriteWithSpriteFrameName("achievement_popup_textbox.png");
		// Starts half its own height above the top edge, corrected by the running scene's y
		// offset, so it is hidden until it slides down.
		achievementBackground.setPosition(showAchievement.contentSize().width/2.f, 
				showAchievement.contentSize().height+ achievementBackground.contentSize().height/2.f
				-CCDirector.sharedDirector().runningScene().position.y);				
		
		CCSprite difficulty = CCSprite.spriteWithSpriteFrameName(this.difficultySprite);		
		final int iconPos = 0;
		difficulty.setPosition(iconPos, iconPos);
		difficulty.setAnchorPoint(0, 0);
		achievementBackground.addChild(difficulty, 2);
		
		CCSprite icon = CCSprite.spriteWithSpriteFrameName(this.iconSprite);		
		icon.setPosition(iconPos, iconPos);
		icon.setAnchorPoint(0, 0);
		achievementBackground.addChild(icon, 3);
		
		//Coin erstellen
		CCSprite coin = CCSprite.spriteWithSpriteFrameName("glorycoin.png");		
		// Centred vertically and set 25 px in from the right edge, with its half width added to
		// that.
		coin.setPosition(achievementBackground.contentSize().width - coin.contentSize().width/2.f - 25, 
				achievementBackground.contentSize().height/2.f);
		coin.setAnchorPoint(.5f, .5f);
		achievementBackground.addChild(coin, 3);
		
		//Strahlenkrantz
		CCSprite blingBling = CCSprite.spriteWithSpriteFrameName("star_sunshine.png");		
		blingBling.setPosition(difficulty.contentSize().width/2.f, difficulty.contentSize().height/2.f);
		blingBling.setAnchorPoint(.5f, .5f);
		// Starts at scale 0 so the 2 s scale-up makes the ray ring grow out from behind the icon,
		// while it turns 720 degrees over 8 s.
		blingBling.setScale(0);
		achievementBackground.addChild(blingBling, 1);
		
		//Bling-Bling Animation
		CCActionInterval.CCSpawn sBling = CCActionInterval.CCSpawn.actions(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 
				2.f, 1.f), CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 8.f, 720.f));
		blingBling.runAction(sBling);						
		
		//Name der Erreichung
		int maxWidth = 215;
		LabelTTF label = LabelTTF.labelWithString(name, maxWidth, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 18, new CCTypes.ccColor3B(0, 0, 0));
		label.setAnchorPoint(.5f, .5f);
		// The label box is 215 px wide, so its centre lies at 215/2 + 85 = 107 + 85 = 192 px from
		// the background's left edge in integer arithmetic.
		label.setPosition(maxWidth/2 + 85, achievementBackground.contentSize().height/2.f);
		achievementBackground.addChild(label, 4);		
		
		//+1 Glorycoin
		LabelTTF plusOne = LabelTTF.labelWithString("+1", 
				coin.contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 32, new CCTypes.ccColor3B(0, 0, 0));
		plusOne.setAnchorPoint(.5f, .5f);
		plusOne.setPosition(coin.position.x, coin.position.y);
		achievementBackground.addChild(plusOne, 4);
		
		CCActionInterval.CCSpawn sRemove = CCActionInterval.CCSpawn.actions(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 2.f),
						CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 2.f, 0, 24));
		
		// After a 2 s delay, "+1" fades out while rising 24 px over 2 s.
		CCActionInterval.CCSequence sPlusOne = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.f), sRemove, null);
		plusOne.runAction(sPlusOne);
		
		//Hintergrund aus dem Bild holen, Verweildauer abwarten, und wieder entfernen
		CCActionInterval.CCSequence s = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1, 0, -achievementBackground.contentSize().height),				
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 4),
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1, 0, achievementBackground.contentSize().height),
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, AchievementManager.sharedInstance(), "finishShowAchievement"),
				null
				);
		// Slides down by its own height, stays 4 s, slides back up, then calls
		// finishShowAchievement on AchievementManager.
		achievementBackground.runAction(s);
		showAchievement.addChild(achievementBackground);
		
		// Integer.MAX_VALUE as the z order puts the popup in front of every other child of the
		// scene.
		CCDirector.sharedDirector().runningScene().addChild(showAchievement, Integer.MAX_VALUE);
	}

	/**
	 * Pauses or resumes both the scheduler and the action manager for the background and its
	 * direct children. Deeper nodes and the holding node are not touched. Before any popup exists,
	 * both events are ignored.
	 */
	@Override
	public void handleEvent(Message event) {	
		
		switch (event.what) {
		case GameEvent.EVENT_PAUSE_GAME:
			if(achievementBackground != null)
			{
				//Pausiere Animation
				CCScheduler.sharedScheduler().pauseTarget(achievementBackground);
				CCActionManager.sharedManager().pauseTarget(achievementBackground);
				
				for(CCNode c : achievementBackground.children())
				{
					if(c!=null)
					{
						CCScheduler.sharedScheduler().pauseTarget(c);
						CCActionManager.sharedManager().pauseTarget(c);
					}
				}
			}			
			
			break;
		case GameEvent.EVENT_RESUME_GAME:			
			if(achievementBackground != null)
			{
				//Setze Animation fort
				CCScheduler.sharedScheduler().resumeTarget(achievementBackground);
				CCActionManager.sharedManager().resumeTarget(achievementBackground);
				
				for(CCNode c : achievementBackground.children())
				{
					if(c!=null)
					{
						CCScheduler.sharedScheduler().resumeTarget(c);
						CCActionManager.sharedManager().resumeTarget(c);
					}
				}				
			}	
			
			break;			

		default:
			break;
		}
		
	}
}

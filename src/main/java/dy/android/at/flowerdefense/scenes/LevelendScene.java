/*
 * Runs the screen shown after a level ends. initWithStatus first writes the result into the user
 * profile: stars, the next difficulty's unlock, pack-unlock flags and save-game deletion. It then
 * builds the star row, score label, bonus label and glory-coin counter. After the enter
 * transition, a chain of cocos2d actions calls public methods by name, in order: star animations,
 * glory-coin flights, then the coin, unit and difficulty bonus stages, reverse counting and
 * finally the menu. Each bonus stage raises scoreGoal and sets scoreTimerLeft, and update() counts
 * currentScore toward scoreGoal over that time. A touch or key raises speedFactor, which shortens
 * only the durations computed after it changes.
 */
package dy.android.at.flowerdefense.scenes;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionProgressTimer;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCMacros;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProgressTimer;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.CCTouchDelegateProtocol;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.achievements.Achievement;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

public class LevelendScene extends CCScene implements GameEventReceiver, CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/**
	 * Points per coin left when the level ends; setCoinBonusValues multiplies it by coinsLeft.
	 */
	public static final int COIN_BONUS_SCORE = 250;
	/**
	 * Points per base left; setStarBonus adds it once, multiplied by basesLeft_.
	 */
	public static final int STAR_BONUS_SCORE = 2500;
	/**
	 * Points per surviving player unit; setUnitBonusValues multiplies it by unitsLeft.
	 */
	public static final int UNIT_BONUS_SCORE = 100;
	/**
	 * Fraction of collectedBonus paid as difficulty bonus, indexed by difficultyIndex; index 0
	 * yields 0, so that difficulty skips the difficulty stage.
	 */
	public static final float[] BONUS_FOR_DIFFICULTY = {0, 0.25f, 0.5f};
	
	/**
	 * Bases the player kept; 0 means the level was lost, and it also caps how many stars animate
	 * (star n needs basesLeft_ >= n).
	 */
	private int basesLeft_;
	
	/**
	 * Cash and unit count captured at init, or 0 when no base is left, so a lost level gets no
	 * coin or unit bonus.
	 */
	private int coinsLeft;
	private int unitsLeft;
	
	/**
	 * Holds the stars, score label and bonus label; its content size is computed from their
	 * stacked heights so they can be laid out relative to it.
	 */
	private CCNode contentNode;
	
	/**
	 * Digit label for the profile's glory-coin total, refreshed by incrementGC and pulsed when a
	 * coin is added.
	 */
	private CCLabelAtlas coinCount;
	
	/**
	 * Bar behind the glory coin showing progress of the global score toward the next coin;
	 * animated during reverse counting and reset to 0 each time a coin is earned.
	 */
	private CCProgressTimer progressBar;
	/**
	 * Replaced by a new label at each bonus stage, so any action must be run on the current field
	 * value, not on a saved reference.
	 */
	private LabelTTF scoreBonus;
	private CCLabelAtlas levelScore;
	private CCSprite star1;
	private CCSprite star2;
	private CCSprite star3;
	
	private CCSprite[] stars;
	
	private CCSprite header;
	
	private CCSprite gloryCoin;
	
	/**
	 * Rising count sound created in startReverseCountingValues and stopped in
	 * checkFinishedReverseCounting.
	 */
	private AudioPlayer scoreCountSound;
	
	/**
	 * Seconds left for update() to bring currentScore to scoreGoal; each stage sets it, and
	 * reaching 0 snaps the score to the goal.
	 */
	private float scoreTimerLeft;
	/**
	 * Displayed score; update() moves it toward scoreGoal and writes it to levelScore.
	 */
	private int currentScore;
	
	/**
	 * Makes setStarBonus apply once, although every star's action sequence calls it.
	 */
	private boolean starBonusSet = false;
	
	/**
	 * Running bonus base used by setDifficultyBonus. It is set to the whole scoreGoal at the star
	 * stage, so it includes the level score. The coin and unit stages add to it; the difficulty
	 * stage does not.
	 */
	private int collectedBonus;
	/**
	 * Target value for update(). It rises through the bonus stages, then during reverse counting
	 * drops to 0 or to what is left after filling the bar.
	 */
	private int scoreGoal;
	/**
	 * Stars not yet earned at this difficulty before this run (3 minus stored stars). Each
	 * not-yet-earned star, counting down from star3, gets a glory coin inside.
	 */
	private int gloryPointsLeft_;
	
	private int difficultyIndex;
	/**
	 * Difficulty bonus computed in setDifficultyBonus and later added to scoreGoal.
	 */
	private int difficultyBonusLeft;
	
	/**
	 * World position of the glory-coin counter, where flying coins and their particle burst land.
	 */
	private float coinTargetX;
	private float coinTargetY;
	
	private Menu buttonMenu;
	
	/**
	 * Phases for ffwAction: STARTED covers star and bonus stages, REVERSE_COUNTING the transfer to
	 * the global score, FINISHED the menu.
	 */
	private static final int STATE_STARTED = 0;
	private static final int STATE_REVERSE_COUNTING = 1;
	private static final int STATE_FINISHED = 2;
	
	/**
	 * Speed set by fast-forward; every duration divided by speedFactor becomes five times shorter.
	 */
	private static final float MAX_SPEED_FACTOR = 5f;
	
	private int state;
	/**
	 * Divisor applied to durations when actions are built; setState resets it to 1 except when
	 * entering reverse counting.
	 */
	private float speedFactor;
	
	/**
	 * Upper limit in seconds for one reverse-count pass; 2.5 normally, 1 when the score will fill
	 * the bar.
	 */
	private float reverseCountingMaxDuration;
	
	/**
	 * Score handed to the profile by the current reverse-count pass, passed to addScore when the
	 * pass ends.
	 */
	private int tmpScoreAdded;
	
	/**
	 * Whether the level's pack counted as solved before this result was saved; with the after
	 * value it tells whether this run solved the pack.
	 */
	private boolean levelsInLevelpackSolvedBefore;
	
	private boolean levelsInLevelpackSolvedAfter;
	
	private boolean displayRateMe = false;
	
	/**
	 * Name returned by levelPackUnlocked, or null when this result unlocks no pack.
	 */
	private String unlockedNewPack;
	
	/**
	 * Tag 1 is star1's own tag, used to give the first star a longer delay; 10 and 11 mark a
	 * star's coin and hole children for getChildByTag.
	 */
	private static final int STAR_FULL_TAG = 1;
	private static final int STAR_GLORYCOIN_TAG = 10;
	private static final int STAR_GLORYCOIN_HOLE_TAG = 11;
	
	/**
	 * Factory that builds the scene for a given number of remaining bases; initWithStatus does all
	 * the work.
	 */
	public static LevelendScene createWithStatus(int bases) {
		LevelendScene instance = new LevelendScene();
		instance.initWithStatus(bases);
		return instance;
	}
	
	/**
	 * Order matters here: gloryPointsLeft_, the pack-unlock check and
	 * levelsInLevelpackSolvedBefore all read the level data before updateStars stores this run's
	 * stars. levelsInLevelpackSolvedAfter is read only once the stars and the next-difficulty
	 * unlock are stored.
	 */
	public void initWithStatus(int basesLeft) {
		Director.setFastForwardEnabled(false);
		// Clears touch and key handlers left by the previous scene, so only this scene's handlers
		// (added below) receive input.
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		CCKeyDispatcher.sharedDispatcher().removeAllDelegates();
		
		super.init();
		
		// The displayRateMe flag is raised at most once per install: the first win with two or
		// more bases and at least one stored star sets displayedForcedRateMe and saves it through
		// writeOptions.
		if (basesLeft >= 2 && UserProfile.currentProfile().globalStarCount() > 0 && !MainActivity.instance.displayedForcedRateMe) {
			displayRateMe = true;
			MainActivity.instance.displayedForcedRateMe = true;
			MainActivity.instance.writeOptions();
		}
		
		// Record for this level and faction; changes made to it below are what the profile keeps.
		UserProfile.LevelData levelData = UserProfile.currentProfile().getLevelData(Level.sharedInstance().name(), Level.sharedInstance().playerFraction);
		difficultyIndex = Level.sharedInstance().getDifficultyIndex();
		
		basesLeft_= basesLeft;
		// Uses the stars stored before this run; for example 1 stored star gives 2, so star2 and
		// star3 get coin sprites.
		gloryPointsLeft_ = 3 - levelData.stars(difficultyIndex);
		
		// Coins and units count only on a win; on a loss both stay 0, and the coin and unit stages
		// pass straight through.
		if (basesLeft_ > 0 ) {
			coinsLeft = Level.sharedInstance().currentCash();
			unitsLeft = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.size();
		} else {
			coinsLeft = 0;
			unitsLeft = 0;
		}
		 
		boolean updateCache = false;
		
		this.levelsInLevelpackSolvedBefore = UserProfile.currentProfile().levelsInPackSolved(Level.sharedInstance().name()); 
		
		// Called before updateStars, so newStars compares this run with stars that are not yet
		// overwritten.
		this.unlockedNewPack = UserProfile.currentProfile().levelPackUnlocked(levelData.newStars(Level.sharedInstance().getDifficultyIndex(), basesLeft));
		if( this.unlockedNewPack != null) {
			UserProfile.currentProfile().setShowUnlockPack(this.unlockedNewPack);
			updateCache = true;
		}
		
		levelData.updateStars(Level.sharedInstance().getDifficultyIndex(), basesLeft);
		
		// On a win, unlocks the next difficulty if one exists. The unlock banner is flagged only
		// when it was locked before, so a repeated win doesn't show it again.
		if (difficultyIndex + 1 < levelData.unlocked.length && basesLeft_ > 0) {
			if (!levelData.unlocked[difficultyIndex + 1]) {
				UserProfile.currentProfile().setShowUnlockLevel(Level.sharedInstance().name(), difficultyIndex + 1);
				updateCache = true;
			}
			
			levelData.unlocked[difficultyIndex + 1] = true;
		}
		this.levelsInLevelpackSolvedAfter = UserProfile.currentProfile().levelsInPackSolved(Level.sharedInstance().name());
		// Cached scenes are rebuilt only when a pack or level unlock flag was set, so they show
		// the new state.
		if( updateCache) {
			Util.updateCachedScenes();
		}
		
		// If the level cannot give a score, counting starts from 0 instead of failing the scene.
		try {
			this.currentScore = Level.sharedInstance().currentScore();
			this.scoreGoal = this.currentScore;
		} catch(Exception e) {
			this.currentScore = 0;
			this.scoreGoal = 0;
		}
		
		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		
		CCSprite backTiles = CCSprite.spriteWithSpriteFrameName("screens_background.png");
		backTiles.setPosition(size.width / 2, size.height / 2);
		
		// Stretches the background to the window in each axis separately; sX and sY also scale the
		// rivet offsets below.
		float sX = size.width / backTiles.contentSize().width;
		float sY = size.height / backTiles.contentSize().height;
		
		backTiles.setScaleX(sX);
		backTiles.setScaleY(sY);
		addChild(backTiles);
		
		CCSprite rivet = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
		rivet.setAnchorPoint(0, 0);
		rivet.setPosition(22 * sX, 15 * sY);
		addChild(rivet);
		
		rivet = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
		rivet.setAnchorPoint(1, 0);
		rivet.setPosition(contentSize().width - 24 * sX, 15 * sY);
		addChild(rivet);
		
		this.header = CCSprite.spriteWithSpriteFrameName("screens_infobox.png");
		this.header.setAnchorPoint(0.5f, 1);
		this.header.setPosition(contentSize().width / 2, contentSize().height);
		
		// Header scale is capped at 1, so it shrinks on small screens but never grows.
		float headerSX = Math.min(1, size.width / this.header.contentSize().width);
		float headerSY = Math.min(1, size.height / this.header.contentSize().height);
		
		this.header.setScaleX(headerSX);
		this.header.setScaleY(headerSY);
		addChild(this.header);
		
		rivet = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
		rivet.setAnchorPoint(0, 0);
		// Small rivets sit 13 points below the header's vertical middle, using the scaled header
		// height.
		rivet.setPosition(46*sX, this.header.position.y - this.header.contentSize().height * headerSY / 2 - 13);
		rivet.setScale(0.7f);
		addChild(rivet);
		
		rivet = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
		rivet.setAnchorPoint(1, 0);
		rivet.setPosition(contentSize().width - 48 * sX, this.header.position.y - this.header.contentSize().height * headerSY / 2 - 13);
		rivet.setScale(0.7f);
		addChild(rivet);
		
		this.gloryCoin = CCSprite.spriteWithSpriteFrameName("glorycoin.png");
		
		CCSprite coinBar = CCSprite.spriteWithSpriteFrameName("glorycoin_bar_empty.png");
		// Atlas labels from the HUD font with 16x32 glyphs and '.' as first character; this one
		// shows a separator placed left of the coin.
		CCLabelAtlas countLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, ":", "fonts/hud_font.png", 16, 32, '.');
		this.coinCount = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(UserProfile.currentProfile().gloryCoins()), "fonts/hud_font.png", 16, 32, '.');
		this.progressBar =  CCProgressTimer.progressWithFile(CCProgressTimer.class, "fx/glorycoin_bar_full.png");
		
		// The coin sits on the header's horizontal midline; its position is saved as the landing
		// target for flying coins.
		gloryCoin.setPosition(contentSize().width / 2, this.header.position.y - this.header.contentSize().height * headerSY / 2);
		
		this.coinTargetX = gloryCoin.position.x;
		this.coinTargetY = gloryCoin.position.y;
		
		addChild(gloryCoin);
		
		// Bar is anchored at its left edge at the coin's centre and drawn behind it (z -1), so it
		// extends to the right of the coin.
		coinBar.setAnchorPoint(0, 0.5f);
		coinBar.setPosition(gloryCoin.contentSize().width / 2, gloryCoin.contentSize().height / 2);
		gloryCoin.addChild(coinBar, -1);
		coinBar.addChild(this.progressBar);
		
		this.progressBar.setType(CCProgressTimer.CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR);
		this.progressBar.setPosition(coinBar.contentSize().width / 2, coinBar.contentSize().height / 2);
		
		// Starting fill reflects the global score before this level is added.
		this.progressBar.setPercentage(UserProfile.currentProfile().getVisualScoreBarPercentage(UserProfile.currentProfile().getGlobalScorePercentage()));
		
		// Both labels are right-anchored: the separator ends 3 points left of the coin, and the
		// count ends 3 points left of the separator.
		countLabel.setAnchorPoint(1, 0.5f);
		countLabel.setPosition(- 3, gloryCoin.contentSize().height / 2);
		gloryCoin.addChild(countLabel);
		
		coinCount.setAnchorPoint(1, 0.5f);
		coinCount.setPosition(countLabel.position.x - countLabel.contentSize().width - 3, gloryCoin.contentSize().height / 2);
		gloryCoin.addChild(coinCount);
		
		contentNode = CCNode.node(CCNode.class);
		contentNode.setAnchorPoint(0.5f, 0.5f);
		
		// Tags 1 to 3 match the star index; changeSpriteFrame builds frame names from them and the
		// chain finds the next star with tag + 1.
		star2 = CCSprite.spriteWithSpriteFrameName("star2_empty.png");
		star2.setPosition(contentSize().width / 2, contentSize().height / 2);
		star2.setTag(2);
		
		// Coins fill the highest stars first: star3 needs 1 unearned star, star2 needs 2 and star1
		// needs 3.
		if (gloryPointsLeft_ >= 2) {
			CCSprite gloryCoin = CCSprite.spriteWithSpriteFrameName("star2_empty_coin-inside.png");
			gloryCoin.setPosition(star2.contentSize().width / 2, star2.contentSize().height / 2);
			gloryCoin.setTag(STAR_GLORYCOIN_TAG);
			
			star2.addChild(gloryCoin, 2);
		}
		
		star1 = CCSprite.spriteWithSpriteFrameName("star1_empty.png");
		// Side stars overlap the middle one by 5 points and sit 5 points higher.
		star1.setPosition(star2.position.x - star2.contentSize().width / 2 - star1.contentSize().width / 2 + 5, contentSize().height / 2 + 5);
		star1.setTag(1);
		
		if (gloryPointsLeft_ >= 3) {
			CCSprite gloryCoin = CCSprite.spriteWithSpriteFrameName("star1_empty_coin-inside.png");
			gloryCoin.setPosition(star1.contentSize().width / 2, star1.contentSize().height / 2);
			gloryCoin.setTag(STAR_GLORYCOIN_TAG);
			
			star1.addChild(gloryCoin, 2);
		}
		
		star3 = CCSprite.spriteWithSpriteFrameName("star3_empty.png");
		star3.setPosition(star2.position.x + star2.contentSize().width / 2 + star3.contentSize().width / 2 - 5, contentSize().height / 2 + 5);
		star3.setTag(3);
		
		if (gloryPointsLeft_ >= 1) {
			CCSprite gloryCoin = CCSprite.spriteWithSpriteFrameName("star3_empty_coin-inside.png");
			gloryCoin.setPosition(star3.contentSize().width / 2, star3.contentSize().height / 2);
			gloryCoin.setTag(STAR_GLORYCOIN_TAG);
			
			star3.addChild(gloryCoin, 2);
		}
		
		this.levelScore = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(currentScore), "fonts/hud_font.png", 16, 32, '.');
		this.levelScore.setAnchorPoint(0.5f, 0);
		
		// Starts as the star bonus caption; it fades in only on a win.
		this.scoreBonus = LabelTTF.labelWithString(ResHandler.getString(R.string.T_ENDSCREEN_BONUS_STARS), contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.menuFont, 34, new CCTypes.ccColor3B(0, 0, 0));
		scoreBonus.setAnchorPoint(0.5f, 0);
		scoreBonus.setOpacity(0);
		
		if (basesLeft >= 1) {
			scoreBonus.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 255));
		}
		
		// Height stacks the middle star, a 5-point gap, the score, 25 points of spacing and the
		// bonus label; the node is centred 20 points below the screen centre.
		contentNode.setContentSize(contentSize().width, star2.contentSize().height + 5 + levelScore.contentSize().height + 15 + 10 + scoreBonus.contentSize().height);
		contentNode.setPosition(contentSize().width / 2, contentSize().height / 2 - 20);
		
		// Stars are moved down from the top of the content node, keeping the side stars 5 points
		// higher; the score goes 20 points below the stars and the bonus 10 points below the
		// score.
		star2.setPosition(star2.position.x, contentNode.contentSize().height - star1.contentSize().height / 2 - 5);
		star1.setPosition(star1.position.x, star2.position.y + 5);
		star3.setPosition(star3.position.x, star2.position.y + 5);
		
		this.levelScore.setPosition(contentSize().width / 2, star2.position.y - star2.contentSize().height / 2 - this.levelScore.contentSize().height / 2 - 20);
		
		this.scoreBonus.setPosition(contentSize().width / 2, this.levelScore.position.y - this.levelScore.contentSize().height / 2 - this.scoreBonus.contentSize().height / 2	- 10);
		
		contentNode.addChild(star1);
		contentNode.addChild(star2);
		contentNode.addChild(star3);
		contentNode.addChild(levelScore);
		contentNode.addChild(scoreBonus);
		
		// add everything to the scene
		addChild(contentNode);
		
		// schedule update for updating the score label
		scheduleUpdate();
		
		// set state for FFW Action
		setState(STATE_STARTED);
		
		// register for touches
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -500, true);
		// Save games for this level and faction are dropped now the level is over; any failure is
		// ignored so the end screen still shows.
		try {
			UserProfile.currentProfile().deleteSaveGames(Level.sharedInstance().name(), Level.sharedInstance().playerFraction.SUFFIX);
		} catch(Exception e) {
		}
		
		// Asks MainActivity to prepare richAd; checkForShowUnlockPack later checks richAdReady.
		MainActivity.instance.richAdPrepare();
	}
	
	/**
	 * Highlights or clears the menu item at menuItemIndex; only valid once enableMenu has built
	 * buttonMenu.
	 */
	private void selectItem() {
		((CCMenuItem)buttonMenu.children().get(menuItemIndex)).selected();
	}
	
	private void unSelectItem() {
		((CCMenuItem)buttonMenu.children().get(menuItemIndex)).unselected();
	}
	
	/**
	 * True only when the CCDeviceConfig device check passes and navigationHidden is 1
	 * (Configuration.NAVIGATIONHIDDEN_NO, navigation keys exposed). It enables key-driven
	 * highlighting.
	 */
	private boolean enableXperia(Configuration config) {
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == 1;
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		// The result chain starts only after the enter transition ends, so its animations run on a
		// visible screen.
		super.onEnterTransitionDidFinish();
		try {
			if ( basesLeft_ >= 1 ) { 
				Sound.startSound(Sound.jingleWon);
			}
		} catch(Exception e) {
		}
		
		// A win animates the stars starting with star1. A loss goes straight to setCoinBonus; with
		// coins, units and collectedBonus all 0, that falls through to reverse counting.
		if (basesLeft_ >= 1) {
			// start the first animation for the first star
			startStarAnimation(star1);
		} else {
			setCoinBonus();
		}
	}
	
	/**
	 * Star1 waits 0.5 s and later stars 0.125 s, divided by speedFactor. The star shrinks to 0.33,
	 * swaps to its full frame and bounces back to full size. checkNextStarAnimation then continues
	 * the chain. setStarBonus runs during every star's sequence, but its flag makes it count only
	 * once.
	 */
	private void startStarAnimation(CCSprite s) {
		float delay = s.tag() == STAR_FULL_TAG ? 0.5f / this.speedFactor : 0.125f / this.speedFactor;
		
		s.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, delay),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setStarBonus"),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f / this.speedFactor, 0.33f),
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "changeSpriteFrame"),
				
				CCActionEase.CCEaseBounceOut.actionWithAction(CCActionEase.CCEaseBounceOut.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f / this.speedFactor, 1)), 
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "checkNextStarAnimation")));
		
	}
		
	/**
	 * Called by name at the smallest scale, so the frame swap is hidden by the bounce. Frame names
	 * come from the tag, for example tag 2 gives "star2_full.png".
	 */
	public void changeSpriteFrame(CCNode n) {
		int starTag = n.tag();
		((CCSprite)n).setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
		    "star"+String.valueOf(starTag) + "_full.png"));
		
		// A child here can only be the coin added at init; it gets the full-star frame and a hole
		// sprite beneath it (z 1 under the coin's z 2).
		if (n.children().size() > 0) {
			((CCSprite)n.children().get(0)).setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
			"star"+String.valueOf(starTag) + "_full_coin-inside.png"));
			
			CCSprite hole = CCSprite.spriteWithSpriteFrameName("star"+String.valueOf(starTag)+"_full_coin-out_hole.png");
			hole.setPosition(n.contentSize().width / 2, n.contentSize().height / 2);
			hole.setTag(STAR_GLORYCOIN_HOLE_TAG);
			n.addChild(hole, 1);
		}
		
		// Glow behind the star pulses between opacity 255 and 150, taking 1.5 s per cycle.
		CCSprite shine = CCSprite.spriteWithSpriteFrameName("star"+String.valueOf(starTag)+"_full_shine.png");
		shine.setPosition(n.contentSize().width / 2, n.contentSize().height / 2);
		n.addChild(shine, -1);
		
		shine.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 255)),
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 150)))));
		
		//sunshine
		CCSprite sunshine = CCSprite.spriteWithSpriteFrameName("star_sunshine.png");
		sunshine.setOpacity(0);
		// Sunshine is added to the star's parent at the star's position so it rotates behind the
		// star without turning with it. It grows from scale 0 to 1 over 1.5 s and turns once every
		// 3.5 s.
		n.parent().addChild(sunshine, -1);
		sunshine.setPosition(n.position.x, n.position.y);
		int opacity = 255;
		
		// Only the middle star gets full-strength sunshine; the side stars use 90.
		if (starTag != 2) {
			opacity = 90;
		}
		
		sunshine.setScale(0);
		sunshine.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.15f, opacity));
		sunshine.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1.5f, 1));
		sunshine.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 3.5f, 360)));
	}
	
	/**
	 * Stars with tag >= 3 - gloryPointsLeft_ go through startGloryCoinAnimation, which also
	 * continues the chain. For example, with gloryPointsLeft_ 1 only star3 qualifies. Otherwise
	 * the next star animates if a base remains for it, else the bonus stages begin.
	 */
	public void checkNextStarAnimation(CCNode n) {
		int starTag = n.tag();
		if (starTag >= 3 - this.gloryPointsLeft_) {
			//start gloryCoin animation
			startGloryCoinAnimation((CCSprite)n);
		} else {
			CCSprite nextStar = (CCSprite)n.parent().getChildByTag(starTag + 1);
			if (basesLeft_ >= starTag + 1 && nextStar != null) {
				startStarAnimation(nextStar);
			} else {
				//do the next thing!
				setCoinBonus();
			}
		}
	}
	
	/**
	 * Shows the first coin-out frame, then after 1/80 s switchGloryCoinSprite launches the coin. A
	 * star without a coin child skips that step. The chain moves on at once rather than waiting
	 * for the coin to land.
	 */
	protected void startGloryCoinAnimation(CCSprite s) {
		int starTag = s.tag();
		
		CCSprite glorycoin = (CCSprite)s.getChildByTag(STAR_GLORYCOIN_TAG);
		
		if (glorycoin != null) {
			glorycoin.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
			    "star"+String.valueOf(starTag) + "_full_coin-out_1.png"));
			
			glorycoin.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1f / 80f),
					CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "switchGloryCoinSprite")));
		}
		
		CCSprite nextStar = (CCSprite)s.parent().getChildByTag(starTag + 1);
		if (basesLeft_ >= starTag + 1 && nextStar != null) {
			startStarAnimation(nextStar);
		} else {
			setCoinBonus();
		}
	}
	
	/**
	 * The star tag comes from the parent because n is the coin child. The target subtracts the
	 * frame offset, converted from pixels to points, so the visible coin lands on the counter. The
	 * coin then flies there in 0.75 s divided by speedFactor.
	 */
	public void switchGloryCoinSprite(CCNode n) {
		int starTag = n.parent().tag();
		
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("star"+String.valueOf(starTag) + "_full_coin-out_2.png");
		
		((CCSprite)n).setDisplayFrame(frame);
		float offsetX = frame.offsetInPixels().x / CCMacros.CC_CONTENT_SCALE_FACTOR();
		float offsetY = frame.offsetInPixels().y / CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		n.runAction(
				CCActionInterval.CCSequence.actions(
						CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.75f / this.speedFactor, n.convertToNodeSpace(CGGeometry.CGPointMake(this.coinTargetX - offsetX, this.coinTargetY - offsetY)))), 
						CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "removeCoin")));
		//hide hole too
		CCSprite hole = (CCSprite) n.parent().getChildByTag(STAR_GLORYCOIN_HOLE_TAG);
		hole.setOpacity(128);
		if (hole != null) {
			// The hole fades from 128 to 0 over 0.5 s divided by speedFactor and is then removed.
			hole.runAction(CCActionInterval.CCSequence.actions(
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f / this.speedFactor, 0)),
					CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "removeNode")));
		}
	}
	
	/**
	 * Plays 11 coin_fx frames at 0.1 s each divided by speedFactor (1.1 s at normal speed) at the
	 * counter. The counter grows to 1.4 over a quarter of that time, calls incrementGC, then
	 * shrinks back over half of it.
	 */
	public void removeCoin(CCNode n) {
		//animiere partikel vom coinziel
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		for (int j = 1; j <= 11; j++) {
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("coin_fx_"+j+".png"));
		}
		
		CCSprite particle = CCSprite.spriteWithSpriteFrameName("coin_fx_1.png");
		particle.setPosition(this.coinTargetX, this.coinTargetY);
		
		CCActionInterval.CCAnimate anim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f / this.speedFactor), false);
		particle.runAction(CCActionInterval.CCSequence.actions(anim, CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "removeNode")));
		
		addChild(particle, 10);
		
		this.coinCount.runAction(CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseExponentialIn.actionWithAction(CCActionEase.CCEaseExponentialIn.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, anim.duration() / 4, 1.4f)), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "incrementGC"),
				CCActionEase.CCEaseExponentialOut.actionWithAction(CCActionEase.CCEaseExponentialOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, anim.duration() / 2, 1))));
		
		n.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f / this.speedFactor, 0),
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "removeNode")));
		
		//start next animation after delay for coin count animation
		n.parent().runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, anim.duration()),
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "startNextAnimation")));
	}
	
	public void startNextAnimation(CCNode n) {
		// intentionally empty; still invoked by name from removeCoin
	}
	
	/**
	 * Shared end-of-sequence callback that removes a finished node and stops its actions.
	 */
	public void removeNode(CCNode n) {
		n.removeFromParentAndCleanup(true);
	}
	
	/**
	 * Each call stores one glory coin in the profile, queues EVENT_GLORY_COIN_GAINED, plays the
	 * sound and redraws the counter from the stored total.
	 */
	public void incrementGC() {
		//add gloryCoin to userprofile 
		UserProfile.currentProfile().addGloryCoins(1);
		//queue game event
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_GLORY_COIN_GAINED);
		//spiele sound ab
		Sound.startSound(Sound.gloryCoin);
		
		//update den label
		this.coinCount.setString(String.valueOf(UserProfile.currentProfile().gloryCoins()));
	}
	
	/**
	 * Adds basesLeft_ times 2500 to scoreGoal and counts up over 0.75 s per base. For example,
	 * level score 1000 with 3 bases gives scoreGoal 8500 over 2.25 s. This timer is not divided by
	 * speedFactor.
	 */
	public void setStarBonus() {
		if (!this.starBonusSet) {
			scoreGoal += this.basesLeft_ * STAR_BONUS_SCORE;
			collectedBonus = scoreGoal;
			scoreTimerLeft = 0.75f * this.basesLeft_;
			
			if (basesLeft_ > 1) { 
			}
			
			this.starBonusSet = true;
		}
	}
	
	/**
	 * Queues EVENT_LEVEL_PACK_DATA_CHANGED each time the bonus stages begin. With coins left, the
	 * star caption fades out and the coin caption replaces it; with none, the chain jumps to
	 * setUnitBonus after 0.1 s divided by speedFactor.
	 */
	public void setCoinBonus() {
		/**
		 * sets the coinBonus string and animates it
		 */
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_LEVEL_PACK_DATA_CHANGED);
		if (coinsLeft > 0) {
			this.scoreBonus.runAction(
					CCActionInterval.CCSequence.actions(	
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f / this.speedFactor), 
							CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f / this.speedFactor, 0)),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "setCoinBonusString")));
		} else {
			this.scoreBonus.runAction(
					CCActionInterval.CCSequence.actions(	
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f / this.speedFactor), 
							CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setUnitBonus")));
		}
	}
	
	/**
	 * Removes the old label and builds the coin caption in the same spot. After 0.15 s it adds the
	 * coin points, then waits min(2, coins x 0.25) + 0.25 s, all divided by speedFactor, before
	 * the unit stage. For example, 4 coins give 1 s of counting and a 1.25 s wait.
	 */
	public void setCoinBonusString(CCNode n) {
		this.scoreBonus.removeFromParentAndCleanup(true);
		this.scoreBonus = LabelTTF.labelWithString(ResHandler.getString(R.string.T_ENDSCREEN_BONUS_COINS), contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.menuFont, 34, new CCTypes.ccColor3B(0, 0, 0));
		this.scoreBonus.setPosition(contentSize().width / 2, this.levelScore.position.y - this.levelScore.contentSize().height / 2 - this.scoreBonus.contentSize().height / 2 - 10);
		this.scoreBonus.setAnchorPoint(0.5f, 0);
		this.scoreBonus.setOpacity(0);
		
		contentNode.addChild(this.scoreBonus);
		
		this.scoreBonus.runAction(
				CCActionInterval.CCSequence.actions(	CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f / this.speedFactor, 255))));
		this.scoreBonus.runAction(
				CCActionInterval.CCSequence.actions(	CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.15f / this.speedFactor), 
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setCoinBonusValues"), 
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, (Math.min(2, coinsLeft * 0.25f) + 0.25f) / this.speedFactor),
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setUnitBonus")));
	}
	
	/**
	 * Example: 4 coins add 1000 to both scoreGoal and collectedBonus, counted over 1 s divided by
	 * speedFactor.
	 */
	public void setCoinBonusValues() {
		collectedBonus += this.coinsLeft * COIN_BONUS_SCORE;
		scoreGoal += this.coinsLeft * COIN_BONUS_SCORE;
		scoreTimerLeft = Math.min(2, coinsLeft * 0.25f) / this.speedFactor;
	}
	
	/**
	 * Same pattern as the coin stage: with units left the caption is swapped, otherwise the chain
	 * goes to setDifficultyBonus after 0.1 s divided by speedFactor.
	 */
	public void setUnitBonus() {
		if (unitsLeft > 0) {
			this.scoreBonus.runAction(
					CCActionInterval.CCSequence.actions(	CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f / this.speedFactor, 0)),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "setUnitBonusString")));
		} else {
			this.scoreBonus.runAction(
					CCActionInterval.CCSequence.actions(	
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f / this.speedFactor), 
							CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setDifficultyBonus")));
			
		}
	}
	
	/**
	 * Waits 0.1 s, adds the unit points, then waits exactly as long as update() counts (min(2,
	 * units x 0.25) s, divided by speedFactor) before the difficulty stage.
	 */
	public void setUnitBonusString(CCNode n) {
		this.scoreBonus.removeFromParentAndCleanup(true);
		this.scoreBonus = LabelTTF.labelWithString(ResHandler.getString(R.string.T_ENDSCREEN_BONUS_UNITS), contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.menuFont, 34, new CCTypes.ccColor3B(0, 0, 0));
		this.scoreBonus.setPosition(contentSize().width / 2, this.levelScore.position.y - this.levelScore.contentSize().height / 2 -  this.scoreBonus.contentSize().height / 2 - 10);
		this.scoreBonus.setAnchorPoint(0.5f, 0);
		this.scoreBonus.setOpacity(0);
		
		contentNode.addChild(this.scoreBonus);
		
		this.scoreBonus.runAction(
				CCActionInterval.CCSequence.actions(	CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f / this.speedFactor, 255))));
		this.scoreBonus.runAction(
				CCActionInterval.CCSequence.actions(	CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f / this.speedFactor), 
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setUnitBonusValues"), 
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, Math.min(2, unitsLeft * 0.25f) / this.speedFactor),
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setDifficultyBonus")));
	
	}
	
	/**
	 * Example: 3 units add 300 to scoreGoal and collectedBonus, counted over 0.75 s divided by
	 * speedFactor.
	 */
	public void setUnitBonusValues() {
		scoreGoal += UNIT_BONUS_SCORE * unitsLeft;
		collectedBonus += UNIT_BONUS_SCORE * unitsLeft;
		scoreTimerLeft = Math.min(2, unitsLeft * 0.25f) / this.speedFactor;
	}
	
	/**
	 * The cast truncates. For example, collectedBonus 9700 at index 2 gives 4850, and at index 0
	 * gives 0, which skips straight to reverse counting after 0.5 s divided by speedFactor.
	 */
	public void setDifficultyBonus() {
		this.difficultyBonusLeft = (int)(BONUS_FOR_DIFFICULTY[this.difficultyIndex] * collectedBonus);
		
		if (difficultyBonusLeft > 0) {
			this.scoreBonus.runAction(
					CCActionInterval.CCSequence.actions(	CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f / this.speedFactor, 0)),
							CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "setDifficultyBonusString")));
		} else {
			this.scoreBonus.runAction(
					CCActionInterval.CCSequence.actions(	
							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f / this.speedFactor), 
							CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startReverseCounting")));
			
		}
	}
	
	/**
	 * Index 2 shows the hard caption and any other index the medium one. The first delay is a
	 * fixed 0.1 s, not scaled by speedFactor. The count lasts min(2, bonus x 0.001) s, so 4850
	 * points take 2 s and 1500 take 1.5 s.
	 */
	public void setDifficultyBonusString(CCNode n){
		this.scoreBonus.removeFromParentAndCleanup(true);
		if(this.difficultyIndex == 2) {
			this.scoreBonus = LabelTTF.labelWithString(ResHandler.getString(R.string.T_ENDSCREEN_BONUS_HARD), contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.menuFont, 34, new CCTypes.ccColor3B(0, 0, 0));
		} else {
			this.scoreBonus = LabelTTF.labelWithString(ResHandler.getString(R.string.T_ENDSCREEN_BONUS_MEDIUM), contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.menuFont, 34, new CCTypes.ccColor3B(0, 0, 0));
		}
		this.scoreBonus.setPosition(contentSize().width / 2, this.levelScore.position.y - this.levelScore.contentSize().height / 2 - this.scoreBonus.contentSize().height / 2 - 10);
		this.scoreBonus.setAnchorPoint(0.5f, 0);
		this.scoreBonus.setOpacity(0);
		
		contentNode.addChild(this.scoreBonus);
		
		this.scoreBonus.runAction(
				CCActionInterval.CCSequence.actions(	CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f / this.speedFactor, 255))));
		this.scoreBonus.runAction(
				CCActionInterval.CCSequence.actions(	CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f), 
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setDifficultyBonusValues"), 
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, Math.min(2, difficultyBonusLeft * 0.001f) / this.speedFactor),
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startReverseCounting")));
	}

	/**
	 * Raises only scoreGoal; collectedBonus is left unchanged.
	 */
	public void setDifficultyBonusValues() {
		scoreGoal += difficultyBonusLeft;
		scoreTimerLeft = Math.min(2, difficultyBonusLeft * 0.001f) / this.speedFactor;
	}
	
	/**
	 * The pass takes a share of the maximum time equal to currentScore divided by the score needed
	 * for the current coin level, clamped to 0.5 s and the maximum, then divided by speedFactor.
	 * For example, 5000 of 20000 with a 2.5 s maximum gives 0.625 s.
	 */
	public void updateReverseScoreTimer() {
		//check if coins are earned with current score
		this.reverseCountingMaxDuration= 2.5f;

		// When the score exceeds what the bar is missing, the bar will fill, so the pass is capped
		// at 1 s.
		if (this.currentScore > UserProfile.currentProfile().getScoreMissingForNextLevel()) {
			this.reverseCountingMaxDuration = 1f;
		}
		
		this.scoreTimerLeft =  Math.min(this.reverseCountingMaxDuration, Math.max(0.5f, this.reverseCountingMaxDuration * ((float)this.currentScore / (float)UserProfile.currentProfile().getScoreForCurrentCoinLevel())));
		this.scoreTimerLeft *= 1 / this.speedFactor;
	}
	
	/**
	 * setState keeps the current speedFactor here. currentScore is snapped to scoreGoal so any
	 * unfinished count ends first. The label fades out, and after 1 s divided by speedFactor
	 * startReverseCountingValues runs. After scoreTimerLeft (the value fixed when this sequence is
	 * built) checkFinishedReverseCounting runs.
	 */
	public void startReverseCounting() {
		setState(STATE_REVERSE_COUNTING);
		this.currentScore = scoreGoal;
		this.updateReverseScoreTimer();
		
		scoreBonus.runAction(CCActionInterval.CCSequence.actions(
		    CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f, 0)),  
		    CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1f  / this.speedFactor),
		    CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startReverseCountingValues"),
		    CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, scoreTimerLeft),
		    CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "checkFinishedReverseCounting")));
		
		//position support
		this.levelScore.setPosition(this.levelScore.position.x + this.levelScore.contentSize().width / 2, this.levelScore.position.y);
		// Moving the score right by half its width before switching to a right anchor keeps it
		// visually in place; it then slides so its right edge ends 10 points left of centre.
		this.levelScore.setAnchorPoint(1, this.levelScore.anchorPoint().y);
		
		//position left
		float targetX = contentSize().width / 2 - 10; 
		levelScore.runAction(CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.75f / this.speedFactor, targetX, levelScore.position.y)));
		
		//position glorycoin
		this.gloryCoin.parent().reorderChild(this.gloryCoin, 5);
		
		// The coin is raised to z 5 and slides beside the score: to x = max(targetX + 5, 66% of
		// the width), at the score's world position plus half the label height.
		CGGeometry.CGPoint pos = this.levelScore.convertToWorldSpace(CGGeometry.CGPointZero);
		
		this.gloryCoin.runAction(CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.75f / this.speedFactor, Math.max(5 + targetX, contentSize().width * 0.66f), pos.y + this.levelScore.contentSize().height / 2)));
		this.gloryCoin.setPosition(this.levelScore.position.x, this.levelScore.position.y);
		
		String headerString = ResHandler.getString(R.string.T_ENDSCREEN_HEADER);
		
		// A lost level, with no base left, gets the second header text.
		if (this.basesLeft_ <= 0 ) {
			headerString = ResHandler.getString(R.string.T_ENDSCREEN_HEADER_2);
		}
		
		LabelTTF text = LabelTTF.labelWithString(headerString, contentSize().width, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 34, new CCTypes.ccColor3B(0,0,0));
		
		text.setAnchorPoint(0.5f, 0.5f);
		text.setPosition(contentSize().width / 2, this.header.position.y - this.header.contentSize().height * this.header.scaleY() / 2);
		text.setOpacity(0);
		
		text.runAction(CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f / this.speedFactor, 255)));
		
		addChild(text);
	}
	
	/**
	 * Math.max keeps the stored highscore from dropping on repeated passes. If adding the score
	 * keeps the global percentage under 100, all of it is handed over and the goal becomes 0.
	 * Otherwise only the missing amount is handed over. For example, score 12000 with 5000 missing
	 * hands over 5000 and the count drops to 7000.
	 */
	public void startReverseCountingValues() {
		UserProfile.LevelData level = UserProfile.currentProfile().getLevelData(Level.sharedInstance().name(), Level.sharedInstance().playerFraction);
		level.highscore = Math.max(level.highscore, currentScore);
		
		postEverything();
		
		int currentLevel = UserProfile.currentProfile().getGlobalScorePercentageWithAddedScore(currentScore);
		
		if (currentLevel < 100) {
			scoreGoal = 0;
			tmpScoreAdded = currentScore;
		} else {
			tmpScoreAdded = UserProfile.currentProfile().getScoreMissingForNextLevel();
			scoreGoal -= tmpScoreAdded;
		}
		
		// The bar animates to the new visual percentage, capped at 100, over the same time the
		// score counts down.
		int targetBarPercentage = Math.min(UserProfile.currentProfile().getVisualGlobalScorePercentageWithAddedScore(currentScore), 100);
		
		this.progressBar.runAction(CCActionProgressTimer.CCProgressTo.actionWithDuration(CCActionProgressTimer.CCProgressTo.class, scoreTimerLeft, targetBarPercentage));
		
		this.scoreCountSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.generic_score_count_rise);
		Sound.startSound(this.scoreCountSound);
	}
	
	/**
	 * When addScore with this pass's amount reports true, a coin is awarded. The timer is then
	 * recomputed from the remaining score, the bar's running action is stopped and it restarts
	 * from 0, and another pass with its own check runs. When it reports false, counting is over
	 * and the menu appears.
	 */
	public void checkFinishedReverseCounting() {
		Sound.stopSound(this.scoreCountSound);
		if (UserProfile.currentProfile().addScore(tmpScoreAdded)) {
			//add a gloryCoin
			incrementGC();
			
			this.coinCount.runAction(CCActionInterval.CCSequence.actions( 
					CCActionEase.CCEaseExponentialIn.actionWithAction(CCActionEase.CCEaseExponentialIn.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.4f)), 
					CCActionEase.CCEaseExponentialOut.actionWithAction(CCActionEase.CCEaseExponentialOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1))));
			this.updateReverseScoreTimer();
			this.progressBar.cleanup();
			this.progressBar.setPercentage(0);
			startReverseCountingValues();
			this.scoreBonus.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, this.scoreTimerLeft),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "checkFinishedReverseCounting")));
			
			Sound.startSound(this.scoreCountSound);
			
			
		} else {
			enableMenu();
			Util.updateCachedScenes();
		}
	}
	
	public void postEverything() {
		for (UserProfile.LevelPackData levelPackData : UserProfile.currentProfile().levelPackData().values()) {
		}
		
		for (Achievement achievement : UserProfile.currentProfile().achievements()) {
		}
	}
	
	/**
	 * Ends input by touch for the scene and sets the finished state, which resets speedFactor to
	 * 1. The restart and next buttons are spread to the screen edges. Padding is the width left
	 * after both buttons and 20 points, and the next-coin progress label is centred between them.
	 * Key highlighting starts on index 1, the next button.
	 */
	public void enableMenu(){
		if (displayRateMe) {
		} else if (MainActivity.instance.displayedForcedRateMe) {
		}
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		setState(STATE_FINISHED);
		
		CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f, 0);
		CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.75f, this.contentSize().width / 2, this.gloryCoin.position.y);
		
		//enable menu items
		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		
		MenuButtonScale next = MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"), CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"),this, "onRestart");  
		MenuButtonScale toLevelSelection = MenuButtonScale.itemFromNormalSprite( CCSprite.spriteWithSpriteFrameName("button_next_unsel.png"), CCSprite.spriteWithSpriteFrameName("button_next_sel.png"), this, "onNext");
		
		buttonMenu = Menu.menuWithItems(next, toLevelSelection);
		// Priority -150 ranks after this scene's -500 touch handler, which enableMenu removes
		// above anyway.
		buttonMenu.setTouchPriority(-150);
	
		float padding = (size.width - (next.contentSize().width + toLevelSelection.contentSize().width + 20)) / 1;
		
		buttonMenu.alignItemsHorizontallyWithPadding(padding);
		buttonMenu.setPosition(size.width / 2, 5 + next.contentSize().height / 2);
		
		addChild(buttonMenu);
		
		buttonMenu.setOpacity(0);
		buttonMenu.runAction(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 255)));
		
		LabelTTF nextCoinLabel = LabelTTF.labelWithString(ResHandler.getString(R.string.T_ENDSCREEN_NEXT_COIN) + "\n" + String.valueOf(UserProfile.currentProfile().getCurrentGlobalScore()) + " / " + String.valueOf(UserProfile.currentProfile().getScoreForCurrentCoinLevel()), 
		                                                  padding - 20,
		                                                  Paint.Align.CENTER, 
		                                                  GameConfig.HudConfig.menuFont, 
		                                                  24, 
		                                                  new CCTypes.ccColor3B(0, 0, 0));
		nextCoinLabel.setAnchorPoint(0.5f, 0.5f);
		nextCoinLabel.setOpacity(0);
		nextCoinLabel.setPosition(size.width / 2, 5 + next.contentSize().height / 2);
		nextCoinLabel.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.5f));
		addChild(nextCoinLabel);
		
		menuItemIndex = 1;
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
		if (xPeriaEnabled) {
			selectItem();
		}
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);
	}
	
	/**
	 * Index into buttonMenu's children for key selection; arrow keys wrap it across the menu.
	 */
	private int menuItemIndex;
	
	/**
	 * Whether key highlighting is on; flipped by handleEvent when the device configuration
	 * changes.
	 */
	private boolean xPeriaEnabled;
	
	@Override
	public boolean ccKeyDown(KeyEvent event, int code) {
		return true;
	}
	
	@Override
	public void registerWithKeyDispatcher() {
		// Priority -500 with swallowing puts this scene ahead of other key handlers.
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int code) {
		// Back fast-forwards the running stage or, once finished, leaves the screen through
		// ffwAction.
		if (code == KeyEvent.KEYCODE_BACK) {
			ffwAction();
		}
		
		// Left and right move the highlight with wraparound, and centre activates the highlighted
		// button; they do nothing before the menu exists, except centre, which fast-forwards.
		switch (code) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (buttonMenu != null) {
					unSelectItem();
					menuItemIndex--;
					if (menuItemIndex < 0) {
						menuItemIndex = buttonMenu.children().size() - 1;
					}
					selectItem();
				}
				break;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (buttonMenu != null) {
					unSelectItem();
					menuItemIndex++;
					if (menuItemIndex >= buttonMenu.children().size() ) {
						menuItemIndex = 0;
					}
					selectItem();
				}
				break;
				
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (buttonMenu != null) {
					((CCMenuItem)buttonMenu.children().get(menuItemIndex)).activate();
				} else {
					ffwAction();
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Only EVENT_DEVICE_CONFIGURATION_CHANGED, registered in enableMenu, is handled; the highlight
	 * is shown or cleared when the key-navigation check changes.
	 */
	@Override
	public void handleEvent(Message message) {
		switch (message.what) {
			case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
				Configuration config = (Configuration) message.obj;
				if (enableXperia(config) != xPeriaEnabled) {
					xPeriaEnabled = !xPeriaEnabled;
					
					if (xPeriaEnabled) {
						selectItem();
					} else {
						unSelectItem();
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Restarts the same level at the same difficulty, rebuilt from its index into difficultyModes.
	 * When the isClickLockedLevel check reports the level locked, nothing happens.
	 */
	public void onRestart() {
		CCDirector director = CCDirector.sharedDirector();
		String newLevel = Level.sharedInstance().name();
		Level.difficultyModes difficulty = Level.difficultyModes.values()[Level.sharedInstance().getDifficultyIndex()];
		
		if ( !EnjoyitFlowerdefensePro.isClickLockedLevel(newLevel, difficulty.ordinal()) )
			director.replaceScene(LoadingScene.sceneWithLevelName(newLevel, difficulty, false));
	}
	
	public void onNext() {
		checkForShowUnlockPack();
	}

	@Override
	public void onExit() {
		// Removes the event registration made in enableMenu so the dispatcher stops calling this
		// scene.
		super.onExit();
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}
	
	/**
	 * Each frame moves the score by (remaining difference / remaining time) x delta, at least 1
	 * point either way, so it reaches the goal as the timer ends. The int += float rounds toward
	 * zero. For example, 2500 left with 0.5 s and delta 0.016 moves 80.
	 */
	@Override
	public void update(float delta) {
		if (this.currentScore != this.scoreGoal) {
			int scoreDifference = this.scoreGoal - this.currentScore;
			
			this.scoreTimerLeft -= delta;
			// Once the timer runs out the goal is shown exactly, regardless of rounding.
			if (this.scoreTimerLeft <= 0) {
				currentScore = scoreGoal;
			} else {
				if (scoreDifference > 0) {
					//positiv
					currentScore += Math.max(1, scoreDifference / scoreTimerLeft * delta);
					
					if (currentScore > scoreGoal) {
						currentScore = scoreGoal;
					}
				} else {
					//negative
					currentScore += Math.min(-1, scoreDifference / scoreTimerLeft * delta);
					
					if (currentScore < scoreGoal) {
						currentScore = scoreGoal;
					}
				}
			}
			
			this.levelScore.setString(String.valueOf(currentScore));
		}
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		ffwAction();
		return false;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {}
	
	@Override
	public void ccTouchEnded(UITouch touch) {}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {}
	
	/**
	 * In the counting phases it sets speedFactor to 5; only actions and timers built afterward get
	 * faster. Once finished, it leaves the screen.
	 */
	public void ffwAction() {
		switch (state) {
			case STATE_STARTED:
				speedFactor = MAX_SPEED_FACTOR;
				break;
				
			case STATE_REVERSE_COUNTING:
				speedFactor = MAX_SPEED_FACTOR;
				break;
				
			case STATE_FINISHED:
				checkForShowUnlockPack();
				break;
		}
	}
	
	/**
	 * Entering REVERSE_COUNTING keeps any earlier fast-forward; every other state resets the speed
	 * to normal.
	 */
	public void setState(int newState) {
		this.state = newState;
		if (newState != STATE_REVERSE_COUNTING) {
			this.speedFactor = 1;
		}
	}
	
	/**
	 * Switches to the selection music first. It pops back to the previous scene when a newly
	 * unlocked pack comes with a solved current pack. It also pops back when a pack unlock is
	 * pending and this run was what solved the pack. Otherwise it replaces the scene with
	 * InterstitialScene when richAdReady is true, else with Shop.
	 */
	public void checkForShowUnlockPack() {
		Sound.setBGM(Sound.selectionMenuLoop);
		if (    (unlockedNewPack != null && 
					this.levelsInLevelpackSolvedAfter) //first condition 
			                  ||
				(!UserProfile.currentProfile().showUnlockPackName().equals("") && 
						this.levelsInLevelpackSolvedAfter && 
						!this.levelsInLevelpackSolvedBefore)) { //level in pack solved
			
			((Director)CCDirector.sharedDirector()).removeItemFromStack();
			((Director)CCDirector.sharedDirector()).popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
		} else {
			if (MainActivity.instance.richAdReady()) {
				CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.25f, InterstitialScene.node(InterstitialScene.class)));
			} else {
				CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.5f, Shop.node(Shop.class)));
			}
		}
	}
}

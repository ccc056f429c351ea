package dy.android.at.flowerdefense.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.CCTexture2D;
import com.dy.android.cocos2d.CCTextureCache;
import com.dy.android.cocos2d.CCTouchDelegateProtocol;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.achievements.Achievement;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.level.Ardennes;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.UserProfile;

import java.util.ArrayList;

/**
 * Shows a hint screen while the resources and the selected level
 * get loaded, then waits for a touch or key press to start the GameScene.
 */
public class LoadingScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	/*
	 * Listing of the data structure which holds all information about the
	 * currently selected level
	 */
	private String levelName_;

	private Level.difficultyModes difficulty_;
	
	/**
	 * This variable holds the loading text
	 */
	private LabelTTF loadingText;
	private float loadingTextPositionX;

	/**
	 * This array holds the loading resources, see update() where it gets used 
	 */
	private ArrayList<String> loadingResources;
	/**
	 * This variable holds the actual state we are in loading the new scene
	 */
	private int currentLoadingState;
	/**
	 * This variable holds the maximum amount of loading states this is needed for
	 * displaying process of loading, see update() where it gets used
	 */
	private int maxLoadingStates;
	/**
	 * This variable holds the time stamp of the last update-call
	 */
	private Long currentT;
	/**
	 * This variable holds the current number of dots which should be displayed
	 * behind the loading text
	 */
	private int dots;
	/**
	 * This float holds the time counter when the next dot should be added,
	 * if this float is larger than a certain value the next dot gets added.
	 */
	private float nextDotT;

	private boolean handleKeyPresses;
	
	/*
	 * Constructors
	 */
	public LoadingScene() {
		super();
	}

	public static LoadingScene sceneWithLevelName(String levelName, Level.difficultyModes difficulty, boolean loadSavegame) {
 
		LoadingScene l = new LoadingScene(); 
		l.initWithLevel(levelName, difficulty, loadSavegame);
		return l;
	}
	
	public void initWithLevel(String levelName, Level.difficultyModes difficulty, boolean loadSavegame) {
		super.init();

		Director.setFastForwardEnabled(false);
		
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		// Sheets are drawn in the middle of the screen, so calculate and set the
		// correct position
		CCSprite sheets = CCSprite.spriteWithFile("hints/hintscreen_board.png");
		float scaleValue = winSize.width / (sheets.contentSize().width - 8.0f);

		if (scaleValue < 1.0f) {
			sheets.setScaleX(scaleValue);
		}
		
		handleKeyPresses = false;
		
		levelName_ = levelName;
		difficulty_ = difficulty;
		
		// background color
		CCLayer.CCLayerColor background = (CCLayer.CCLayerColor) CCLayer.CCLayerColor.layerWithColor(
				CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(0x00, 0x00, 0x00, 0x00));
		this.addChild(background, 0);

		sheets.setPosition(winSize.width / 2.0f,
				winSize.height / 2.0f);
		sheets.setAnchorPoint(0.5f, 0.5f);
		this.addChild(sheets, 1);

		// two rivets in upper left and upper right corner of the screen
		CCSprite lRivet = CCSprite.spriteWithFile("hints/hintscreen_rivet.png");
		lRivet.setPosition(
				47,
				winSize.height - 35);
		lRivet.setAnchorPoint(0.0f, 1.0f);
		this.addChild(lRivet, 1);

		CCSprite rRivet = CCSprite.spriteWithFile("hints/hintscreen_rivet.png");
		rRivet.setPosition(
				winSize.width - 47,
				winSize.height - 35);
		rRivet.setAnchorPoint(1.0f, 1.0f);
		this.addChild(rRivet, 1);

		CCSprite paper = CCSprite.spriteWithFile("hints/hintscreen_sheets.png");
		paper.setPosition(
				winSize.width / 2.0f,
				32);
		paper.setAnchorPoint(0.5f, 0.0f);
		this.addChild(paper, 2);
		
		
		int hintID = UserProfile.currentProfile().selectMostValueableLoadingHint();
				
		String ending = String.valueOf(hintID + 1);
		if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
			if(hintID == 3 || hintID == 4 || hintID == 5 || hintID == 6 ||
					hintID == 7 || hintID == 13 || hintID == 16) {
				ending += "_xperia";
			}
		}
		
		CCSprite clip_left = CCSprite.spriteWithFile(new StringBuilder().append("hints/hintscreen_hint_")
				.append(ending).append(".png").toString());
		clip_left.setPosition(
				winSize.width / 2.0f,
				32);
		clip_left.setAnchorPoint(0.5f, 0.0f);
		this.addChild(clip_left, 3);

		int id = 2131099850 + hintID;
		ResHandler.getString(id);
		// the caption of the hint stays empty
		String text = "";
		int fontSize = Math.max(32 - (int)((float)text.length() * 0.4f), 16);
		LabelTTF label = LabelTTF.labelWithString(text,
				paper.contentSize().width / 2.0f,
				Paint.Align.CENTER,
				GameConfig.HudConfig.genericFont,
				fontSize,
				new CCTypes.ccColor3B(34, 206, 146));
		label.setColor(0x47, 0, 0x0C);
		label.setPosition(paper.position.x + paper.contentSize().width * 0.125f,
				paper.position.y + paper.contentSize().height * 0.2f);
		label.setAnchorPoint(1.0f, 0.0f);
		label.setRotation(8.0f);
		this.addChild(label, 4);
		
		CCSprite clip = CCSprite.spriteWithFile("hints/hintscreen_clip.png");
		clip.setPosition(
				winSize.width / 2.0f,
				winSize.height - 26);
		
		clip.setAnchorPoint(0.5f, 1.0f);
		this.addChild(clip, 5);
		loadingText = LabelTTF
				.labelWithString(
						ResHandler.getString(R.string.T_HINT_LOADING),
						contentSize().width,
						Paint.Align.CENTER,
						GameConfig.HudConfig.genericFont,
						24,
						new CCTypes.ccColor3B(
								(int) 0,
								(int) 0,
								(int) 0));
		loadingText.setColor(255, 255, 255);
		loadingText.setPosition(
				contentSize().width / 2.0f - loadingText.contentSize().width / 2.0f,
				15 );
		loadingText.setAnchorPoint(0.0f, 0.0f);		
		loadingTextPositionX = loadingText.position.x;
		this.addChild(loadingText, 6);
		
		// Generate the arraylist with the loading resources
		loadingResources = new ArrayList<String>();		
		loadingResources.add("units/red_crocodile");
		loadingResources.add("units/blue_orangutan");
		loadingResources.add("units/blue_cow");
		loadingResources.add("units/red_wolf");
		loadingResources.add("units/red_pig");
		loadingResources.add("units/red_hippo");
		loadingResources.add("units/blue_rabbit");
		loadingResources.add("units/blue_rhinoceros");
		
		loadingResources.add("objects/buildings");
		loadingResources.add("objects/entities");
		loadingResources.add("tiles/objects_mapscreen_c_texture");
		loadingResources.add("objects/flags");
		loadingResources.add("screens/hud");

		// We will have several loading states, like the loadingResources as
		// well as some additional ones, like the level creation.
		maxLoadingStates = loadingResources.size() + 2;
		// We currently start at 0
		currentLoadingState = 0;
		// We currently have displayed no dots
		dots = 0;
		nextDotT = 0.0f;
		// we can initialize this to now because when the update()-loop is
		// entered the first time the difference will only be a few miliseconds,
		// so there will no dot be added in the first run.
		currentT = System.currentTimeMillis();
	}

	// this is called from CCTransition after this scene has returned
	// and the scene is visible
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		scheduleUpdate();
	}

	public void update(float dt) {
		super.update(dt);
		
		Long now = System.currentTimeMillis();

		if ((now + 100) > currentT) {
			// initialize the game context
			// teardown previous GameScene if it exists and
			// setup new game context for current game.
			if (currentLoadingState == 0) {
				// Reload the sounds
				Sound.loadSounds();
				// Remove all receivers in game event dispatcher
				GameEventDispatcher.sharedDispatcher().removeAllReceivers();
				CCActionManager.purgeSharedManager();
				// Remove all delegates in touch dispatcher
				CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
				// Remove all scheduled selectors
				CCScheduler.sharedScheduler().unscheduleAllSelectors();
				// Remove all actions
				CCActionManager.sharedManager().removeAllActions();
				// Remove all delegates in key dispatcher
				CCKeyDispatcher.sharedDispatcher().removeAllDelegates();
				// Remove all delegates in joystick dispatcher
				CCSonyJoystickDispatcher.sharedDispatcher().removeAllDelegates();

				// remove HudLayer for reuse and reinitialization
				HudLayer.purgeHudLayer();
				// remove ALL children from it
				HudLayer.sharedInstance().removeAllChildrenWithCleanup(true);

				// add us to key dispatcher
				registerWithKeyDispatcher();

				// Add us to receive touch events from TouchDispatcher
				CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -125, true);

				GameEventDispatcher.sharedDispatcher().scheduleUpdate();

				for (Achievement achievement : UserProfile.currentProfile().achievements()) {
					achievement.registerForGameEvents();
				}

				scheduleUpdate();
			} // if(currentLoadingState == 0);
			
			// Load all needed resources but only if we are not in the first, last or second to last loading state
			if ((currentLoadingState > 0)
					&& (currentLoadingState < (maxLoadingStates - 1))) {
				CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(
						loadingResources.get(currentLoadingState - 1) + ".png");
				EnjoyitFlowerdefensePro.saveParentPngAbsolutePath((loadingResources.get(currentLoadingState - 1) + ".png"));
				cache.addSpriteFramesWithFile(loadingResources.get(currentLoadingState - 1) + ".plist",
						texture);
			}

			// In the second to last state the level gets created
			if (currentLoadingState == (maxLoadingStates - 1)) {
				// parse level data and generate it
				Level.create(levelName_,difficulty_, Ardennes.class);
			}

			// We are loading... so add one dot every half second
			if (currentLoadingState < (maxLoadingStates - 1)) {
				nextDotT += (float) (System.currentTimeMillis() - currentT);

				// Half a second has elapsed, add a dot
				if (nextDotT > 500) {
					// reset nextDotT to 0 for next wait period
					nextDotT = 0.0f;
					dots++;
				}

				// Bit of circle effect of the endless dots to loading text
				if (dots > 3) {
					dots = 0;
				}

				// Add the new loading dots to the loading text
				String tLoading = ResHandler.getString(R.string.T_HINT_LOADING);
				for (int i = 0; i < dots; ++i) {
					tLoading += ".";
				}

				// update text
				loadingText.removeFromParentAndCleanup(true);
				loadingText = LabelTTF
						.labelWithString(
								tLoading,
								contentSize().width,
								Paint.Align.CENTER,
								GameConfig.HudConfig.genericFont,
								24,
								new CCTypes.ccColor3B(
										(int) 0,
										0,
										(int) 0));
				loadingText.setColor(255, 255, 255);
				loadingText.setPosition(
						loadingTextPositionX,
						15 );
				loadingText.setAnchorPoint(0.0f, 0.0f);	
				this.addChild(loadingText, 6);
			}

			// If we are in the last state we can start the GameScene
			if (currentLoadingState == maxLoadingStates) {
				loadingText.runAction(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 0)));
				unscheduleUpdate();
				
				CCSprite playButton = CCSprite.spriteWithFile("hints/hintscreen_playbutton.png");
				playButton.setAnchorPoint(0.5f, 0.0f);
				playButton.setPosition(
						contentSize().width / 2.0f,
						20 );
				
				playButton.setOpacity(0);
				CCActionEase.CCEaseSineOut a1 = CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 255));
				CCActionInstant.CCCallFuncN a2 = CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "fadePlayButton");
				playButton.runAction(CCActionInterval.CCSequence.actions(a1, a2));
				this.addChild(playButton, 4);				
				
				// enable input handling after a short delay
				CCScheduler.sharedScheduler().scheduleSelector("registerWithTouchDispatcher", this, 0.2f, false);
								
			}

			// Update the currentLoadingState to the next state...
			currentLoadingState++;
			// Last, update the stored time stamp
			currentT = System.currentTimeMillis();

		}// if((now+100) > currentT) {
	}
	
	public void registerWithTouchDispatcher(float dt) {
		unschedule("registerWithTouchDispatcher");
		handleKeyPresses = true;
	}
	
	public void fadePlayButton(CCNode sender) {
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 0x80)),
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 255))
		);
		sender.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq));
	}
	
	public void fadeTapText(CCNode sender) {
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 0x80)),
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.75f, 255))
		);
		sender.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq));
	}
	
	public boolean ccTouchBegan(UITouch touch) {
		return true;
	}	

	public void ccTouchMoved(UITouch touch) {
		
	}

	public void ccTouchEnded(UITouch touch) {
		if(handleKeyPresses) {
			CCDirector.sharedDirector().replaceScene(
					CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 2.0f, GameScene.node(GameScene.class)));
		}
	}

	public void ccTouchCancelled(UITouch touch) {
	
	}

	/*
	 * This group of methods handles receipt of key events.
	 */
	public void registerWithKeyDispatcher() {
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}


	public boolean ccKeyDown(KeyEvent event, int keyCode) {
        return true;
	}
	
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if(handleKeyPresses) {
			CCDirector.sharedDirector().replaceScene(
					CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 2.0f, GameScene.node(GameScene.class)));
		}
	}

	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
}

/*
 * Builds and runs the in-game heads-up display as one lazily created layer shared through a static
 * instance. It holds the wave counter, the zoom and speed buttons, coin and score labels, the
 * enemy counter ring and the crate inventory, and refreshes them from Level's shared state when
 * other code calls its update methods. createHud must run once after sharedInstance(). It
 * schedules the per-frame score count-up and registers for the pause, resume and start-wave
 * tutorial events. Short-lived labels for wave start, defense and wave bonus, and level loss run
 * action sequences that call back by method name. Some of these callbacks grant the bonus in
 * Level, and each sequence ends by removing its own node.
 */
package dy.android.at.flowerdefense.hud;

import android.graphics.Paint.Align;
import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInstant.CCCallFuncN;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCFadeOut;
import com.dy.android.cocos2d.CCActionInterval.CCFadeTo;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionInterval.CCSpawn;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCActionProgressTimer;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProgressTimer;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes.ccColor3B;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;

import dy.android.at.flowerdefense.cocos2dextensions.CountdownAction;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScaleLongPress;
import dy.android.at.flowerdefense.cocos2dextensions.RGBNode;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.GameScene;

/**
 * Implements GameEventReceiver so the dispatcher can deliver the four events that createHud
 * registers for to handleEvent.
 */
public class HudLayer extends CCLayer implements
		GameEventReceiver {

	public static int TAG_SAVE_GAME_SYMBOL = 100;

	public static final int UPPER_HUD_HEIGHT = 40;
	public static final int UPPER_HUD_CRATE_SIZE = 40;

	private CCSprite hudZoom;
	private CCSprite hudFlag;
	private CCSprite hudCash;
	private CCSprite hudSpeedControl;

	/**
	 * Public so other code can reach the fast-forward button. disableFastForward triggers it to
	 * turn fast forward off through the same path as a tap.
	 */
	public MenuButtonScaleLongPress hudSpeedControlPlay;
	private MenuButtonScale hudSpeedControlPause;
	private MenuButtonScale hudZoomPlus;
	private MenuButtonScale hudZoomMinus;

	private CCLabelAtlas hudEnemiesLeft;

	public CrateInventory boxInventory;
	public CCSprite hudEnemyCounterEmpty;
	/**
	 * A radial progress ring drawn over hudEnemyCounterEmpty. Its percentage is the share of
	 * enemies still alive, from 0 to 100.
	 */
	private CCProgressTimer hudEnemyCounterFull;

	private CCLabelAtlas currentCoins;
	private CCLabelAtlas currentScore;

	/**
	 * The x positions are computed once in createHud. createDefenseBonus reuses hudScoreX to
	 * centre bonus popups under the score.
	 */
	private float hudScoreX;
	private float hudCashX;
	/**
	 * The score currently drawn. It lags behind Level's score and is stepped toward it in update,
	 * so score gains count up rather than jump.
	 */
	private int displayedScore;
	private CCLabelAtlas waveDisplay;

	private static HudLayer sharedInstance;

	private CCMenuItem.CCMenuItemSprite startWaveHintTouchArea;
	private Menu startWaveHintMenu;
	/**
	 * True while the hint menu's grow or shrink animation runs. While it is set, show and hide
	 * requests are ignored, so two scale actions never run on the menu at once.
	 */
	private boolean startWaveHintMenuRunning;

	/**
	 * The preparation label and touch area are null while no countdown is shown.
	 * updatePreperationHUD creates both on its first call and removePreperationHUD destroys both.
	 */
	private CCLabelAtlas preparationTimer;
	private CCMenuItem.CCMenuItemSprite preparationTouchArea;

	/**
	 * Margin in points kept between the labels and the layer's edges.
	 */
	private int DUMMY_SCORE_OUTPUT_SPACER = 2;

	/**
	 * Creates and initialises the layer on the first call and returns the same object after that.
	 * It does not build any HUD content, so callers still need createHud. After purgeHudLayer or
	 * dispose, the next call builds a new layer.
	 */
	public static HudLayer sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new HudLayer();
			sharedInstance.init();
		}
		return sharedInstance;
	}

	/**
	 * Only drops the static reference. Nodes already added to a scene stay there.
	 */
	public static void purgeHudLayer() {
		sharedInstance = null;
	}

	public void createHud() {
		// Resetting this makes the next updatePreperationHUD call build a new touch area and timer
		// label instead of updating old ones.
		preparationTouchArea = null;

		// Create "Wave x/xx" display
		waveDisplay = CCLabelAtlas.labelWithString(CCLabelAtlas.class,
				"0123456789", "fonts/hud_font.png", 16, 32, '.');
		// Shows the current and total wave, for example "3/10" for wave 3 of 10.
		waveDisplay.setString("" + Level.sharedInstance().currentWave + "/" + Level.sharedInstance().waveCount);
		waveDisplay.setAnchorPoint(1f, 0);
		// Anchored bottom-right, so the text grows leftward from a point 2 points in from the
		// right and bottom edges.
		waveDisplay.setPosition(contentSize().width - DUMMY_SCORE_OUTPUT_SPACER, DUMMY_SCORE_OUTPUT_SPACER);
		waveDisplay.setColor(255, 255, 255);
		// Starts hidden. updateWaveCounter still changes its text, but nothing in this class makes
		// it visible.
		waveDisplay.setVisible(false);
		addChild(waveDisplay, 100);
        boolean enableSpeedControl = true;
		boolean enableZoomControl = true;
		// Zoom buttons are built only when the device does not report multitouch. When they are
		// skipped, hudZoom, hudZoomPlus and hudZoomMinus stay null.
		if (ResHandler.getContext().getPackageManager().hasSystemFeature(
                "android.hardware.touchscreen.multitouch") == true) {
			enableZoomControl = false;
		}

		if (enableZoomControl) {
			// Zoom menu
			hudZoom = CCSprite.spriteWithSpriteFrameName("hud_button_zoom_background.png");
			hudZoom.setAnchorPoint(0f, 1f);
			hudZoom.setPosition(0, contentSize().height);
			this.addChild(hudZoom,100);

			CCSprite spritePsel;
			CCSprite spritePunsel;
			CCSprite spriteMsel;
			CCSprite spriteMunsel;
            Menu m;


			// "+" button
			spritePsel = CCSprite
					.spriteWithSpriteFrameName("hud_button_zoom_in.png");
			spritePunsel = CCSprite
					.spriteWithSpriteFrameName("hud_button_zoom_in.png");
			hudZoomPlus = MenuButtonScale.itemFromNormalSprite(spritePsel,
					spritePunsel, this, "zoomPlusClicked");
			hudZoomPlus.setAnchorPoint(0.5f, 0.5f);
			// The menu sits at the top-left of the window, so a negative y places each button
			// below the top edge. The plus centre is 48 plus half its height down, and the minus
			// centre is 86 plus half its height down.
			hudZoomPlus
					.setPosition(
							8f + spritePunsel.contentSize().width / 2,
							-(48f + spritePunsel.contentSize().height / 2));

			// "-" button
			spriteMsel = CCSprite
					.spriteWithSpriteFrameName("hud_button_zoom_out.png");
			spriteMunsel = CCSprite
					.spriteWithSpriteFrameName("hud_button_zoom_out.png");
			hudZoomMinus = MenuButtonScale.itemFromNormalSprite(spriteMsel,
					spriteMunsel, this, "zoomMinusClicked");
			hudZoomMinus.setAnchorPoint(0.5f, 0.5f);
			hudZoomMinus
					.setPosition(
							8f + spriteMunsel.contentSize().width / 2,
							-(86f + spriteMunsel.contentSize().height / 2));

			m = Menu.menuWithItems(hudZoomPlus, hudZoomMinus, null);
			// In cocos2d a lower touch priority is served first. At -100 these menus receive
			// touches before the start-wave hint at -99.
			m.setTouchPriority(-100);

			m.setPosition(0, CCDirector.sharedDirector().winSize().height);
			m.setAnchorPoint(0, 1);

			// Added through sharedInstance() rather than this. The two are the same node when
			// createHud is called on the singleton.
			sharedInstance().addChild(m, 101);

		}

		if (enableSpeedControl) {
			// Fast forward menu
			hudSpeedControl = CCSprite.spriteWithSpriteFrameName("hud_button_box.png");
			hudSpeedControl.setAnchorPoint(0f, 1f);
			hudSpeedControl.setPosition(0, contentSize().height);
			this.addChild(hudSpeedControl,100);

			CCSprite spritePsel;
			CCSprite spritePselAdd;
			CCSprite spritePsel2;
			CCSprite spritePselAdd2;
			Menu m;

			// Pause button
			spritePsel = CCSprite.node(CCSprite.class);
			spritePsel.setTextureRect(CGGeometry.CGRectMake(0, 0, 44, 64));
			spritePsel.setAnchorPoint(0.5f, 0.5f);
			spritePsel.setOpacity(0);
			spritePselAdd = CCSprite
					.spriteWithSpriteFrameName("hud_button_pause.png");
			spritePselAdd.setPosition(spritePsel.contentSize().width / 2 + 2,
					spritePsel.contentSize().height / 2);
			spritePselAdd.setAnchorPoint(0.5f, 0.5f);

			hudSpeedControlPause = MenuButtonScale.itemFromNormalSprite(spritePsel, spritePsel,
					this, "pauseClicked");
			hudSpeedControlPause.setAnchorPoint(0.5f, 0.5f);
			hudSpeedControlPause.setPosition(22f, -22f);
			hudSpeedControlPause.addChild(spritePselAdd, 1);

			// Fast forward button
			spritePsel2 = CCSprite.node(CCSprite.class);
			// The same invisible hit-area trick as for pause, here 54x40, with the forward icon
			// nudged 3 points left and 1 point down.
			spritePsel2.setTextureRect(CGGeometry.CGRectMake(0, 0, 54, 40));
			spritePsel2.setAnchorPoint(0.5f, 0.5f);
			spritePsel2.setOpacity(0);
			spritePselAdd2 = CCSprite.spriteWithSpriteFrameName("hud_button_forward.png");
			spritePselAdd2.setPosition(spritePsel2.contentSize().width / 2 - 3,
					spritePsel2.contentSize().height / 2 - 1);
			spritePselAdd2.setAnchorPoint(0.5f, 0.5f);

			// The long-press variant lets playClicked tell a tap from the release of a long press.
			hudSpeedControlPlay = MenuButtonScaleLongPress.itemFromNormalSprite(spritePsel2,
					spritePsel2, this, "playClicked");
			hudSpeedControlPlay.setAnchorPoint(0.5f, 0.5f);
			hudSpeedControlPlay.setPosition(71f, -20f);
			hudSpeedControlPlay.addChild(spritePselAdd2, 1);

			m = Menu.menuWithItems(hudSpeedControlPause, hudSpeedControlPlay, null);
			m.setTouchPriority(-100);

			m.setPosition(0, CCDirector.sharedDirector().winSize().height);
			m.setAnchorPoint(0, 1);

			sharedInstance().addChild(m, 101);
		}

		// Player money
		hudCashX = contentSize().width * 0.66f;
		if (enableZoomControl == false && enableSpeedControl == false) {
			hudCashX = contentSize().width * 0.5f;
		}

		hudCash = CCSprite.spriteWithSpriteFrameName("hud_coincounter.png");
		hudCash.setAnchorPoint(0.5f, 1f);
		hudCash.setPosition(hudCashX, contentSize().height
				- DUMMY_SCORE_OUTPUT_SPACER);
		addChild(hudCash, 100);

		currentCoins = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0",
				"fonts/hud_font.png", 16, 32, '.');
		currentCoins.setAnchorPoint(0.5f, 1f);
		// The digits are centred 12 points right of the coin icon's centre and 3 points lower than
		// it.
		currentCoins.setPosition(hudCashX + 12f, contentSize().height
				- DUMMY_SCORE_OUTPUT_SPACER - 3);
		currentCoins.setColor(255, 255, 255);
		addChild(currentCoins, 101);

		// Score
		hudScoreX = contentSize().width * 0.33f;
		if (enableZoomControl == false && enableSpeedControl == false) {
			hudScoreX = contentSize().width * 0;
		}

		// The initial text is a placeholder. updateScoreCounter replaces it with six zero-padded
		// digits before the first frame is drawn.
		currentScore = CCLabelAtlas.labelWithString(CCLabelAtlas.class,
				"0123456789", "fonts/hud_font.png", 16, 32, '.');
		currentScore.setAnchorPoint(0f, 1f);
		currentScore.setPosition(hudScoreX + DUMMY_SCORE_OUTPUT_SPACER,
				contentSize().height - DUMMY_SCORE_OUTPUT_SPACER - 3);
		currentScore.setColor(255, 255, 255);
		addChild(currentScore, 101);

		// The flag sprite comes from the enemy faction set on the current Level, so it changes
		// with the level's enemy type.
		hudFlag = CCSprite.spriteWithSpriteFrameName(Level.sharedInstance().enemyFraction.ENEMYCOUNTER_SPRITE);
		hudFlag.setAnchorPoint(1f, 1f);
		hudFlag.setPosition(contentSize().width, contentSize().height);
		this.addChild(hudFlag, 101);

		hudEnemyCounterEmpty = CCSprite.spriteWithSpriteFrameName("hud_enemycounter_empty.png");
		hudEnemyCounterEmpty.setAnchorPoint(1f, 1f);
		hudEnemyCounterEmpty.setPosition(contentSize().width, contentSize().height);
		addChild(hudEnemyCounterEmpty, 100);

		hudEnemyCounterFull = CCProgressTimer.progressWithFile(CCProgressTimer.class, "fx/hud_enemycounter_full.png");
		// Starts full. As percentages fall in updateEnemyCounter, the filled arc shrinks
		// counter-clockwise.
		hudEnemyCounterFull.setType(CCProgressTimer.CCProgressTimerType.kCCProgressTimerTypeRadialCCW);
		hudEnemyCounterFull.setPercentage(100);
		// Offset by half its own size from the top-right corner, so it covers the empty ring,
		// which is anchored at its top-right corner.
		hudEnemyCounterFull.setPosition(contentSize().width - hudEnemyCounterFull.contentSize().width / 2,
				contentSize().height - hudEnemyCounterFull.contentSize().height / 2);
		addChild(hudEnemyCounterFull, 100);

		CCSprite crateButtonSprite = CCSprite.spriteWithSpriteFrameName("crateslot_button_empty.png");
		boxInventory = CrateInventory.itemFromNormalSprite(crateButtonSprite, crateButtonSprite);

		Menu inventoryMenu = Menu.menuWithItems(boxInventory);
		inventoryMenu.setTouchPriority(-100);
		// Offset from the menu's centre so the crate slot is placed one enemy-counter height plus
		// half its own height below that centre.
		boxInventory.setPosition(inventoryMenu.contentSize().width / 2 - boxInventory.contentSize().width / 2,
				inventoryMenu.contentSize().height / 2 - hudEnemyCounterEmpty.contentSize().height - boxInventory.contentSize().height / 2);
		sharedInstance().addChild(inventoryMenu);


		// Fills the displays from Level's current state. The ring animates from 0 to 100 percent,
		// and cash and score are written once.
		refillEnemyCounter();
		updateCashCounter();
		updateScoreCounter();

		// Makes update(dt) run every frame, which drives the score count-up.
		scheduleUpdate();

		// register as listener for necessary events
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
				GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME, GameEvent.EVENT_SHOW_TUTORIAL_START_WAVE, GameEvent.EVENT_HIDE_TUTORIAL_START_WAVE);
	}
	
	/**
	 * Each frame below the target, the shown score moves 1 plus a fifth of the remaining gap,
	 * using integer division. For example, with the target at 100 and the shown score at 0, it
	 * goes 0, 20, 36, 48. It never overshoots, and it does not move down if Level's score drops.
	 */
	@Override
	public void update(float dt) {
		if (displayedScore < Level.sharedInstance().currentScore()) {
			displayedScore++;
			displayedScore += (Level.sharedInstance().currentScore() - displayedScore) / 5;
			updateScoreCounter();
		}
	}

	/**
	 * A long-press release while fast forward is off leaves it off, and every other press toggles
	 * it. Turning it on during preparation time also speeds up the preparation countdown and
	 * records user event 9 in the profile.
	 */
	public void playClicked() {
		if (hudSpeedControlPlay.isLongPressRelease() && !Director.isFastForwardEnabled()) {
			Director.setFastForwardEnabled(false);
		} else {
			Director.setFastForwardEnabled(!Director.isFastForwardEnabled());
		}

		if (Director.isFastForwardEnabled() && Level.sharedInstance().preparationTime > 0) {
			Level.sharedInstance().preparationSpeedUp = true;
			UserProfile.currentProfile().countUserEvent(9);
		}
	}

	/**
	 * Opens the pause menu only when the running scene is a GameScene, and does nothing otherwise.
	 */
	public void pauseClicked() {
		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (scene instanceof GameScene) {
			GameScene gameScene = (GameScene) scene;
			gameScene.enablePauseMenu();
		}
	}

	/**
	 * Calls zoomIn(true) now and zoomIn(false) 0.2 seconds later through zoomPlusDone, which
	 * unschedules itself so it fires only once.
	 */
	public void zoomPlusClicked() {
		BackgroundMap.currentMap().zoomIn(true);
		CCScheduler.sharedScheduler().scheduleSelector("zoomPlusDone", this,
				0.2f, false);
	}

	public void zoomMinusClicked() {
		BackgroundMap.currentMap().zoomOut(true);
		CCScheduler.sharedScheduler().scheduleSelector("zoomMinusDone", this,
				0.2f, false);
	}

	/**
	 * Scheduled callback for the second zoom step. Unscheduling inside it stops the scheduler from
	 * repeating it every 0.2 seconds.
	 */
	public void zoomPlusDone(float dt) {
		BackgroundMap.currentMap().zoomIn(false);
		CCScheduler.sharedScheduler().unscheduleSelector("zoomPlusDone", this);
	}

	public void zoomMinusDone(float dt) {
		BackgroundMap.currentMap().zoomOut(false);
		CCScheduler.sharedScheduler().unscheduleSelector("zoomMinusDone", this);
	}

	/**
	 * Runs only when no actions are running on hudEnemiesLeft. Otherwise it queues a scale, a call
	 * to updateEnemyCounter and the reverse scale on the ring.
	 */
	public void modifyEnemiesLeft() {
		if (CCActionManager.sharedManager()
				.numberOfRunningActionsInTarget(hudEnemiesLeft) == 0) {
			if (hudEnemyCounterFull != null) {
				CCActionInterval.CCScaleBy c1 = CCActionInterval.CCScaleBy.actionWithDuration(
						CCActionInterval.CCScaleBy.class, 0.2f, 1f);
				hudEnemyCounterFull.runAction(CCActionInterval.CCSequence.actions(
						c1,
						CCActionInstant.CCCallFunc.actionWithTarget(
                                CCActionInstant.CCCallFunc.class,
								this,
								"updateEnemyCounter"), c1.reverse()));
			}
		}
	}

	/**
	 * Expects updatePreperationHUD to have created the touch area and the timer, since both are
	 * used without null checks. Removing the touch area's parent removes the whole menu holding
	 * it. Clearing both fields lets a later preparation phase rebuild them. Then a "Wave n/m"
	 * banner grows from 0.1 to 1.5 over 1.5 seconds while fading in over 0.75 seconds, holds for 1
	 * second, fades out over 0.5 seconds and is removed by disableWaveLabel.
	 */
	public void removePreperationHUD(int currentWave) {
		// Destroy Menu and Label
        preparationTouchArea.parent().removeFromParentAndCleanup(true);
        preparationTouchArea = null;
        preparationTimer.removeFromParentAndCleanup(true);
        preparationTimer = null;

        String message = ResHandler.getString(R.string.T_HUD_WAVE) + " " + currentWave + "/" + Level.sharedInstance().waveCount;

        LabelTTF enterWave = LabelTTF.labelWithString(message,
                CCDirector.sharedDirector().winSize().width,
                Align.CENTER,
                GameConfig.HudConfig.waveInfoFont,
                48,
                new ccColor3B(53, 8, 8));
        enterWave.setAnchorPoint(0.5f, 0.5f);
        enterWave.setColor(225, 18, 18);
        enterWave.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
        enterWave.setScale(0.1f);
        enterWave.setOpacity(0);
        addChild(enterWave);

	    CCSequence seq = CCSequence.actions(
                CCSpawn.actions(
                        CCScaleTo.actionWithDuration(CCScaleTo.class, 1.5f, 1.5f),
                        CCFadeTo.actionWithDuration(CCFadeTo.class, 0.75f, 255)),
                CCDelayTime.actionWithDuration(CCDelayTime.class, 1f),
                CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 0),
                CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "disableWaveLabel"));
        enterWave.runAction(seq);
    }

	/**
	 * The first call builds the touch area and label. Later calls only change the text, and when
	 * the text actually changed and the countdown is not sped up, they pop it to scale 1.2 and
	 * shrink it back to 1.0 over 0.2 seconds.
	 */
	public void updatePreperationHUD(String text) {
		if (preparationTouchArea == null) {
			// Invisible touch area (using CCMenuItemSprite larger than a button)
			CCSprite s = CCSprite.node(CCSprite.class);
			// The invisible touch sprite is 100x100. Its menu is placed at the window's top-right
			// corner, near the timer label 25 points in from the right.
			s.setTextureRect(CGGeometry.CGRectMake(CCDirector.sharedDirector()
					.winSize().width
					- 100, 0, 100, 100));
			s.setOpacity(0);
			preparationTouchArea = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(s, s, this,
					"preparationTimerClicked");
			Menu m = Menu.menuWithItems(preparationTouchArea);
			m.setTouchPriority(-100);
			m.setPosition(CCDirector.sharedDirector().winSize().width,
                    CCDirector.sharedDirector().winSize().height);
			sharedInstance().addChild(m);

			// Add text on top
			preparationTimer = CCLabelAtlas.labelWithString(CCLabelAtlas.class, text,
					"fonts/hud_font.png", 16, 32, '.');
			preparationTimer.setAnchorPoint(0.5f, 0.5f);
			preparationTimer.setPosition(contentSize().width - 25,
					CCDirector.sharedDirector().winSize().height - 22);
			addChild(preparationTimer, 101);
		} else {
			if (preparationTimer.string().equals(text) == false) {
				if (Level.sharedInstance().preparationSpeedUp == false) {
					preparationTimer.setScale(1.2f);
					preparationTimer.runAction(CCActionInterval.CCScaleTo.actionWithDuration(
                            CCActionInterval.CCScaleTo.class, 0.2f, 1.0f));
				}
			}
			preparationTimer.setString(text);
		}

	}

	/**
	 * Hides the start-wave hint first, so tapping the timer also dismisses the hint, then passes
	 * the tap on to Level.
	 */
	public void preparationTimerClicked(Object sender) {
		hideTutorialStartWave();
		Level.sharedInstance().onPreparationTimerClicked(sender);
	}

	/**
	 * Builds the hint only when none exists and no animation is running, so repeated show events
	 * are ignored. The menu starts at scale 0 and grows to 1 over 0.5 seconds.
	 * showTutorialStartWaveDone then clears the running flag so a hide can proceed.
	 */
	public void showTutorialStartWave() {
		if (startWaveHintMenu == null && startWaveHintMenuRunning == false) {
			CCSprite s = CCSprite
					.spriteWithSpriteFrameName("textbox_wavecounter_hint.png");

			startWaveHintTouchArea = CCMenuItem.CCMenuItemSprite
					.itemFromNormalSprite(s, s, this, "showStartWaveClicked");
			startWaveHintTouchArea.setAnchorPoint(1, 1);
			startWaveHintMenu = Menu.menuWithItems(startWaveHintTouchArea);
			startWaveHintMenu.setTouchPriority(-99);
			startWaveHintMenu.setPosition(
					CCDirector.sharedDirector().winSize().width,
					CCDirector.sharedDirector().winSize().height);
			startWaveHintMenu.setScale(0);
			
			String text;
			// Xperia Play devices get their own tip text.
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				text = ResHandler.getString(R.string.T_QUICK_TIP_SKIP_TIME_XPERIA);
			} else {
				text = ResHandler.getString(R.string.T_QUICK_TIP_SKIP_TIME);
			}

			// The text wraps at 82 points and is drawn in black, anchored left, inside the hint
			// box.
			LabelTTF l1 = LabelTTF.labelWithString(text, 82f, Align.CENTER,
					GameConfig.HudConfig.quickTutorialFont, 12);
			l1.setAnchorPoint(0f, 0.5f);
			l1.setColor(0, 0, 0);
			l1.setPosition(22, startWaveHintTouchArea.contentSize().height / 2 - 19);
			startWaveHintTouchArea.addChild(l1, 1);

			sharedInstance().addChild(startWaveHintMenu, 199);

			startWaveHintMenuRunning = true;
			CCSequence seq = CCSequence.actions(
                    CCEaseSineIn.actionWithAction(CCEaseSineIn.class,
                            CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 1f)),
                    CCCallFunc.actionWithTarget(CCCallFunc.class,
                            this, "showTutorialStartWaveDone"));
			startWaveHintMenu.runAction(seq);
		}
	}

	/**
	 * Action callback that unlocks the hint for hide requests once the grow animation ends.
	 */
	public void showTutorialStartWaveDone() {
		startWaveHintMenuRunning = false;
	}

	/**
	 * Marks tutorial 11 as displayed in the profile, then hides the hint.
	 */
	public void showStartWaveClicked() {
		UserProfile.currentProfile().setTutorialDisplayed(11);
		hideTutorialStartWave();
	}

	/**
	 * Ignored when there is no hint or while its grow animation runs, so a hide arriving in that
	 * 0.5 second window does nothing. Otherwise the hint shrinks to 0 over 0.5 seconds and is then
	 * removed.
	 */
	public void hideTutorialStartWave() {
		if (startWaveHintMenu != null && startWaveHintMenuRunning == false) {
			CCSequence seq = CCSequence.actions(
                    CCEaseSineIn.actionWithAction(CCEaseSineIn.class,
                            CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 0f)),
                            CCCallFunc.actionWithTarget(CCCallFunc.class,
                            this, "hideTutorialStartWaveDone"));
			startWaveHintMenu.runAction(seq);
			startWaveHintMenuRunning = true;
		}
	}

	/**
	 * Removes the hint and nulls the field, which lets showTutorialStartWave build a new one
	 * later.
	 */
	public void hideTutorialStartWaveDone() {
		startWaveHintMenuRunning = false;
		if (startWaveHintMenu != null) {
			startWaveHintMenu.removeFromParentAndCleanup(true);
			startWaveHintMenu = null;
		}
	}

	/**
	 * Action callback that receives the wave banner node and removes it along with its actions.
	 */
	public void disableWaveLabel(CCNode node) {
		node.removeFromParentAndCleanup(true);
	}

	/**
	 * Skipped when the level has no enemies. Otherwise it animates the ring from 0 to 100 percent
	 * over 0.25 seconds.
	 */
	public void refillEnemyCounter() {

		if (Level.sharedInstance().enemiesMax() > 0) {
			hudEnemyCounterFull.runAction(CCActionProgressTimer.CCProgressFromTo.actionWithDuration(
                    CCActionProgressTimer.CCProgressFromTo.class,
                    0.25f, 0, 100));
		}
	}

	/**
	 * Animates from the current percentage to alive times 100 divided by max, using integer
	 * division. For example, 7 of 20 alive gives 35, and 1 of 3 gives 33. The enemiesMax guard
	 * keeps the division from running with a zero divisor.
	 */
	public void updateEnemyCounter() {
		if (Level.sharedInstance().enemiesMax() > 0) {
			hudEnemyCounterFull.runAction(CCActionProgressTimer.CCProgressFromTo.actionWithDuration(
                    CCActionProgressTimer.CCProgressFromTo.class,
                    0.25f,
					hudEnemyCounterFull.percentage(),
                    (Level.sharedInstance().enemiesAlive() * 100)/Level.sharedInstance().enemiesMax()));
		}
	}

	/**
	 * Besides writing the coin count, this has every factory refresh its price colours against the
	 * new cash amount.
	 */
	public void updateCashCounter() {
		currentCoins.setString(Integer.toString(Level.sharedInstance().currentCash()));

		// update all available factories to match new gold supply
		for (GameObjectFactory f : Level.sharedInstance().factories) {
			f.updatePriceColors();
		}
	}

	/**
	 * Builds the lowest digits of the score one at a time, most significant digit last. For
	 * example, (1234, 6) gives "001234", (1234567, 6) gives "234567", and digits of 0 gives "".
	 */
	public String scoreWithDigits(int score, int digits) {
		String s = "";
		for (int i = 0; i < digits; i++) {
			s = (score % 10) + s;
			score /= 10;
		}
		return s;
	}

	/**
	 * Writes the lagging displayedScore, not Level's score, as six digits.
	 */
	public void updateScoreCounter() {
		currentScore.setString(scoreWithDigits(displayedScore, 6));
	}

	// Defense bonus animation layer
	public String getDefenseBonusString(int multiplier) {
		int bonus = Level.sharedInstance().getDefenseComboMultiplier();

        String s = ""+multiplier+":"+bonus;

		return s;
	}

	/**
	 * Builds a star badge with a coloured label under the score and scales it in from 0 with a
	 * bounce. In the normal branch, after 0.5 seconds Level's gainDefenseBonus receives the badge
	 * node, whose tag holds bonus times multiplier, for example 50 times 3 gives 150. In the
	 * countdown branch, damaged sprites are shown, CountdownAction works on the label and node,
	 * and gainDefenseBonus is not called. Both branches end by rising 32 points while fading over
	 * 0.5 seconds, then removing the node.
	 */
	public void createDefenseBonus(int multiplier, boolean countdownToZero) {

		final float scale_factor = 1.0f;
		int bonus = Level.sharedInstance().getDefenseComboMultiplier();

		final String s = getDefenseBonusString(multiplier);

		RGBNode n = RGBNode.node(RGBNode.class);

		// Colored number display
		CCActionInterval.CCSequence seq;
		CCSprite s1;
		CCSprite s2;
		// The label sits 44 points right of and 18 points below the node's origin. Both star
		// sprites are centred at 20,0, so the label trails the star.
		CCLabelAtlas l1 = CCLabelAtlas.labelWithString(CCLabelAtlas.class, s,
				"fonts/hud_font.png", 16, 32, '.');
		l1.setPosition(44f * scale_factor, -18f * scale_factor);
		l1.setColor(255, 170, 25);

		l1.setScale(scale_factor);

		if (countdownToZero == false) {
			s1 = CCSprite.spriteWithSpriteFrameName("star_base_1.png");
			s2 = CCSprite.spriteWithFile("fx/star_base_energybar_full.png");
			seq = CCSequence.actions(
                    CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                            CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1f)),
                    CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
                    CCCallFuncN.actionWithTarget(CCCallFuncN.class,
                            Level.sharedInstance(), "gainDefenseBonus"),
                    CCSpawn.actions(
                            CCMoveBy.actionWithDuration(CCMoveBy.class, 0.5f, 0,32f),
                            CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f)),
                    CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "removeDefenseBonus"));
		} else {
			s1 = CCSprite.spriteWithSpriteFrameName("star_base_damaged_1.png");
			s2 = CCSprite.spriteWithSpriteFrameName("star_base_energybar_empty.png");
			seq = CCSequence.actions(
                    CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                            CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1f)),
                    CountdownAction.actionWithDurationCounterAndLabel(CountdownAction.class, 1f, multiplier, l1, n),
                    CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
                    CCSpawn.actions(
                            CCMoveBy.actionWithDuration(CCMoveBy.class, 0.5f, 0, 32f),
                            CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f)),
                    CCCallFuncN.actionWithTarget(CCCallFuncN.class,
                            this, "removeDefenseBonus"));
		}
		s1.setAnchorPoint(0.5f, 0.5f);
		s1.setScale(0.75f * scale_factor);
		s1.setPosition(20f * scale_factor, 0f);
		s2.setAnchorPoint(0.5f, 0.5f);
		s2.setScale(0.75f * scale_factor);
		s2.setPosition(20f * scale_factor, 0f);
		// The z-orders put the label above the star, and the star above the energy bar.
		n.addChild(s1, 2);
		n.addChild(s2, 1);
		n.addChild(l1, 3);
		n.setTag(bonus * multiplier);

		n.setScale(0f);
		// Centres the badge under the score label, then shifts it left by half the label width and
		// 22 points. It sits 60 points below the top of the layer.
		n.setPosition(hudScoreX + currentScore.contentSize().width / 2
				- l1.contentSize().width * scale_factor / 2
				- 44f * scale_factor / 2, contentSize().height - 60f);
		n.runAction(seq);

		addChild(n, 102);
	}

	/**
	 * Action callback that removes the finished defense badge.
	 */
	public void removeDefenseBonus(CCNode o) {
		o.removeFromParentAndCleanup(true);
	}

	/**
	 * The shown amount is Level's wave bonus multiplier times waveMultiplier, and it is stored in
	 * the label's tag. gainWaveBonus receives the label node, so it can read that tag. Timeline:
	 * 0.25 seconds delay, 0.75 seconds bounce in, 1 second hold, the grant, then 1 second (or 2
	 * seconds on the final wave), 1 second of rising 16 points while fading, then removal. That is
	 * 4 seconds in total, or 5 seconds on the final wave.
	 */
	public void createWaveBonus(int waveMultiplier, boolean finalWave) {
		int bonus = Level.sharedInstance().getWaveBonusMultiplier() * waveMultiplier;

		float showDuration;

		if (finalWave) {
			showDuration = 2f;
		} else {
			showDuration = 1f;
		}

		final LabelTTF waveLabel = LabelTTF.labelWithString(
				(finalWave ? ResHandler.getString(R.string.T_HUD_BONUS_FINAL_WAVE) + " " : ResHandler.getString(R.string.T_HUD_BONUS_WAVE) + " ") + bonus,
				CCDirector.sharedDirector().winSize().width,
                Align.CENTER,
				GameConfig.HudConfig.waveBonusFont, 34,
				new ccColor3B(53, 8, 8));
		waveLabel.setAnchorPoint(0.5f, 0.5f);
		waveLabel.setColor(255, 170, 25);
		waveLabel.setPosition(CCDirector.sharedDirector().winSize().width / 2,
				CCDirector.sharedDirector().winSize().height / 2);
		waveLabel.setScale(0f);
        waveLabel.setTag(bonus);

		addChild(waveLabel);

		if (finalWave) {
			LabelTTF winLabel = LabelTTF.labelWithString(
					ResHandler.getString(R.string.T_HUD_WON),
					CCDirector.sharedDirector().winSize().width,
                    Align.CENTER,
					GameConfig.HudConfig.waveBonusFont,
                    34,
					new ccColor3B(53, 8, 8));
			winLabel.setAnchorPoint(0.5f, 0.0f);
			winLabel.setColor(255, 170, 25);
			// As a child anchored bottom-centre at the top of the wave label, the win text stacks
			// above it and shares its scale, fade and rise animations.
			winLabel.setPosition(
					waveLabel.contentSize().width / 2,
					waveLabel.contentSize().height);
			winLabel.setScale(1.5f);

			waveLabel.addChild(winLabel);
		}

		CCActionInterval.CCSequence seq = CCSequence.actions(CCDelayTime.actionWithDuration(
                CCDelayTime.class,
                0.25f),
                CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1f)),
                CCDelayTime.actionWithDuration(CCDelayTime.class, 1.0f),
                CCCallFuncN.actionWithTarget(CCCallFuncN.class,
                Level.sharedInstance(), "gainWaveBonus"),
                CCDelayTime.actionWithDuration(CCDelayTime.class, showDuration),
                CCSpawn.actions(
                        CCMoveBy.actionWithDuration(CCMoveBy.class, 1f, 0, 16f),
                        CCFadeOut.actionWithDuration(CCFadeOut.class, 1f)),
                CCCallFuncN.actionWithTarget(CCCallFuncN.class,
                this, "removeWaveBonus"));
		waveLabel.runAction(seq);
	}

	public void removeWaveBonus(CCNode o) {
		o.removeFromParentAndCleanup(true);
	}

	/**
	 * Shows the lost message centred on screen. It bounces from 0.1 to full size over 0.75
	 * seconds, holds for 3 seconds, rises 16 points while fading over 1 second, and is then
	 * removed.
	 */
	public void createLevelLost() {
		// Level lost label
		LabelTTF l = LabelTTF.labelWithString(
				ResHandler.getString(R.string.T_HUD_LOST),
				CCDirector.sharedDirector().winSize().width,
                Align.CENTER,
				GameConfig.HudConfig.levelLostFont, 34,
				new ccColor3B(53, 8, 8));
		l.setAnchorPoint(0.5f, 0.5f);
		l.setColor(255, 170, 25);
		l.setPosition(CCDirector.sharedDirector().winSize().width / 2,
				CCDirector.sharedDirector().winSize().height / 2);
		l.setScale(0.1f);

		this.addChild(l);

		CCActionInterval.CCSequence seq = CCSequence.actions(
                CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1f)),
                CCDelayTime.actionWithDuration(CCDelayTime.class, 3f),
                CCSpawn.actions(
                        CCMoveBy.actionWithDuration(CCMoveBy.class, 1f, 0, 16f),
                        CCFadeOut.actionWithDuration(CCFadeOut.class, 1f)),
                CCCallFuncN.actionWithTarget(CCCallFuncN.class,
                this, "removeLevelLost"));
		l.runAction(seq);
	}

	public void removeLevelLost(CCNode o) {
		o.removeFromParentAndCleanup(true);
	}

	/**
	 * Rebuilds the "current/total" text from Level, in the same format createHud uses.
	 */
	public void updateWaveCounter() {
		waveDisplay.setString(""+Level.sharedInstance().currentWave+"/"+Level.sharedInstance().waveCount);
	}

	/**
	 * Has the same effect as purgeHudLayer. It only clears the static reference.
	 */
	public void dispose() {
		sharedInstance = null;
	}

	/**
	 * Does nothing when fast forward is already off. Otherwise activate() fires the button's
	 * callback, playClicked. With fast forward on, that always takes the toggle branch and
	 * switches it off. unselected() first resets the button's pressed look.
	 */
	public void disableFastForward() {
		if (Director.isFastForwardEnabled()) {
			hudSpeedControlPlay.unselected();
			hudSpeedControlPlay.activate();
		}
	}

	/**
	 * Pause and resume reach only the layer's direct children. The layer itself is not paused
	 * here, so its scheduled update keeps running. Null entries in the child list are skipped.
	 */
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {

        // pause all HUD children
        case GameEvent.EVENT_PAUSE_GAME:
            for (CCNode c: children()) {
                if (c!=null) {
                    CCScheduler.sharedScheduler().pauseTarget(c);
                    CCActionManager.sharedManager().pauseTarget(c);
                }
            }
            break;
        // resume all HUD children
        case GameEvent.EVENT_RESUME_GAME:
                for (CCNode c: children()) {
                    if (c!=null) {
                        CCScheduler.sharedScheduler().resumeTarget(c);
                        CCActionManager.sharedManager().resumeTarget(c);
                    }
                }
            break;
		case GameEvent.EVENT_SHOW_TUTORIAL_START_WAVE:
			showTutorialStartWave();
			break;
		case GameEvent.EVENT_HIDE_TUTORIAL_START_WAVE:
			hideTutorialStartWave();
			break;
		default:
			break;
		}
	}
}

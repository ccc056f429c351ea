/*
 * Runs one level of a tower-defence match: it builds the map, audio and unit managers, then
 * alternates a timed build phase with an attack phase until the bases fall or the last wave is
 * cleared. initWithMapFile must run first, because it publishes the shared instance and allocates
 * the lists that the map-creation callbacks fill. onGameSceneInitialized then starts the first
 * phase or resumes a saved one. After that, update is called every frame to count down
 * preparation, check the end conditions and tick the unit, shot and coin managers. Annotated
 * fields are saved and loaded through the event handler and Util, and LevelConfigData holds the
 * static per-difficulty tuning that is looked up by level name.
 */
package dy.android.at.flowerdefense.level;

import android.graphics.Paint;
import android.os.Message;
import android.util.Log;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.achievements.AchievementManager;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.crates.CrateReminder;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.crates.GameObjectCrateSpawn;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fdsound.SoundAction;
import dy.android.at.flowerdefense.hud.GameCursor;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.hud.LevelIntro;
import dy.android.at.flowerdefense.hud.Popup;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.objects.GameObjectSpawnpoint;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.SaveableObject;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.scenes.GameScene;
import dy.android.at.flowerdefense.scenes.LevelendScene;
import dy.android.at.flowerdefense.shots.ShotManager;
import dy.android.at.flowerdefense.skills.Skill;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;
import dy.android.at.flowerdefense.units.UnitManagerEnemy;
import dy.android.at.flowerdefense.units.UnitManagerPlayer;
import dy.android.at.flowerdefense.wave.LevelConfig;
import dy.android.at.flowerdefense.wave.Wave;
import dy.android.at.flowerdefense.wave.WaveConfig;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class Level implements GameEventReceiver, SaveableObject
{
	/**
	 * Each ordinal doubles as the difficulty index 0..2 used by every per-difficulty array in this
	 * file, for example DIFFICULTY_WAVE_SUFFIX[2] is "_hard".
	 */
	public static enum difficultyModes {easy, medium, hard};
	public static int DIFFICULTY_MODE_COUNT = 3;
	public static int DIFFICULTY_INDEX_EASY = 0;
	public static int DIFFICULTY_INDEX_MEDIUM = 1;
	public static int DIFFICULTY_INDEX_HARD = 2;
	public static String[] DIFFICULTY_WAVE_SUFFIX = {"_easy", "_medium", "_hard"};
	public static float[] DIFFICULTY_DEFAULTMODIFIERS = {1.0f, 1.2f, 1.4f};
	public static float[] BASE_CHANCE_DEFAULTMODIFIERS = {33.0f, 33.0f, 34.0f};
	public static int[] BASE_HITPOINTS_DEFAULTVALUES = {5, 5, 5};
	public static float[] PREPARATION_TIME_DEFAULTMODIFIERS = {30, 25, 15};
	public static int DEFAULT_DEFENSE_COMBO_MULTIPLIER = 10;
	public static int DEFAULT_WAVE_BONUS_MULTIPLIER = 250;
	public static float START_SHOW_SKIP_WAVE_TIMER = 10;
	/**
	 * Set in initWithMapFile to true whenever the profile returns a save file name other than the
	 * literal string "null".
	 */
	public static boolean loadSaveGame = false;
	public static String saveGameName = "null";
	/**
	 * When true while loading a game past wave 1, onGameSceneInitialized shows the wave bonus for
	 * the previous wave; it is then cleared so the bonus is shown only once.
	 */
	public static boolean forceLoadAuto = false;
	private static Level sharedInstance;
	/**
	 * Taken from the shared GameObject id counter, so the level is keyed in the same id space as
	 * saved game objects; handleEvent looks up its own saved dictionary by this id.
	 */
	public int id;
	@Annotation.Save
	public float preparationTime;
	@Annotation.Save
	public int currentWave;
	@Annotation.Save
	private int currentCash_;
	@Annotation.Save
	private int maxEnemiesAlive;
	@Annotation.Save
	private float outstandingCash_;
	@Annotation.Save
	private int currentScore_;
	@Annotation.Save
	private int defenseComboCounter_;
	@Annotation.Save
	private int enemiesAlive;
	/**
	 * Not saved; onBaseCreated increments it and onBaseDestroyed decrements it, and a value of 0
	 * or less loses the level.
	 */
	public int basesLeft;
	@Annotation.Save
	public int waveCount;
	@Annotation.Save
	public int difficultyMode = DIFFICULTY_INDEX_EASY;
	
	public GameObjectBase[] bases;
	public ArrayList<GameObjectFactory> factories;
	private ArrayList<GameObjectSpawnpoint> spawnPoints;
	private ArrayList<GameObjectCrateSpawn> crateSpawnPoints;
	/**
	 * Three crate slots whose contents are saved as object ids and re-linked in syncStatus.
	 */
	public GameObjectCrate[] crateSlots;
	public GameCursor cursor;
	@Annotation.Save
	private boolean levelEndReached;
	
	@Annotation.Save
	private float levelEndCountdown;

	/**
	 * Counts spawn points that are active now, raised by onSpawnpointActivate and lowered by
	 * onSpawnpointClosed; 0 or less, with no enemy units left, ends the wave.
	 */
	private int spawnPointsAlive;
	private LevelConfigData levelConfiguration;
	public AudioPlayer atmoLoop;
	/**
	 * Four music players, indexed by currentWave % 4 when an attack phase starts.
	 */
	public AudioPlayer[] battleLoop;
	public AudioPlayer waveBegin;
	public AudioPlayer waveEnd;
	public boolean preparationSpeedUp;
	public boolean pausePreparationTime;
	@Annotation.Save
	public float bonusCoinChance;
	@Annotation.Save
	public float preparationTimeBonus;
	public Faction playerFraction;
	public Faction enemyFraction;
	
	private UserProfile.LevelData levelData;
	/**
	 * Seconds without a qualifying player action during preparation; drives the skip-wave tutorial
	 * prompt in update.
	 */
	private float lastPerformedAction;
	@Annotation.Save
	private boolean restartPopupDisplayed;
	
	static public Level sharedInstance()
	{
		return sharedInstance;
	}
	
	/**
	 * Allocates an instance of the given scenario subclass through NSObject.alloc and initialises
	 * it; the new level becomes reachable through sharedInstance only, since nothing is returned.
	 */
	static public final void create(String levelName, difficultyModes difficulty, Class<? extends Level> scenario)
	{
		Level o = (Level) NSObject.alloc (scenario);
		o.initWithMapFile(levelName, difficulty);
	}
	
	/**
	 * Sets up the level, its managers, audio and map in dependency order. sharedInstance is
	 * assigned first because the save file lookup and the levelData lookup below read it through
	 * sharedInstance(). The spawn point, base, factory and crate lists are allocated before the
	 * map is built, and starting cash is added only for a new game, because a loaded game restores
	 * currentCash_ from its save data.
	 */
	public void initWithMapFile(String levelName, difficultyModes difficultyMode)
	{
		sharedInstance = this;
		
		this.difficultyMode = difficultyMode.ordinal();
		this.id = ++GameObject.gameObjectIdCounter;
		this.crateSlots = new GameObjectCrate[3];

		// Subscribes this level to the event codes that handleEvent switches on; a code not listed
		// here never reaches it.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
				GameEvent.EVENT_SAVE_GAME,
				GameEvent.EVENT_POST_LOAD_SAVEGAME,
				GameEvent.EVENT_PAUSE_PREPARATION_TIME,
				GameEvent.EVENT_RESUME_PREPERATION_TIME, 
				GameEvent.EVENT_UNIT_MOVED,
				GameEvent.EVENT_BUY_UNIT_FACTORY,
				GameEvent.EVENT_BUY_UNIT_TENT);
		
		// Throws a NullPointerException further down, for example in tileMap(), if levelName has
		// no entry in LevelConfig.levelTable.
		levelConfiguration = LevelConfig.levelTable.get(levelName);
		restartPopupDisplayed = false;
		spawnPoints = new ArrayList<GameObjectSpawnpoint>(2);
		bases = new GameObjectBase[3];
		factories = new ArrayList<GameObjectFactory>(3);
		crateSpawnPoints = new ArrayList<GameObjectCrateSpawn>(5);
		playerFraction = Faction.getFaction(UserProfile.currentProfile().playerFactionClass());
		enemyFraction = Faction.getFaction(UserProfile.currentProfile().enemyFactionClass());
		
		saveGameName = UserProfile.currentProfile().getSaveGameFile(levelName, sharedInstance().playerFraction, this.difficultyMode);
		Log.e("cc", "SaveGame File: "+saveGameName);
		loadSaveGame = !"null".equals(saveGameName);
		
		UnitManagerCollection.sharedInstance().registerWithTouchDispatcher();
		UnitManagerPlayer playerManager = new UnitManagerPlayer(0);
		UnitManagerCollection.sharedInstance().addManager(playerManager);
		UnitManagerCollection.sharedInstance().addManager(new UnitManagerEnemy(1));
		
		if(!loadSaveGame) {
			addCurrentCash(getStartingCash());
		}

		ShotManager.sharedInstance().init();
		CoinManager.sharedInstance().init();

		BackgroundMap.createWithTMXFile(this, levelConfiguration.tileMap(), loadSaveGame);
		
		atmoLoop = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Music, R.raw.atmo_loop);
		atmoLoop.setIsBackgroundMusic(true);
		atmoLoop.setIsLooping(true);
		int specialLoop = UserProfile.currentProfile().getSpecialLoop(levelName);
		int battleLoops[] = {
				R.raw.battle_loop,
				R.raw.battle_loop,
				R.raw.battle_loop};
		// Slot 1 always holds the level's special loop, and the loop below fills slots 0, 2 and 3.
		// A free slot always exists because at most three of the four are used before each
		// placement. For example, a draw of 1 is taken, so it moves to 2; a draw of 3 that is
		// taken wraps through 4 % 4 to slot 0.
		boolean used[] = new boolean[4];
		battleLoop = new AudioPlayer[4];
		battleLoop[1] = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Music, specialLoop);
		battleLoop[1].setIsBackgroundMusic(true);
		battleLoop[1].setIsLooping(true);
		used[1] = true;

		// place the remaining loops into random free slots
		for(int i=0 ;i<3;i++) {
			int sample = CGGeometry.rand.nextInt(4);
			
			while(used[sample%4]) sample++;
			sample = sample % 4;
			battleLoop[sample] = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Music, battleLoops[i]);
			battleLoop[sample].setIsBackgroundMusic(true);
			battleLoop[sample].setIsLooping(true);
			used[sample] = true;
		}
		waveBegin = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.wave_begins);
		waveEnd = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.wave_ends);
		
		// Skills run after all level state exists, so they can adjust fields on this level such as
		// the preparation bonus or the coin chance.
		for(Skill skill : UserProfile.currentProfile().skills()) {
			skill.upgradeLevelEffect(this);
		}
		
		levelData = UserProfile.currentProfile().getLevelData(levelName, sharedInstance().playerFraction);
	}
	
	/**
	 * Creates a unit through its public no-argument constructor by reflection; it returns null,
	 * and only prints the stack trace, if the class can't be instantiated or accessed.
	 */
	public GameObjectUnit createByUnitType(Class<? extends GameObjectUnit> unitClass)
	{
		GameObjectUnit unit = null;
		try {
			unit = unitClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return unit;
	}
	
	public int getDifficultyIndex()
	{
		return difficultyMode;
	}
	
	public String getDifficultySuffix()
	{
		return DIFFICULTY_WAVE_SUFFIX[difficultyMode];
	}

	public String getPlayerFactionSuffix() {
		return playerFraction.SUFFIX;
	}

	public float getDefaultModifier()
	{
		return DIFFICULTY_DEFAULTMODIFIERS[difficultyMode];
	}


	public String name()
	{
		return levelConfiguration.name();
	}

	/**
	 * Attaches the HUD and then starts or resumes play. For a new game it computes waveCount,
	 * shows the intro popup or an ad, clears the achievement triggers and enters the first build
	 * phase. For a loaded game it shows a short loading label and resumes in whichever phase the
	 * saved preparationTime implies, without incrementing currentWave.
	 */
	public void onGameSceneInitialized(GameScene gameScene)
	{
		gameScene.addChild(HudLayer.sharedInstance());
		HudLayer.sharedInstance().createHud();
		
		if(!loadSaveGame) {
			currentWave = 0;
			
			int n = spawnPoints.size();
			for(int i = 0;i < n; i++)
			{
				waveCount = Math.max(spawnPoints.get(i).waveCount(), waveCount);
			}
			
			// An intro popup is shown only when the config holds graphics for this difficulty and
			// faction; otherwise the ad is shown at once instead of after the intro.
			if((sharedInstance().getIntroPopupGfx() != null)) {
				LevelIntro intro = LevelIntro.introWithTextAndImage(
						sharedInstance().getIntroPopupText(), 
						sharedInstance().getIntroPopupGfx());
				intro.setPosition(0, 0);
				intro.setAnchorPoint(0, 0);
				gameScene.addChild(intro);
			}else {
				MainActivity.instance.showAd();
			}
			resetAchievementBitTrigger();
		} else {
			LabelTTF cSave = LabelTTF.labelWithString(
					ResHandler.getString(R.string.T_GAME_LOADING), 
					gameScene.contentSize().width / 2, 
					Paint.Align.CENTER, 
					GameConfig.HudConfig.genericFont, 
					24, 
					new CCTypes.ccColor3B(0, 0, 0));
			cSave.setAnchorPoint(0.5f, 0f);
			cSave.setPosition(gameScene.contentSize().width / 2, 2);
			gameScene.addChild(cSave, Integer.MAX_VALUE);
			// The label stays for 2 seconds, fades over 0.5 seconds and then calls
			// removeLoadingMessage by name, which also shows the ad.
			cSave.runAction(CCActionInterval.CCSequence.actions(
										CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 
												2),
										CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 
												0.5f),
										CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, 
												"removeLoadingMessage")));
			if(currentWave > 1 && forceLoadAuto) {
				HudLayer.sharedInstance().createWaveBonus(currentWave - 1, false);
			}
		}
		forceLoadAuto = false;
		HudLayer.sharedInstance().updateWaveCounter();

		cursor = GameCursor.create();
		
		if(!loadSaveGame) {
			BackgroundMap.currentMap().focusOn(levelConfiguration.cameraFocusX(), levelConfiguration.cameraFocusY());
			
			// Advances currentWave from 0 to 1 and starts the preparation countdown.
			onEnterBuildPhase();
		} else if(preparationTime > 0) {
			updatePreparationTimer();
			int n = spawnPoints.size();
			for(int i = 0;i < n; i++)
			{
				spawnPoints.get(i).setupWave(currentWave);
			}
			Sound.startSound(atmoLoop);
		} else {
			Sound.startSound(battleLoop[currentWave % battleLoop.length]);
		}
	}
	
	public void removeLoadingMessage(CCNode node)
	{
		node.removeFromParentAndCleanup(true);
		MainActivity.instance.showAd();
	}
	
	/**
	 * Stores the base at its map-given index, 0..2. basesLeft counts every call, so when an index
	 * repeats the later base replaces the earlier one in the array.
	 */
	public void onBaseCreated(GameObjectBase base, int index)
	{
		basesLeft++;
		if(GameConfig.DebugConfig.DEBUG_MAP_PARSER && bases[index] != null) {
			Log.e("MapParser", "Base ID is not unique: "+base.name);
		}
		bases[index] = base;
	}
	
	/**
	 * addCoins lets the caller decide whether destroying the base pays out its coins.
	 */
	public void onBaseDestroyed(GameObjectBase base, boolean addCoins)
	{
		basesLeft--;
		if(addCoins) {
			base.addCoins();
		}
	}
	
	/**
	 * Closes the selection on every registered factory.
	 */
	public void onFactoryRequestRemoveSelection()
	{
		for(GameObjectFactory factory : factories) {
			factory.closeFactorySelection();
		}
	}

	public void onFactoryCreated(GameObjectFactory factory)
	{
		factories.add(factory);
	}
	
	public void onFactoryDestroyed(GameObjectFactory factory)
	{
		factory.removeSelection();
		factories.remove(factory);
	}

	public void onSpawnpointCreated(GameObjectSpawnpoint spawnpoint)
	{
		spawnPoints.add(spawnpoint);
	}
	
	public void onCrateSpanpointCreated(GameObjectCrateSpawn spawnpoint)
	{
		crateSpawnPoints.add(spawnpoint);
	}
	
	public void onSpawnpointActivate(GameObjectSpawnpoint spawnpoint)
	{
		spawnPointsAlive++;
		Log.i("cc","OnSpawnPointActivated: "+spawnPointsAlive);
	}

	public void onSpawnpointClosed(GameObjectSpawnpoint spawnpoint)
	{
		spawnPointsAlive--;
		Log.i("cc","OnSpawnPointClosed: "+spawnPointsAlive);
	}
	
	/**
	 * Called once per prepared wave. enemiesAlive accumulates across spawn points and
	 * maxEnemiesAlive follows the running total, so with two spawn points of 8 and 12 enemies both
	 * end at 20, which the HUD counter is refilled from.
	 */
	public void onWavePrepared(Wave wave)
	{
		enemiesAlive += wave.enemyCount();
		maxEnemiesAlive = enemiesAlive;
		HudLayer.sharedInstance().refillEnemyCounter();
		Log.i("cc","onWavePrepared"+wave.enemyCount());
	}

	/**
	 * Pays out cash, score and combo progress for a kill. Cash is interpolated from averageCash
	 * down to minAverageCash as player units go from 8 to 16. With 12 units, an average of 10 and
	 * a minimum of 2, the result is (4*10 + 4*2)/8 = 6, before the per-type drop multiplier. The
	 * cash goes to outstandingCash_, not to spendable cash, and is dropped as coins elsewhere.
	 */
	public void onEnemyKilled(GameObjectUnit enemy)
	{
		enemiesAlive--;
		
		// the more player units are alive, the less cash an enemy drops
		int unitSize = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.size();
		float cashFromEnemy = enemy.averageCash;
		if(unitSize >= 16) {
			cashFromEnemy = enemy.minAverageCash;
		} else if(unitSize > 8) {
			cashFromEnemy = ((16 - unitSize)
					* enemy.averageCash 
					+ (unitSize-8) 
					* enemy.minAverageCash)
					/ 8.0f;
		}
		cashFromEnemy *= GameConfig.GeneralConfig.COIN_DROP_TYPE_MULTIPLIER[enemy.unitTypeModifier];
		addOutstandingCash(cashFromEnemy);
		addScore(enemy.score);
		addDefenseComboCounter(1);

		// Shows a combo bonus at every fifth kill in the current streak: 5, 10, 15 and so on.
		if (defenseComboCounter() % 5 == 0) { 
			HudLayer.sharedInstance().createDefenseBonus(defenseComboCounter(), false);
		}

		HudLayer.sharedInstance().modifyEnemiesLeft();
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_ENEMY_KILLED, enemy);
	}

	/**
	 * A leak ends the combo. A streak of 5 or more is still shown with the flag set to true before
	 * the counter resets, and achievement trigger 3 is set for this level and difficulty.
	 */
	public void onEnemyReachedBase(GameObjectUnit enemy)
	{
		enemiesAlive--;

		if(defenseComboCounter() > 4) {
			HudLayer.sharedInstance().createDefenseBonus(defenseComboCounter(), true);
		}

		setAchievementBitTrigger(3);
		resetDefenseComboCounter();
		HudLayer.sharedInstance().modifyEnemiesLeft();
	}
	
	/**
	 * Truncates the remaining seconds and pads them to two digits, so 7.9 is shown as "07" and
	 * 23.4 as "23".
	 */
	public void updatePreparationTimer()
	{
		int timer = (int)preparationTime;
		
		String text;
		if(timer < 10) {
			text = "0"+String.valueOf(timer);
		} else {
			text = String.valueOf(timer);
		}
		HudLayer.sharedInstance().updatePreperationHUD(text);
	}
	
	/**
	 * Per-frame tick. The preparation countdown and the level-end check never run in the same
	 * call: the end conditions are checked only once preparation has run out. It always returns
	 * false.
	 */
	public boolean update(float dt)
	{
		if(preparationTime > 0) {
			if(!pausePreparationTime) {
				if(preparationSpeedUp) {
					// The skip button speeds preparation up 15 times, so 30 seconds of preparation
					// pass in 2 seconds of real time.
					preparationTime -= dt * 15;
				} else {
					preparationTime -= dt;
				}
				updatePreparationTimer();

				if(preparationTime <= 0) {
					HudLayer.sharedInstance().hideTutorialStartWave();
					onEnterAttackPhase();
				}
				
				checkRetreat();
				
				// While tutorial 11 is still available, dragging a unit resets the idle timer.
				// After START_SHOW_SKIP_WAVE_TIMER (10) idle seconds, message 80 is queued on
				// every frame until something resets the timer.
				if(UserProfile.currentProfile().tutorialAvailable(11)) {
					if(UnitManagerCollection.sharedInstance().hasUnitDragged) {
						lastPerformedAction = 0;
						GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_HIDE_TUTORIAL_START_WAVE);
					}
					lastPerformedAction += dt;
					if(lastPerformedAction > START_SHOW_SKIP_WAVE_TIMER) {
						GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_SHOW_TUTORIAL_START_WAVE);
					}
				}

			}
		} else if(!levelEndReached) {
			if(checkLevelEndConditions()) {
				levelEndReached = true;
			}
		}

		if(levelEndReached) {
			levelEndCountdown -= dt;
			// The end scene waits until the countdown has run out and also until the achievement
			// queue is empty, so pending achievement notices are not cut off.
			if(levelEndCountdown <= 0f && AchievementManager.sharedInstance().queueEmpty()) {
				finishLevelEnd();
				levelEndCountdown = Float.MAX_VALUE;
			}
		}
		
		// The managers keep updating during preparation, paused preparation and the level-end
		// countdown.
		UnitManagerCollection.sharedInstance().update(dt);
		ShotManager.sharedInstance().update(dt);
		CoinManager.sharedInstance().update(dt);
		
		GameObjectUnit.updateMovementSounds();

		return false;
	}
	
	/**
	 * Starts the next wave's build phase. The preparation time is the longest time requested by
	 * any spawn point plus the skill bonus, for example max(20, 25) + 5 = 30 seconds. Crates for
	 * the wave are spawned, and the music switches back to atmoLoop, fading straight in on wave 1
	 * and otherwise playing the wave-end sting first.
	 */
	public void onEnterBuildPhase() 
	{
		currentWave++;
		HudLayer.sharedInstance().updateWaveCounter();
		HudLayer.sharedInstance().disableFastForward();
		preparationSpeedUp = false;
		// Reset so the max below uses only this wave's spawn point values and not the previous
		// wave's leftover time.
		preparationTime = 0;
		
		int n = spawnPoints.size();
		for(int i = 0;i < n; i++)
		{
			spawnPoints.get(i).setupWave(currentWave);
			preparationTime = Math.max(preparationTime, spawnPoints.get(i).preparationTime());
		}

		preparationTime += preparationTimeBonus;
		spawnCrates();

		if(currentWave == 1) {
			atmoLoop.runAction(SoundAction.CCSoundFade.actionWithDuration(
					SoundAction.CCSoundFade.class, 1.5f, 1f));
			Sound.startSound(this.atmoLoop);
		} else {
			if(Sound.currentBackgroundMusic != null) {
				Sound.currentBackgroundMusic.runAction(SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 
						1.5f, 0));
				Sound.currentBackgroundMusic = null;
			}
			
			SoundAction.CCSequenceEx seq = SoundAction.CCSequenceEx.actions(
					SoundAction.CCSoundPlay.action(SoundAction.CCSoundPlay.class),
					SoundAction.CCSoundStartWithFade.actionWithPlayer(SoundAction.CCSoundStartWithFade.class, 
							atmoLoop, 
							1.5f, 
							1f));
			
			waveEnd.runAction(seq);
		}

		updatePreparationTimer();
	}
	
	/**
	 * Fades out the current music, plays the wave-begin sting and then the battle loop for
	 * currentWave % 4. Waves 1, 5, 9 and so on land on slot 1, which holds the level's special
	 * loop.
	 */
	public void onEnterAttackPhase()
	{
		HudLayer.sharedInstance().removePreperationHUD(currentWave);
		if(Sound.currentBackgroundMusic != null) {
			Sound.currentBackgroundMusic.runAction(SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 
					1.5f, 0));
			Sound.currentBackgroundMusic = null;
		}
		
		SoundAction.CCSequenceEx audioSeq = SoundAction.CCSequenceEx.actions(
				SoundAction.CCSoundPlay.action(SoundAction.CCSoundPlay.class),
				SoundAction.CCSoundStartWithFade.actionWithPlayer(SoundAction.CCSoundStartWithFade.class, 
						battleLoop[currentWave % battleLoop.length], 
						1.5f, 
						1f));
				
		waveBegin.runAction(audioSeq);
		
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_WAVE_STARTED);
	}
	
	/**
	 * Also marks tutorial 11 as displayed, which stops the idle prompt check in update.
	 */
	public void onPreparationTimerClicked(Object sender)
	{
		preparationSpeedUp = true;
		UserProfile.currentProfile().setTutorialDisplayed(11);
		UserProfile.currentProfile().countUserEvent(9);
	}
	
	public int enemiesAlive()
	{
		return enemiesAlive;
	}
	
	public int enemiesMax()
	{
		return maxEnemiesAlive;
	}
	
	/**
	 * Converts the 0-based base index to the 1-based base number that LevelConfigData expects, so
	 * index 0 reads baseHP[0].
	 */
	public float getBaseHitpoints(int baseIndex)
	{
		return levelConfiguration.getBaseHP(baseIndex + 1, getDifficultyIndex());
	}
	
	public int getStartingCash()
	{
		return levelConfiguration.getStartingCash(getDifficultyIndex());
	}
	
	public WaveConfig.UnitTypes[] getLockedUnitTypes()
	{
		return levelConfiguration.getLockedUnitTypes(getDifficultyIndex());
	}
	
	public int getDefenseComboMultiplier()
	{
		return levelConfiguration.getDefenseComboMultiplier();
	}
	
	public int getWaveBonusMultiplier() 
	{
		return levelConfiguration.getWaveBonusMultiplier();
	}
	
	public int getMinThreatUnits()
	{
		return levelConfiguration.getMinThreatUnits(getDifficultyIndex());
	}
	
	public int getAverageThreatUnits()
	{
		return levelConfiguration.getAverageThreatUnits(getDifficultyIndex());
	}
	
	public int getMaxThreatUnits()
	{
		return levelConfiguration.getMaxThreatUnits(getDifficultyIndex());
	}
	
	public float getMinThreatValue()
	{
		return levelConfiguration.getMinThreatValue(getDifficultyIndex());
	}

	public float getAverageThreatValue()
	{
		return levelConfiguration.getAverageThreatValue(getDifficultyIndex());
	}
	
	public float getMaxThreatValue()
	{
		return levelConfiguration.getMaxThreatValue(getDifficultyIndex());
	}
	
	public String getIntroPopupGfx() 
	{
		return levelConfiguration.getIntroPopupGfx(getDifficultyIndex(), UserProfile.currentProfile().playerFactionClass());
	}
	
	public String getIntroPopupText()
	{
		return levelConfiguration.getIntroPopupText(getDifficultyIndex(), UserProfile.currentProfile().playerFactionClass());
	}
	
	/**
	 * Places the crates configured for this wave on random free crate spawn points. The table is
	 * keyed by currentWave - 1, so wave 1 reads the entry stored under 0. Each chosen point is
	 * removed from the candidates, so no two crates share a point, and crate types not yet
	 * unlocked in the profile are skipped. Placement stops when the free points run out.
	 */
	private void spawnCrates()
	{
		Class<? extends GameObjectCrate>[] dropCrates = levelConfiguration.getAvailableCrates(currentWave - 1);
		if(dropCrates != null && dropCrates.length > 0) {
			ArrayList<GameObjectCrateSpawn> crateSpawns = new ArrayList<GameObjectCrateSpawn>();
			int n = crateSpawnPoints.size();
			for(int i=0;i<n;i++) {
				if(!crateSpawnPoints.get(i).isOccupied()) {
					crateSpawns.add(crateSpawnPoints.get(i));
				}
			}
			if(crateSpawns.size() > 0) {
				ArrayList<Class<? extends GameObjectCrate>> availableDroppableCrates = UserProfile.currentProfile().getUnlockedCrateTypes();
				if(availableDroppableCrates.size() > 0) {
					for(int i=0;i<dropCrates.length;i++) {
						if(availableDroppableCrates.contains(dropCrates[i])) {
							int index = CGGeometry.rand.nextInt(crateSpawns.size());
							GameObjectCrateSpawn spawnPoint = crateSpawns.get(index);
							spawnPoint.spawnCrate(dropCrates[i], false);
							crateSpawns.remove(index);
							
							if(crateSpawns.size() == 0) {
								break;
							}
						}
					}
				} else {
					if(UserProfile.currentProfile().globalStarCount() > 0
							&& currentWave == 1
							&& UserProfile.currentProfile().tutorialAvailable(12)) {
						int index = CGGeometry.rand.nextInt(crateSpawns.size());
						GameObjectCrateSpawn spawnPoint = crateSpawns.get(index);
						spawnPoint.spawnCrate(CrateReminder.class, false);
					}
				}
			}
		}
	}
	
	/**
	 * Decides whether the level is lost, the current wave is cleared, or play goes on. A cleared
	 * wave that is not the last one starts the next build phase and an autosave, then returns
	 * false. Win and loss both return true and arm the 6-second levelEndCountdown that update
	 * waits on.
	 */
	public boolean checkLevelEndConditions()
	{
		//Base destroyed -> level lost
		if(basesLeft <= 0) {
			if(Sound.currentBackgroundMusic != null) {
				Sound.currentBackgroundMusic.runAction(SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 
						1.5f, 0));
				Sound.currentBackgroundMusic = null;
			}
			Sound.startSound(Sound.jingleLost);
			levelEndCountdown = 6f;
			
			HudLayer.sharedInstance().disableFastForward();
			HudLayer.sharedInstance().createLevelLost();
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_LEVEL_LOST, this);
			
			return true;
		}

		//No spawnpoints active -> maybe it's finished?
		if(spawnPointsAlive <= 0) {
			//Any enemy unit managers do have units assigned?
			boolean flag = false;
			ArrayList<UnitManager> managers = UnitManagerCollection.sharedInstance().unitManager;
			int n = managers.size();
			for(int i = 0;i < n; i++)
			{
				UnitManager um = managers.get(i);
				// Owner 1 is the enemy manager created in initWithMapFile.
				if(um.owner == 1) {
					if(um.units.size() > 0) {
						flag = true;
						break;
					}
				}
			}
			
			if(!flag) {
				// The second argument is true only for the final wave.
				HudLayer.sharedInstance().createWaveBonus(currentWave, currentWave >= waveCount);
				
				if(currentWave < waveCount) {
					onEnterBuildPhase();
					
					GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_SURVIVE_WAVE, this);
					// The save icon scales up over 0.15 seconds, triggers quickSaveGame, scales
					// back down and removes itself, so the save happens while the icon is fully
					// visible.
					CCSprite sprite = CCSprite.spriteWithSpriteFrameName("hud_save_icon.png");
					sprite.setPosition(CCDirector.sharedDirector().winSize().width, 0);
					sprite.setAnchorPoint(1, 0);
					sprite.setScale(0);
					sprite.setTag(HudLayer.TAG_SAVE_GAME_SYMBOL);
					HudLayer.sharedInstance().addChild(sprite, 1);
					sprite.runAction(CCActionInterval.CCSequence.actions(
											CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 
													0.15f, 
													1.0f),
											CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, 
													"quickSaveGame"),
											CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 
													0.15f, 
													0.0f),
											CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, 
													"removeDiskIcon")));
				} else {
					if(Sound.currentBackgroundMusic != null) {
						Sound.currentBackgroundMusic.runAction(SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 
								1.5f, 0));
						Sound.currentBackgroundMusic = null;
					}
					Sound.startSound(waveEnd);
					levelEndCountdown = 6f;
					
					HudLayer.sharedInstance().disableFastForward();
					GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_LEVEL_WON, this);

					return true;
				}
			}
		}

		checkRetreat();
		
		return false;
	}
	
	/**
	 * Writes an autosave whose file name joins the profile identifier, level name, faction suffix
	 * and difficulty index with "_auto.plist", then saves the profile to disk.
	 */
	public void quickSaveGame()
	{
		UserProfile.currentProfile().saveGame(
				UserProfile.currentProfile().profileIdentifier() 
				+ sharedInstance().name() 
				+ sharedInstance().playerFraction.SUFFIX
				+ sharedInstance().difficultyMode
				+ "_auto.plist");
		UserProfile.currentProfile().saveToDisk();
	}
	
	/**
	 * Looked up by tag because the icon is created inside an action sequence and no reference to
	 * it is kept.
	 */
	public void removeDiskIcon()
	{
		CCNode s = HudLayer.sharedInstance().getChildByTag(HudLayer.TAG_SAVE_GAME_SYMBOL);
		if(s != null) {
			s.removeFromParentAndCleanup(true);
		}
	}
	
	/**
	 * The three trigger methods act on the profile's level data for this level, faction and
	 * current difficulty only.
	 */
	public void setAchievementBitTrigger(int trigger)
	{
		UserProfile.LevelData data = UserProfile.currentProfile().getLevelData(name(), playerFraction);
		int difficulty = getDifficultyIndex();
		data.setAchievementBitTrigger(trigger, difficulty, true);
	}
	
	public boolean getAchievementBitTrigger(int trigger)
	{
		UserProfile.LevelData data = UserProfile.currentProfile().getLevelData(name(), playerFraction);
		int difficulty = getDifficultyIndex();
		return data.getAchievementBitTrigger(trigger, difficulty);
	}
	
	public void resetAchievementBitTrigger()
	{
		UserProfile.LevelData data = UserProfile.currentProfile().getLevelData(name(), playerFraction);
		int difficulty = getDifficultyIndex();
		data.resetAchievementBitTrigger(difficulty);
	}
	
	/**
	 * Skipped when a restart has been requested, so the end scene doesn't replace a scene that is
	 * restarting; basesLeft tells the end scene whether the level was won.
	 */
	public void finishLevelEnd()
	{
		if(!GameScene.isRestartRequested()) {
			MainActivity.instance.hideAd();
			CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(
					CCTransition.CCTransitionFade.class, 1.5f,
					LevelendScene.createWithStatus(basesLeft)));
		}
	}
	
	/**
	 * The condition groups as units == 0 && (no factories || (cash <= 1 && exactly one base
	 * left)). Once shown, the popup is not offered again in this level.
	 */
	public void checkRetreat()
	{
		if(!restartPopupDisplayed) {
			UnitManager playerManager = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
			// no units left and no way to get new ones -> offer a restart
			if(playerManager.units.size() == 0 && (factories.size() == 0 || currentCash_ <= 1 && basesLeft == 1)) {
				Popup.displayPopup(R.string.T_POPUP_RETRY, this, "onRetryAccept", "onRetryCancel");
				restartPopupDisplayed = true;
			}
		}
	}
	
	/**
	 * Tears down the popup held as the director's notification node before requesting the restart.
	 */
	public void onRetryAccept()
	{
		CCNode popup = CCDirector.sharedDirector().notificationNode();
		if(popup != null) {
			popup.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
		
		GameScene.requestRestart();
	}
	
	public void onRetryCancel()
	{
		CCNode popup = CCDirector.sharedDirector().notificationNode();
		if(popup != null) {
			popup.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
	}
	
	/**
	 * The event codes handled here are the ones registered in initWithMapFile. The save request
	 * (20) appends this level's dictionary to the caller's list. The restore step (21) receives an
	 * array of two maps, saved objects by id and saved dictionaries by id, and this level picks
	 * its own dictionary by id.
	 */
	@Override
	public void handleEvent(Message event) 
	{
		switch(event.what) {
		case GameEvent.EVENT_PAUSE_PREPARATION_TIME:
			pausePreparationTime = true;
			break;
			
		case GameEvent.EVENT_RESUME_PREPERATION_TIME:
			pausePreparationTime = false;
			break;
			
		case GameEvent.EVENT_BUY_UNIT_TENT:
		case GameEvent.EVENT_BUY_UNIT_FACTORY:
		case GameEvent.EVENT_UNIT_MOVED:
			lastPerformedAction = 0f;
			HudLayer.sharedInstance().hideTutorialStartWave();
			break;
			
		case GameEvent.EVENT_SAVE_GAME:
			@SuppressWarnings("unchecked")
			ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) event.obj;
			objects.add(this.save());
			break;
			
		case GameEvent.EVENT_POST_LOAD_SAVEGAME:
			Object[] data = (Object[]) event.obj;
			@SuppressWarnings("unchecked")
			HashMap<Integer, GameObject> savedObjects = (HashMap<Integer, GameObject>)data[0];
			@SuppressWarnings("unchecked")
			HashMap<Integer, NSDictionary> dicts = (HashMap<Integer, NSDictionary>)data[1];
			syncStatus(savedObjects, dicts.get(id));
			break;
		}
	}

	@Override
	public void load(NSDictionary data)
	{
		Util.loadClassData(this, data);
	}
		
	@Override
	public NSDictionary save()
	{
		NSDictionary objectData = new NSDictionary();
		objectData.setObject("class", Level.class.getName());
		objectData.setObject("id", id);
		Util.saveClassData(this, objectData);
		for(int i=0;i<crateSlots.length;i++) {
			if(crateSlots[i] != null) {
				objectData.setObject("crateSlots"+i, crateSlots[i].id);
			}
		}
		
		return objectData;
	}

	/**
	 * Re-links the crate slots from saved ids to live objects. A save taken during preparation has
	 * its enemy and spawn point counters zeroed, so that setting the wave up again rebuilds them
	 * from scratch through onWavePrepared and onSpawnpointActivate instead of adding to the saved
	 * totals.
	 */
	protected void syncStatus(HashMap<Integer, GameObject> objects, NSDictionary objectData) 
	{
		for(int i=0;i<crateSlots.length;i++) {
			crateSlots[i] = (GameObjectCrate)objects.get(objectData.objectForKey("crateSlots"+i));
		}

		if (preparationTime > 0) {
			Log.i("cc", "Revert enemy counter");
			enemiesAlive = 0;
			maxEnemiesAlive = 0;
			spawnPointsAlive = 0;
		}
	}
	
	public void addCurrentCash(int cash)
	{
		currentCash_ += cash;
	}
	
	public void addOutstandingCash(float cash)
	{
		outstandingCash_ += cash;
	}
	
	public void addScore(int score)
	{
		currentScore_ += score;
	}
	
	/**
	 * Returns the score's lowest digits, zero-padded and right-aligned: with a score of 1234, 6
	 * digits gives "001234" and 3 digits gives "234".
	 */
	public String scoreWithDigits(int digits)
	{
		String s = "";
		int score = currentScore_;
		for(int i=0;i<digits;i++) {
			s = String.valueOf(score % 10) + s;
			score /= 10;
		}
		return s;
	}
	
	public void addDefenseComboCounter(int amount)
	{
		defenseComboCounter_ += amount;
	}
	
	public void resetDefenseComboCounter()
	{
		defenseComboCounter_ = 0;
	}
	
	public int defenseComboCounter()
	{
		return defenseComboCounter_;
	}
	
	/**
	 * The bonus amount travels in the node's tag, so whatever node calls this must carry the
	 * points as its tag; gainWaveBonus works the same way.
	 */
	public void gainDefenseBonus(CCNode node)
	{
		currentScore_ += node.tag();
	}

	public void gainWaveBonus(CCNode node)
	{
		currentScore_ += node.tag();
	}
	
	/**
	 * Coins drop only in whole units of outstanding cash: 2.6 allows two drops, and 0.6 carries
	 * over to later kills.
	 */
	public boolean canDropCoin()
	{
		return outstandingCash_ >= 1;
	}

	public void dropCoin()
	{
		outstandingCash_--;
	}

	public int currentScore()
	{
		return currentScore_;
	}
	
	/**
	 * Returns what the EnjoyitFlowerdefensePro helper derives from currentCash_ rather than the
	 * raw field.
	 */
	public int currentCash()
	{
		return EnjoyitFlowerdefensePro.getAllSilverCoins(currentCash_);
	}
	
	public void collectCoin()
	{
		currentCash_++;
		HudLayer.sharedInstance().updateCashCounter();
	}

	/**
	 * currentCash_ becomes whatever paySilverCoins returns for the current cash and the amount,
	 * and the HUD counter is refreshed afterwards.
	 */
	public void removeCoins(int ammount)
	{
        currentCash_ = EnjoyitFlowerdefensePro.paySilverCoins(currentCash_, ammount);
		HudLayer.sharedInstance().updateCashCounter();
	}
	
	/**
	 * Static tuning for one level, filled by the level table and read through Level's getters with
	 * the difficulty index 0..2. Every array starts with defaults, so a level sets only what
	 * differs: 5 base hit points, 0 starting cash, no locked unit types, and threat units 1/50/99
	 * with values 1.0.
	 */
	static public class LevelConfigData
	{
		public String levelName;
		public String levelMap;
		/**
		 * The camera focus tile, as column and row counted from the top of the map; cameraFocusX
		 * and cameraFocusY convert it to pixels.
		 */
		public int centerTileX, centerTileY;

		public WaveConfig.UnitTypes[][] lockedUnitTypes;
		public float[][] baseHP;
		public int[] startingCash;
		private int[] minThreatUnits;
		private int[] averageThreatUnits;
		private int[] maxThreatUnits;
		private float[] minThreatValue;
		private float[] averageThreatValue;
		private float[] maxThreatValue;
		/**
		 * Indexed [difficulty][faction ordinal]. Entries not set through setIntroPopup stay null,
		 * which makes onGameSceneInitialized skip the intro.
		 */
		private String introTexts[][];
		private String introGfx[][];
		private int defenseComboMultiplier;
		private int waveBonusMultiplier;

		public HashMap<Integer, Class<? extends GameObjectCrate>[]> availableCrates;
		
		public LevelConfigData(String name, String tmxFile, int cameraCenterX, int cameraCenterY)
		{
			this.levelName = name;
			this.levelMap = tmxFile;
			this.centerTileX = cameraCenterX;
			this.centerTileY = cameraCenterY;
			this.lockedUnitTypes = new WaveConfig.UnitTypes[3][];
			for(int i=0;i<lockedUnitTypes.length;i++) {
				lockedUnitTypes[i] = new WaveConfig.UnitTypes[0];
			}
			
			this.baseHP = new float[3][];
			for(int i=0;i<baseHP.length;i++) {
				this.baseHP[i] = new float[3];
				for(int j=0;j<baseHP[i].length;j++) {
					baseHP[i][j] = Level.BASE_HITPOINTS_DEFAULTVALUES[j];
				}
			}
			
			startingCash = new int[3];
			
			minThreatUnits = new int[3];
			averageThreatUnits = new int[3];
			maxThreatUnits = new int[3];
			minThreatValue = new float[3];
			averageThreatValue = new float[3];
			maxThreatValue = new float[3];

			int[] introTextSize = {3, GameConfig.FactionList.MAX_VALUE.ordinal()};
			this.introTexts = new String[introTextSize[0]][introTextSize[1]];
			int[] introGfxSize = {3, GameConfig.FactionList.MAX_VALUE.ordinal()};
			this.introGfx = new String[introGfxSize[0]][introGfxSize[1]];
			

			defenseComboMultiplier = DEFAULT_DEFENSE_COMBO_MULTIPLIER;
			waveBonusMultiplier = DEFAULT_WAVE_BONUS_MULTIPLIER;
			
			for(int q = 0;q < 3;q++) {
				minThreatUnits[q] = 1;
				averageThreatUnits[q] = 50;
				maxThreatUnits[q] = 99;
				minThreatValue[q] = 1.0f;
				averageThreatValue[q] = 1.0f;
				maxThreatValue[q] = 1.0f;
			}
			
			availableCrates = new HashMap<Integer, Class<? extends GameObjectCrate>[]>();
		}
		
		/**
		 * baseNumber is 1-based (1..3), so base 1 fills row 0.
		 */
		public void setBaseHP(int baseNumber, float easyValue, float mediumValue, float hardValue)
		{
			baseHP[baseNumber-1][0] = easyValue;
			baseHP[baseNumber-1][1] = mediumValue;
			baseHP[baseNumber-1][2] = hardValue;
		}
		
		public void setStartingCash(int easyValue, int mediumValue, int hardValue)
		{
			startingCash[0] = easyValue;
			startingCash[1] = mediumValue;
			startingCash[2] = hardValue;
		}
		
		/**
		 * Replaces the whole locked list for that difficulty, so the types from an earlier call
		 * are not kept.
		 */
		public void lockUnitTypes(difficultyModes difficultymode, WaveConfig.UnitTypes... types)
		{
			lockedUnitTypes[difficultymode.ordinal()] = types;
		}
		
		public WaveConfig.UnitTypes[] getLockedUnitTypes(int difficultyIndex)
		{
			return lockedUnitTypes[difficultyIndex];
		}
		
		public float getBaseHP(int baseNumber, int difficultyIndex)
		{
			return baseHP[baseNumber-1][difficultyIndex];
		}
		
		public int getStartingCash(int difficultyIndex)
		{
			return startingCash[difficultyIndex];
		}
		
		public int getDefenseComboMultiplier()
		{
			return defenseComboMultiplier;
		}
		
		public int getMinThreatUnits(int difficultyIndex)
		{
			return minThreatUnits[difficultyIndex];
		}
		
		public int getAverageThreatUnits(int difficultyIndex)
		{
			return averageThreatUnits[difficultyIndex];
		}
		
		public int getMaxThreatUnits(int difficultyIndex)
		{
			return maxThreatUnits[difficultyIndex];
		}
		
		public float getMinThreatValue(int difficultyIndex)
		{
			return minThreatValue[difficultyIndex];
		}
		
		public float getAverageThreatValue(int difficultyIndex)
		{
			return averageThreatValue[difficultyIndex];
		}
		
		public float getMaxThreatValue(int difficultyIndex)
		{
			return maxThreatValue[difficultyIndex];
		}
		
		public void setDefenseComboMultiplier(int value)
		{
			defenseComboMultiplier = value;
		}
		
		public int getWaveBonusMultiplier() {
			return waveBonusMultiplier ;
		}
		
		public void setWaveBonusMultiplier(int value) 
		{
			waveBonusMultiplier = value;
		}
		
		public void setThreatBalance(int difficultyIndex, int minUnits, float minValue, int averageUnits, float averageValue, int maxUnits, float maxValue)
		{
			minThreatUnits[difficultyIndex] = minUnits;
			minThreatValue[difficultyIndex] = minValue;
			averageThreatUnits[difficultyIndex] = averageUnits;
			averageThreatValue[difficultyIndex] = averageValue;
			maxThreatUnits[difficultyIndex] = maxUnits;
			maxThreatValue[difficultyIndex] = maxValue;
		}
	
		public void setIntroPopup(difficultyModes difficultyIndex, GameConfig.FactionList faction, String text, String gfx)
		{
			introGfx[difficultyIndex.ordinal()][faction.ordinal()] = gfx;
			introTexts[difficultyIndex.ordinal()][faction.ordinal()] = text;
		}
		
		public String getIntroPopupGfx(int difficultyIndex, Class<? extends Faction> f)
		{
			return introGfx[difficultyIndex][Faction.getFaction(f).FACTION_ID.ordinal()];
		}
		
		public String getIntroPopupText(int difficultyIndex, Class<? extends Faction> f)
		{
			return introTexts[difficultyIndex][Faction.getFaction(f).FACTION_ID.ordinal()];
		}

		public String name()
		{
			return levelName;
		}
		
		public String tileMap()
		{
			return levelMap;
		}
		
		/**
		 * Returns the pixel centre of the focus tile once a map exists, for example tile 10 with
		 * 32-pixel tiles gives 10*32 + 16 = 336. Without a map it returns the raw tile number.
		 */
		public int cameraFocusX()
		{
			if(BackgroundMap.currentMap() != null) {
				int tileSize = (int)BackgroundMap.currentMap().tileSize().width;
				return centerTileX * tileSize + tileSize/2;
			} else {
				return centerTileX;
			}
		}
		
		public int cameraFocusY()
		{
			// tile rows are counted from the top, map coordinates from the bottom
			if(BackgroundMap.currentMap() != null) {
				int tileSize = (int)BackgroundMap.currentMap().tileSize().height;
				// With a map 20 tiles high, row 3 and 32-pixel tiles, this gives (20 - 3 - 1)*32 +
				// 16 = 528.
				return ((int)BackgroundMap.currentMap().mapSize().height - (centerTileY) - 1) * tileSize + tileSize/2;
			} else {
				return centerTileY;
			}
		}
		
		/**
		 * Keyed by waveNumber, which spawnCrates reads as currentWave - 1; a second call for the
		 * same wave replaces the first.
		 */
		public void dropCrates(int waveNumber, Class<? extends GameObjectCrate>... crates)
		{
			availableCrates.put(waveNumber, crates);
		}

		/**
		 * Returns null for waves with no entry, which spawnCrates treats the same as an empty
		 * list.
		 */
		public Class<? extends GameObjectCrate>[] getAvailableCrates(int waveNumber)
		{
			return availableCrates.get(waveNumber);
		}
	}
}

/*
 * Turns per-spawnpoint wave configuration into running waves on the map. The nested data class
 * holds, for each wave number, one wave name per difficulty, plus difficulty modifiers and
 * per-wave property overrides, and resolves names against the shared wave table using the level's
 * difficulty and faction suffixes. The spawnpoint looks up that data by its map name in
 * initWithDictionary and pushes its spawn position outward near map edges. setupWave then copies
 * the resolved wave, prepares it with the current modifiers and shows an arrow indicator with a
 * preview sprite. update drives the wave each frame once preparation time is over and fades the
 * indicator when spawning ends, while save and load round-trip the wave state and the indicator's
 * dimmed state.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;
import android.util.Log;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.hud.ObjectIndicator;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.wave.Wave;
import dy.android.at.flowerdefense.wave.WaveConfig;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class GameObjectSpawnpoint extends GameObjectWaypoint
{	
	/**
	 * Configuration for one named spawnpoint. It is filled through the set methods and read back
	 * through the current level's difficulty index, faction suffix and current wave number.
	 */
	public static class SpawnPointData
	{
		private String spawnpoint;
		/**
		 * Wave number to three wave names, indexed easy, medium, hard, as built by setWave.
		 */
		private HashMap<Integer, ArrayList<String>> waveDefinitions;
		/**
		 * Per-difficulty multipliers stored as fractions, so a configured 150 is held as 1.5.
		 */
		private HashMap<WaveConfig.DifficultyProperties, float[]> difficultyModifiers;
		/**
		 * Per-wave overrides: wave number to property to three unscaled values.
		 */
		private HashMap<Integer, HashMap<WaveConfig.WaveProperties, float[]>> waveModifiers;
		private float[] preparationTimeValues;
		private float[] baseChanceValues;
		/**
		 * Highest wave number ever passed to setWave; it bounds the scan in waveCount.
		 */
		private int maxPossibleWaveCount = 0;
		private int waveCount = 0;
				
		public String name() { return spawnpoint; }
		
		/**
		 * Recomputed on every call: the highest wave number from 1 to maxPossibleWaveCount with
		 * any difficulty's name found in the wave table, either plain or with the difficulty,
		 * faction, or faction-plus-difficulty suffix. Undefined numbers are skipped, so if waves 1
		 * and 3 are defined and only wave 1 resolves, the result is 1.
		 */
		public int waveCount()
		{
			final String difficultySuffix = Level.sharedInstance().getDifficultySuffix();
			final String factionSuffix = Level.sharedInstance().getPlayerFactionSuffix();
			
			waveCount = 0;
			for (int i=1; i<=maxPossibleWaveCount; i++)
			{
				ArrayList<String> waves = waveDefinitions.get(i);
				
				if (waves != null)
				{										
					for (String waveName : waves) 
					{												
						if ((WaveConfig.waveTable.get(waveName) != null)  ||
								(WaveConfig.waveTable.get(waveName + difficultySuffix) != null) ||
								(WaveConfig.waveTable.get(waveName + factionSuffix) != null)  ||
								(WaveConfig.waveTable.get(waveName + factionSuffix + difficultySuffix) != null))
						{
							waveCount = Math.max(waveCount, i);
						}
						
					}
				}
			}
			return waveCount;
		}
		
		public SpawnPointData(String name)
		{
			spawnpoint = name;
			waveDefinitions = new HashMap<Integer, ArrayList<String>>();
			difficultyModifiers = new HashMap<WaveConfig.DifficultyProperties, float[]>();
			waveModifiers = new HashMap<Integer, HashMap<WaveConfig.WaveProperties,float[]>>();		
			
			// Element-wise copy, so later setBaseChance writes change this spawnpoint only and not
			// the arrays in Level.
			baseChanceValues = new float[Level.BASE_CHANCE_DEFAULTMODIFIERS.length];
			int i=0;
			for (i=0; i<baseChanceValues.length; i++)
			{
				baseChanceValues[i] = Level.BASE_CHANCE_DEFAULTMODIFIERS[i];
			}
			
			// Preparation-time defaults are copied the same way.
			preparationTimeValues = new float[Level.PREPARATION_TIME_DEFAULTMODIFIERS.length];
			for (i=0; i<baseChanceValues.length; i++)
			{
				preparationTimeValues[i] = Level.PREPARATION_TIME_DEFAULTMODIFIERS[i];
			}	
		}
		
		/**
		 * The first definition of a wave number wins; later ones are logged and dropped. An empty
		 * or null medium falls back to easy, and hard falls back to the resulting medium, so
		 * setWave(2, "a", "", null) stores [a, a, a]. Easy is stored as given.
		 */
		public void setWave(int num, String waveEasy, String waveMedium, String waveHard)
		{
			if (waveDefinitions.get(num) != null)
			{
				Log.e("GnG", "Already defined a wave for wave number " + num + " (Spawnpoint: " + spawnpoint + ") ignoring: ( " + waveEasy + "/" + waveMedium + "/" + waveHard + ")");
			}
			else
			{
				ArrayList<String> waveStrings = new ArrayList<String>();
				
				waveStrings.add(waveEasy);				
				waveMedium = (waveMedium != null && waveMedium.length() > 0) ? waveMedium : waveEasy;
				waveStrings.add(waveMedium);				
				waveHard = (waveHard != null && waveHard.length() > 0) ? waveHard : waveMedium;
				waveStrings.add(waveHard);
				
				waveDefinitions.put(num, waveStrings);
				maxPossibleWaveCount = Math.max(num, maxPossibleWaveCount);
			}
		}
		
		public void setWave(int num, String waveDefinition)
		{
			setWave(num, waveDefinition, waveDefinition, waveDefinition);
		}
		
		/**
		 * Index order easy, medium, difficult matches the difficulty index that preparationTime
		 * uses to read the array.
		 */
		public void setPreparationtime(float easy, float medium, float difficult)
		{
			preparationTimeValues[0] = easy;
			preparationTimeValues[1] = medium;
			preparationTimeValues[2] = difficult;					
		}
		
		public void setBaseChance(float base1, float base2, float base3)
		{
			baseChanceValues[0] = base1;
			baseChanceValues[1] = base2;
			baseChanceValues[2] = base3;
		}
		
		/**
		 * Inputs are percentages: 80 becomes 0.8f. A later call for the same property replaces the
		 * earlier entry.
		 */
		public void setProperty(WaveConfig.DifficultyProperties property, int baseEasy, int baseModerate, int baseHard)
		{						
			float[] percentMods = new float[3];
			percentMods[Level.DIFFICULTY_INDEX_EASY] = baseEasy / 100.0f; 
			percentMods[Level.DIFFICULTY_INDEX_MEDIUM] = baseModerate / 100.0f; 
			percentMods[Level.DIFFICULTY_INDEX_HARD] = baseHard / 100.0f;
			
			difficultyModifiers.put(property, percentMods);
		}
		
		/**
		 * Values are stored unscaled, unlike setProperty. The per-wave map is created on first
		 * use, and a repeat call for the same wave and property overwrites.
		 */
		public void setWaveProperty(int wave, WaveConfig.WaveProperties property, int base1, int base2, int base3)
		{
			float[] baseProps = new float[3];
			
			baseProps[0] = base1; 
			baseProps[1] = base2; 
			baseProps[2] = base3;		
			
			HashMap<WaveConfig.WaveProperties, float[]> modProps = waveModifiers.get(wave);
			if (modProps == null)
				modProps = new HashMap<WaveConfig.WaveProperties, float[]>();
			modProps.put(property, baseProps);
			
			waveModifiers.put(wave, modProps);
		}
		
		/**
		 * Takes the name for the current difficulty index and tries the table in a fixed order,
		 * with the first hit winning. With name "w1", faction "_f" and difficulty "_h", it tries
		 * w1_f_h, w1_h, w1_f, then w1. "NOWAVE" skips the lookup and yields null. The result is a
		 * copy, so running it leaves the table entry untouched.
		 */
		public Wave getWave(int wave)
		{			
			ArrayList<String> waveList = waveDefinitions.get(wave);
			Wave basicWave = null;		
			
			if (waveList != null)
			{
				final String difficultySuffix = Level.sharedInstance().getDifficultySuffix();
				final String factionSuffix = Level.sharedInstance().getPlayerFactionSuffix();
				
				String waveName = waveList.get(Level.sharedInstance().getDifficultyIndex());
				// Keeps the unsuffixed name so each fallback builds from it rather than from the
				// previous attempt.
				String actualWaveName = waveName;
				if (!"NOWAVE".equals(waveName))
				{
					waveName += factionSuffix + difficultySuffix;				
					basicWave = WaveConfig.waveTable.get(waveName);
					
					if (basicWave == null)
					{
						waveName = actualWaveName + difficultySuffix;
						
						basicWave = WaveConfig.waveTable.get(waveName);
						if (basicWave == null)
						{
							waveName = actualWaveName + factionSuffix;
							basicWave = WaveConfig.waveTable.get(waveName);
							if (basicWave == null)
							{
								waveName = actualWaveName;
								basicWave = WaveConfig.waveTable.get(waveName);
							}
						}
					}				
				}				
				
				if (basicWave != null)
				{													
					Log.i("GnG", "Loading Wave: " + waveName + " for Spawnpoint " + name());
					return basicWave.copy();
				}
			}
			
			Log.i("GnG", "No wave found: " + wave + " for Spawnpoint " + name());
			return null;
		}
		
		/**
		 * A property never set falls back to the level's single default modifier, whatever the
		 * difficulty.
		 */
		public float getProperty(WaveConfig.DifficultyProperties property)
		{		
			float[] propertyValues = difficultyModifiers.get(property);
			if (propertyValues == null)
			{
				return Level.sharedInstance().getDefaultModifier();
			}
			else
			{							
				return propertyValues[Level.sharedInstance().getDifficultyIndex()];
			}					
		}
		
		/**
		 * Uses the level's current wave, not a passed number. Without an override, only BaseChance
		 * and PreparationTime have defaults, and any other property returns null.
		 */
		public float[] getWaveProperty(WaveConfig.WaveProperties property)
		{
			int currentWave = Level.sharedInstance().currentWave;
			
			HashMap<WaveConfig.WaveProperties, float[]> modProps = waveModifiers.get(currentWave);		
			
			float[] props = null;
			if (modProps != null)
			{
				props = modProps.get(property);
			}
			
			if (props == null)
			{
				switch (property) 
				{
					case BaseChance: 
					{
						props = baseChanceValues;
					} break;
					case PreparationTime:
					{
						props = preparationTimeValues;
					} break;
				}							
			}
			
			return props;
		}
	}
	
	/**
	 * Alpha on a 0 to 255 scale that the indicator and previews dim to once a wave starts.
	 */
	private static final int WAVE_ARROW_OPACITY = 150;
	
	/**
	 * Shared by every spawnpoint: the wave last set up and the start delay for the next
	 * indicator's bob, so indicators of one wave start 0.25 s apart.
	 */
	private static int lastSpawnedWave = -1;
	private static float moveDelay = 0;
	
	/**
	 * Tag on the preview sprite showing the wave's most special content.
	 */
	public static final int HIGHEST_SPECIAL_TAG = 9999;	
	
	protected Wave wave_;
	public SpawnPointData spawnData;
	/**
	 * Modifier snapshot handed to the wave's prepare; it is rebuilt on each setupWave.
	 */
	private HashMap<WaveConfig.DifficultyProperties, Float> properties;
	
	/**
	 * Where units appear; this can lie outside the map, which also drives the arrow rotation.
	 */
	public float spawnPointX;
	public float spawnPointY;
	
	private ObjectIndicator indicator;
	
	//Number of waves defined for this spawnpoint
	public int waveCount() { return spawnData.waveCount(); }
	
	/**
	 * Throws if no spawn data exists under this name. Registration and the level notice come last,
	 * after the spawn position is known.
	 */
	@Override
	public void initWithDictionary(NSDictionary dict, Level layer, BackgroundMap backgroundMap_)
	{
		super.initWithDictionary(dict, layer, backgroundMap_);
		
		name = dict.getStringValue("name");
		spawnData = WaveConfig.spawnPointData.get(name);
		
		if (spawnData == null)
			throw new IllegalArgumentException("Cannot find wave data for " + name);
		
		//Calculate spawn point.
		spawnPointX = position.x;
		spawnPointY = position.y;
		
		// A spawnpoint within two tiles of an edge is moved two tiles further past it. With
		// 32-wide tiles, x = 40 is below 64, so spawnPointX becomes -24.
		if (position.x < backgroundMap_.tileSize().width * 2)
			spawnPointX -= backgroundMap_.tileSize().width * 2;
		if (position.y < backgroundMap_.tileSize().height * 2)
			spawnPointY -= backgroundMap_.tileSize().height * 2;		
		
		if (position.x > (backgroundMap_.mapSize().width - 2) * backgroundMap_.tileSize().width)
			spawnPointX += backgroundMap_.tileSize().width * 2;
		if (position.y > (backgroundMap_.mapSize().height - 2) * backgroundMap_.tileSize().height)
			spawnPointY += backgroundMap_.tileSize().height * 2;
		
		// Needed for handleEvent to dim the indicator when a wave starts.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_WAVE_STARTED);		
		Level.sharedInstance().onSpawnpointCreated(this);		
	}
	
	/**
	 * Setup the wave: Calculate the actual difficulty of the wave, create the indicator and so on.
	 */
	public void setupWave(int wave)
	{
		// With no wave for this number, the indicator is removed and updates stop, so this
		// spawnpoint stays idle.
		wave_ = spawnData.getWave(wave);
		if (wave_ != null)
		{
			// The five modifiers are resolved for the current difficulty.
			properties = new HashMap<WaveConfig.DifficultyProperties, Float>(5);
			properties.put(WaveConfig.DifficultyProperties.HitpointModifier, spawnData.getProperty(WaveConfig.DifficultyProperties.HitpointModifier));
			properties.put(WaveConfig.DifficultyProperties.SpeedModifier, spawnData.getProperty(WaveConfig.DifficultyProperties.SpeedModifier));
			properties.put(WaveConfig.DifficultyProperties.ScoreModifier, spawnData.getProperty(WaveConfig.DifficultyProperties.ScoreModifier));
			properties.put(WaveConfig.DifficultyProperties.DamageModifier, spawnData.getProperty(WaveConfig.DifficultyProperties.DamageModifier));
			properties.put(WaveConfig.DifficultyProperties.BaseDamageModifier, spawnData.getProperty(WaveConfig.DifficultyProperties.BaseDamageModifier));		
			
			wave_.prepare(this, properties);
			setupWaveData(wave, wave_, false);
		}
		else
		{
			if (indicator != null)
				indicator.removeFromParentAndCleanup(false);
			this.unscheduleUpdate();
		}
	}
	
	/**
	 * Builds the indicator once or reuses it, replaces the preview, attaches it to the HUD and
	 * schedules update on first attach, then restarts the bob. When transparent is true (from a
	 * load), it sets the dimmed opacity at once instead of fading in from zero.
	 */
	private void setupWaveData(int wave, Wave wave_c, boolean transparent)
	{
		//Create preview of the wave
		wave_c.updateContainsSpecial();
		// A negative value means no special content; otherwise it indexes Wave.containSprites.
		int mostSpecial = wave_c.maxContainsSpecial();
				
		if (indicator == null)
		{
			// Arrow rotation follows the side the spawn point lies off the map: left 270, right
			// 90, below 180, otherwise 0. The x checks come first, so a corner uses its x side.
			int rotation = 0;
			
			if (spawnPointX < 0)
				rotation = 270;
			else if (spawnPointX > BackgroundMap.currentMap().contentSize().width)
				rotation = 90;
			else if (spawnPointY < 0)
				rotation = 180;
			
			indicator = ObjectIndicator.createWithObject(this, "hud_wave_arrow_", ".png", 1, 1, 38, 48, true, rotation, false);								
		}
		
		// Drops the previous wave's preview before adding the new one.
		indicator.sprite_.removeAllChildrenWithCleanup(true);
		
		if (mostSpecial >= 0)
		{
			CCSprite root = CCSprite.spriteWithSpriteFrameName("hud_wave_preview.png");
			// The preview frame and icon sit 33 units below the indicator sprite's centre.
			root.setPosition(indicator.sprite_.contentSize().width / 2, - 33 + (indicator.sprite_.contentSize().height / 2));
			root.setAnchorPoint(0.5f, 0.5f);
			indicator.sprite_.addChild(root, 1);		
							
			CCSprite preview = CCSprite.spriteWithSpriteFrameName(Wave.containSprites[mostSpecial]);
			preview.setPosition(indicator.sprite_.contentSize().width / 2, - 33 + (indicator.sprite_.contentSize().height / 2));
			preview.setAnchorPoint(0.5f, 0.5f);
			preview.setTag(HIGHEST_SPECIAL_TAG);						
			indicator.sprite_.addChild(preview, 2);
		}
		
		// Attaches only on first use or after removal; scheduling here is what makes update run.
		if (indicator.parent() == null)
		{				
			HudLayer.sharedInstance().addChild(indicator);			
			scheduleUpdate();
			if (!isRunning())
				resumeSchedulerAndActions();
		}	
		
		// The first spawnpoint set up for a new wave resets the shared delay.
		if (lastSpawnedWave != wave)
		{
			lastSpawnedWave = wave;
			moveDelay = 0;
		}	
		
		indicator.reset();
		indicator.addMoveAction(1.5f, 0, -10, moveDelay);
		indicator.startAnimationAction();			
		
		moveDelay += 0.25f;
		
		indicator.setPosition(0, 0);
		
		if (transparent)
		{
			setIndicatorOpacity(true);
		}
		else
		{
			indicator.setOpacity(0);
			// A fade from 0 to full over 1.5 s. Each child is cast to the RGBA protocol, so every
			// indicator child must implement it.
			indicator.runAction(CCActionEase.CCEaseExponentialIn.actionWithAction(CCActionEase.CCEaseExponentialIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.5f, 255)));
			
			if (indicator.sprite_ != null)
			{
				if (indicator.sprite_.children().size() > 0)
				{
					for (CCNode preview : indicator.sprite_.children())
					{
						((CCProtocols.CCRGBAProtocol)preview).setOpacity(0);
						
						preview.runAction(CCActionEase.CCEaseExponentialIn.actionWithAction(CCActionEase.CCEaseExponentialIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.5f, 255)));
					}
				}
			}
		}
		
		// Tells the level this spawnpoint has a wave ready.
		Level.sharedInstance().onSpawnpointActivate(this);
	}
	
	/**
	 * Does nothing while the level's preparation time is positive. wave_.update returning true
	 * means spawning is done; the level is notified and the indicator and previews fade to 0 over
	 * 1.5 s but stay attached.
	 */
	@Override
	public void update(float delta)
	{				
		//Nothing happens while the preparation time is running
		if (Level.sharedInstance().preparationTime > 0)
			return;
		
		if (wave_ != null && wave_.update(delta, this))
		{
			//Wave done spawning
			Level.sharedInstance().onSpawnpointClosed(this);			
			
			if (indicator != null)
			{
				indicator.runAction(CCActionEase.CCEaseExponentialOut.actionWithAction(CCActionEase.CCEaseExponentialOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.5f, 0)));	
							
				if (indicator.sprite_ != null)
				{
					if (indicator.sprite_.children().size() > 0)
					{
						for (CCNode preview : indicator.sprite_.children())
						{
							preview.runAction(CCActionEase.CCEaseExponentialOut.actionWithAction(CCActionEase.CCEaseExponentialOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.5f, 0)));
						}
					}
				}
			}						
		}
	}	
	
	/**
	 * Per-wave override or default array for the current wave, read at the current difficulty
	 * index.
	 */
	public float preparationTime()
	{
		float[] preparationTimes = spawnData.getWaveProperty(WaveConfig.WaveProperties.PreparationTime);
		return preparationTimes[Level.sharedInstance().getDifficultyIndex()];
	}
	
	@Override
	public void handleEvent(Message msg)
	{	
		switch (msg.what) 
		{
		// Once a wave starts, the indicator dims to WAVE_ARROW_OPACITY over 0.5 s.
		case GameEvent.EVENT_WAVE_STARTED:
		{
			setIndicatorOpacity(false);
		} break;
		
		// Other events go to waypoint handling.
		default: super.handleEvent(msg);	
		
		}			
	}
	
	
	
	/**
	 * Instant mode sets the opacity directly; setupWaveData uses it to restore a saved dimmed
	 * state.
	 */
	private void setIndicatorOpacity(boolean instant)
	{
		//Fades the indicator and its preview sprites to partial opacity
		if (indicator != null)
		{
			final float ANIMATION_TIME = 0.5f;
			
			if (instant)
			{
				indicator.setOpacity(WAVE_ARROW_OPACITY);
			}
			else
			{
				indicator.runAction(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, ANIMATION_TIME, WAVE_ARROW_OPACITY)));
			}
					
			if (indicator.sprite_ != null)
			{
				if (indicator.sprite_.children().size() > 0)
				{
					for (CCNode preview : indicator.sprite_.children())
					{						
						if (instant)
						{
							((CCProtocols.CCRGBAProtocol)preview).setOpacity(WAVE_ARROW_OPACITY);
						}
						else
						{
							preview.runAction(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, ANIMATION_TIME, WAVE_ARROW_OPACITY)));
						}
					}
				}
			}					
		}
	}
	
	/**
	 * The waypoint version leaves the node detached unless debug display is on, so the scheduler
	 * is resumed here to keep update driving the wave.
	 */
	@Override
	protected void updateVisibility() 
	{
		super.updateVisibility();
		
		if (!BackgroundMap.MAP_DISPLAY_INVISIBLE_OBJECT)
			resumeSchedulerAndActions();		
	}
	
	/**
	 * waveNumber is always saved. indicatorOpacity is true only when partly transparent, meaning
	 * dimmed after the wave started, and on load it selects the instant dim over a fade-in.
	 */
	@Override
	protected void saveCustomData(NSDictionary dict) 
	{		
		if (wave_ != null)
		{
			NSDictionary wavedata = new NSDictionary();
			wave_.save(wavedata);
			dict.setObject("waveData", wavedata);
		}
		dict.setObject("waveNumber", Level.sharedInstance().currentWave);
		if (indicator != null)
			dict.setObject("indicatorOpacity", indicator.opacity() < 255 && indicator.opacity() > 0);				
	}
	
	/**
	 * Rebuilds the wave from its saved state rather than from config. If spawning had already
	 * finished, the level is told and the indicator is discarded.
	 */
	@Override
	protected void loadCustomData(NSDictionary dict) 
	{
		NSDictionary waveData = (NSDictionary)dict.objectForKey("waveData");
		if (waveData != null)
		{
			wave_ = new Wave();
			wave_.load(waveData);						
			
			setupWaveData(dict.getIntValue("waveNumber"), wave_, dict.getBooleanValue("indicatorOpacity"));	
			
			if (!wave_.spawnActive())
			{
				Level.sharedInstance().onSpawnpointClosed(this);			
				
				if (indicator != null)
				{
					indicator.removeFromParentAndCleanup(true);
					indicator = null;
				}
			}
		}
	}
}

package dy.android.at.flowerdefense.savegame;

import android.content.Context;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.R;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;
import dy.android.at.flowerdefense.achievements.*;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.skills.*;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A player profile: progress per level and faction, glory coins, score, skills, achievements,
 * tutorials. Profiles are plists in the app's files dir, named by the profile identifier, which
 * also prefixes the profile's save games; "profiles.plist" holds the 3 profile slots.
 */
public class UserProfile {
	public static final boolean UNLOCK_ALL_LEVELS = false;
	/** the 3 profile slots, "" = empty */
	public static String[] profiles = { "", "", "" };
	public static boolean profileAdRemoved;

	private static final String PROFILES_FILE = "profiles.plist";
	private static final String PROFILE_FILE = "profile.plist";
	private static int[] profileMenuOrder = { 0, 1, 2 };
	private static boolean profilesLoaded;
	private static UserProfile currentProfile;
	private static HashMap<String, UserProfile> loadedProfiles = new HashMap<String, UserProfile>();

	/** level packs: id, levels in play order, global stars needed to unlock */
	private static final String[] PACK_IDS = { "Devil I", "Devil II", "Devil III" };
	private static final String[][] PACK_LEVELS = {
		{ "jingjigu", "juewangzhifeng", "zuzhouzhidi", "bingfengya" },
		{ "chijishan", "baisependi", "sijishidi", "pofushuangqiao" },
		{ "siwangxiaojing", "aisusitianyuan", "cangbaoxiangwan", "wangzhezhidi" } };
	private static final int[] PACK_UNLOCK_STARS = { 0, 12, 24 };

	/** score needed for the first glory coin, and the increase per coin earned */
	private static final int COIN_LEVEL_SCORE = 10000;
	private static final int COIN_LEVEL_SCORE_STEP = 2500;

	@SuppressWarnings("unchecked")
	private static final Class<? extends Skill>[] SKILLS = new Class[] {
		BaseHitpoints.class, BonusCoinChance.class, FlamingFrenzyChance.class, FlamingSoldierDPS.class,
		FlamingSoldierFlameRange.class, GrenadierAP.class, GrenadierHitpoints.class, GrenadierSplashDamageArea.class,
		MarksmanRange.class, MarksmanReloadTime.class, MarksmanSpeed.class, MedicAreaRange.class,
		MedicHealReloadTime.class, PreparationTime.class, PrivateHitpoints.class, PrivateSpeed.class,
		PrivateVolleysize.class, ShermanDamage.class, ShermanHitpoints.class, ShermanSpeed.class,
		SkillCrateAirstrike.class, SkillCrateHeal.class };

	@SuppressWarnings("unchecked")
	private static final Class<? extends Achievement>[] ACHIEVEMENTS = new Class[] {
		AchievementAllAboutTheAllies.class, AchievementAxisAction.class, AchievementBasecamper.class,
		AchievementBeginnersLuck.class, AchievementBraggart.class, AchievementClosingOutSale.class,
		AchievementDegradation.class, AchievementFrozenFront.class, AchievementGloryAddicted.class,
		AchievementHalfBaked.class, AchievementJudgeOfWar.class, AchievementMeleeMedicine.class,
		AchievementOneBangToKillThemAll.class, AchievementOverwhelmingArrogance.class, AchievementRichNation.class,
		AchievementTacticalMassacre.class, AchievementTankBarbecue.class,
		AchievementTheseBootsAreMadeForWalking.class, AchievementWeirdVeteran.class, AchievementWinningTeam.class };

	private String name;
	@Annotation.Save
	private int currentFaction = GameConfig.FactionList.FactionRed.ordinal();
	@Annotation.Save
	private String currentLevel = "";
	@Annotation.Save
	private String currentLevelpack = "";
	@Annotation.Save
	private String showUnlockLevelName = "";
	@Annotation.Save
	private int showUnlockLevelDifficulty = -1;
	@Annotation.Save
	private String showUnlockPackName = "";
	@Annotation.Save
	private int gloryCoins;
	/** score inside the current coin level, and the number of coin levels completed */
	@Annotation.Save
	private int globalScore;
	@Annotation.Save
	private int coinLevel;
	@Annotation.Save
	private boolean ratemeClicked;

	private Class<? extends Faction> playerFaction;
	private Class<? extends Faction> enemyFaction;
	private BitSet tutorials = new BitSet();
	private int[] userEvents = new int[18];
	private int[] unitsUpgraded = new int[2];
	private ArrayList<Class<? extends GameObjectCrate>> unlockedCrates = new ArrayList<Class<? extends GameObjectCrate>>();
	/** per level name + faction suffix */
	private HashMap<String, LevelData> levels = new HashMap<String, LevelData>();
	private LinkedHashMap<String, LevelPackData> levelPacks = new LinkedHashMap<String, LevelPackData>();
	private ArrayList<Skill> skills;
	private ArrayList<Achievement> achievements;
	/** saved skill levels and achievement progress, by class name */
	private NSDictionary savedSkills = new NSDictionary();
	private NSDictionary savedAchievements = new NSDictionary();

	/** transient state between loadGame and postLoadGame */
	private HashMap<Integer, GameObject> loadedObjects;
	private HashMap<Integer, NSDictionary> loadedObjectData;

	private UserProfile(String name) {
		this.name = name;
		for (int i = 0; i < PACK_IDS.length; i++) {
			LevelPackData p = new LevelPackData();
			p.name = ResHandler.getString(R.string.T_MENU_MAP_PACK_01);
			p.number = String.valueOf(i + 1);
			p.unlockCount = PACK_UNLOCK_STARS[i];
			p.levelNames = PACK_LEVELS[i];
			p.firstLevelId = 1 + i * PACK_LEVELS[0].length;
			levelPacks.put(PACK_IDS[i], p);
		}
	}

	private static Context context() {
		return ResHandler.getContext();
	}

	/** Filename-safe prefix unique per name: "p" + 4 hex digits per char + "_". */
	private static String identifierFor(String name) {
		StringBuilder sb = new StringBuilder("p");
		for (int i = 0; i < name.length(); i++)
			sb.append(String.format("%04x", (int) name.charAt(i)));
		return sb.append('_').toString();
	}

	public static UserProfile currentProfile() {
		return currentProfile;
	}

	public static String[] allProfiles() {
		if (!profilesLoaded) {
			profilesLoaded = true;
			if (context().getFileStreamPath(PROFILES_FILE).exists()) {
				NSDictionary d = NSDictionary.dictionaryWithContentsOfFile(context(), PROFILES_FILE);
				for (int i = 0; i < profiles.length; i++) {
					profiles[i] = d.getStringValue("profile" + i);
					profileMenuOrder[i] = d.getIntValue("order" + i);
				}
				profileAdRemoved = d.getBooleanValue("adRemoved");
			}
		}
		return profiles;
	}

	/** Index into profiles for a menu slot. */
	public static int getProfileMenuOrder(int slot) {
		return profileMenuOrder[slot];
	}

	public static void writeAllProfiles() {
		NSDictionary d = new NSDictionary();
		for (int i = 0; i < profiles.length; i++) {
			d.setObject("profile" + i, profiles[i]);
			d.setObject("order" + i, profileMenuOrder[i]);
		}
		d.setObject("adRemoved", profileAdRemoved);
		d.writeToFile(context(), PROFILES_FILE);
	}

	/** Makes the profile current, loading it from disk the first time. */
	public static void selectProfile(String name) {
		selectProfile(name, false);
	}

	/** isNew: start the profile afresh instead of loading it. */
	public static void selectProfile(String name, boolean isNew) {
		UserProfile p = isNew ? null : loadedProfiles.get(name);
		if (p == null) {
			p = new UserProfile(name);
			String file = identifierFor(name) + PROFILE_FILE;
			if (!isNew && context().getFileStreamPath(file).exists())
				p.load(NSDictionary.dictionaryWithContentsOfFile(context(), file));
			loadedProfiles.put(name, p);
		}
		currentProfile = p;
	}

	/** Puts a new profile into a slot, or renames the profile there (its files move along). */
	public static void setProfile(String newName, String oldName, boolean edit, int slot) {
		profiles[profileMenuOrder[slot]] = newName;
		if (edit && oldName != null) {
			String oldId = identifierFor(oldName);
			File dir = context().getFilesDir();
			for (String f : context().fileList()) {
				if (f.startsWith(oldId))
					new File(dir, f).renameTo(new File(dir, identifierFor(newName) + f.substring(oldId.length())));
			}
			UserProfile p = loadedProfiles.remove(oldName);
			if (p != null) {
				p.name = newName;
				loadedProfiles.put(newName, p);
			}
		}
	}

	/** Clears the profile's slot and deletes its profile and save game files. */
	public static void deleteProfile(String name) {
		for (int i = 0; i < profiles.length; i++) {
			if (profiles[i].equals(name))
				profiles[i] = "";
		}
		loadedProfiles.remove(name);
		String id = identifierFor(name);
		for (String f : context().fileList()) {
			if (f.startsWith(id))
				context().deleteFile(f);
		}
		writeAllProfiles();
	}

	public String profileName() {
		return name;
	}

	public String visualProfileName() {
		return name.equals("") ? ResHandler.getString(R.string.T_PROFILES_NAME_DEFAULT) : name;
	}

	public String profileIdentifier() {
		return identifierFor(name);
	}

	public void saveToDisk() {
		save().writeToFile(context(), profileIdentifier() + PROFILE_FILE);
	}

	private NSDictionary save() {
		NSDictionary d = new NSDictionary();
		Util.saveClassData(this, d);
		if (playerFaction != null)
			d.setObject("playerFaction", playerFaction.getName());
		if (enemyFaction != null)
			d.setObject("enemyFaction", enemyFaction.getName());
		d.setObject("tutorials", Util.bitsetToString(tutorials));
		d.setObject("userEvents", toList(userEvents));
		d.setObject("unitsUpgraded", toList(unitsUpgraded));
		ArrayList<String> crates = new ArrayList<String>();
		for (Class<? extends GameObjectCrate> c : unlockedCrates)
			crates.add(c.getName());
		d.setObject("crates", crates);
		NSDictionary levelDict = new NSDictionary();
		for (Map.Entry<String, LevelData> e : levels.entrySet())
			levelDict.setObject(e.getKey(), e.getValue().save());
		d.setObject("levels", levelDict);
		for (Skill s : skills())
			savedSkills.setObject(s.getClass().getSimpleName(), s.getCurrentLevel());
		d.setObject("skills", savedSkills);
		for (Achievement a : achievements())
			savedAchievements.setObject(a.getClass().getSimpleName(), a.getProgress());
		d.setObject("achievements", savedAchievements);
		return d;
	}

	@SuppressWarnings("unchecked")
	private void load(NSDictionary d) {
		Util.loadClassData(this, d);
		try {
			if (d.hasKey("playerFaction"))
				playerFaction = (Class<? extends Faction>) Class.forName(d.getStringValue("playerFaction"));
			if (d.hasKey("enemyFaction"))
				enemyFaction = (Class<? extends Faction>) Class.forName(d.getStringValue("enemyFaction"));
			for (Object c : (ArrayList<Object>) d.objectForKey("crates"))
				unlockedCrates.add((Class<? extends GameObjectCrate>) Class.forName((String) c));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		tutorials = Util.bitsetFromString(d.getStringValue("tutorials"));
		fromList(d.objectForKey("userEvents"), userEvents);
		fromList(d.objectForKey("unitsUpgraded"), unitsUpgraded);
		NSDictionary levelDict = (NSDictionary) d.objectForKey("levels");
		for (String key : levelDict.getKeys()) {
			LevelData l = new LevelData();
			l.load((NSDictionary) levelDict.objectForKey(key));
			levels.put(key, l);
		}
		savedSkills = (NSDictionary) d.objectForKey("skills");
		savedAchievements = (NSDictionary) d.objectForKey("achievements");
	}

	private static ArrayList<Integer> toList(int[] values) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int v : values)
			list.add(v);
		return list;
	}

	private static void fromList(Object list, int[] values) {
		ArrayList<?> l = (ArrayList<?>) list;
		for (int i = 0; i < l.size() && i < values.length; i++)
			values[i] = (Integer) l.get(i);
	}

	// factions

	public Class<? extends Faction> playerFactionClass() {
		return playerFaction;
	}

	public Class<? extends Faction> enemyFactionClass() {
		return enemyFaction;
	}

	public void setPlayerFaction(Class<? extends Faction> f) {
		playerFaction = f;
	}

	public void setEnemyFaction(Class<? extends Faction> f) {
		enemyFaction = f;
	}

	/** GameConfig.FactionList ordinal of the chosen faction */
	public int getCurrentFaction() {
		return currentFaction;
	}

	public void setCurrentFaction(int faction) {
		currentFaction = faction;
	}

	/** number of skill upgrades bought for the faction */
	public int factionLevel(Class<? extends Faction> f) {
		return unitsUpgraded[Faction.getFaction(f).FACTION_ID.ordinal()];
	}

	public void increaseUnitsUpgraded(Class<? extends Faction> f) {
		unitsUpgraded[Faction.getFaction(f).FACTION_ID.ordinal()]++;
	}

	/** stars won with the faction on all levels and difficulties */
	public int starCount(Class<? extends Faction> f) {
		String suffix = Faction.getFaction(f).SUFFIX;
		int n = 0;
		for (Map.Entry<String, LevelData> e : levels.entrySet()) {
			if (e.getKey().endsWith(suffix))
				n += e.getValue().starSum();
		}
		return n;
	}

	public int globalStarCount() {
		int n = 0;
		for (LevelData l : levels.values())
			n += l.starSum();
		return n;
	}

	// levels

	/** The stored (mutable) data of a level for a faction. */
	public LevelData getLevelData(String levelName, Faction f) {
		String key = levelName + f.SUFFIX;
		LevelData l = levels.get(key);
		if (l == null) {
			l = new LevelData();
			levels.put(key, l);
		}
		return l;
	}

	private LevelData playerLevelData(String levelName) {
		return getLevelData(levelName, Faction.getFaction(playerFaction));
	}

	public String getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(String levelName) {
		currentLevel = levelName;
	}

	/** R.raw id of the level's own battle loop */
	public int getSpecialLoop(String levelName) {
		if (levelName.equals("bingfengya") || levelName.equals("baisependi"))
			return R.raw.battle_loop_6_snow;
		if (levelName.equals("sijishidi") || levelName.equals("pofushuangqiao") || levelName.equals("cangbaoxiangwan"))
			return R.raw.battle_loop_4_river;
		if (levelName.equals("wangzhezhidi"))
			return R.raw.battle_loop_5_city;
		if (levelName.equals("juewangzhifeng") || levelName.equals("chijishan") || levelName.equals("aisusitianyuan"))
			return R.raw.battle_loop_3;
		return R.raw.battle_loop_2;
	}

	/** level and difficulty whose unlock the level selection shows next; ("", -1) = none */
	public void setShowUnlockLevel(String levelName, int difficulty) {
		showUnlockLevelName = levelName;
		showUnlockLevelDifficulty = difficulty;
	}

	public String showUnlockLevelName() {
		return showUnlockLevelName;
	}

	public int showUnlockLevelDifficulty() {
		return showUnlockLevelDifficulty;
	}

	// level packs

	public LevelPackData getLevelPackData(String packId) {
		return levelPacks.get(packId);
	}

	public Map<String, LevelPackData> levelPackData() {
		return levelPacks;
	}

	public String getCurrentLevelpack() {
		return currentLevelpack;
	}

	public void setCurrentLevelpack(String packId) {
		currentLevelpack = packId;
	}

	/** The pack that newStars more global stars unlock, or null. */
	public String levelPackUnlocked(int newStars) {
		int stars = globalStarCount();
		for (Map.Entry<String, LevelPackData> e : levelPacks.entrySet()) {
			int needed = e.getValue().unlockCount;
			if (stars < needed && stars + newStars >= needed)
				return e.getKey();
		}
		return null;
	}

	public void setShowUnlockPack(String packId) {
		showUnlockPackName = packId;
	}

	public String showUnlockPackName() {
		return showUnlockPackName;
	}

	/** Whether every level of the level's pack has stars (player faction, any difficulty). */
	public boolean levelsInPackSolved(String levelName) {
		for (LevelPackData p : levelPacks.values()) {
			for (String l : p.levelNames) {
				if (l.equals(levelName)) {
					for (String other : p.levelNames) {
						if (playerLevelData(other).starSum() == 0)
							return false;
					}
					return true;
				}
			}
		}
		return false;
	}

	/** Number of packs whose levels all have stars for the faction at the difficulty. */
	public int mapPacksSolved(Faction f, int difficulty) {
		int solved = 0;
		for (LevelPackData p : levelPacks.values()) {
			boolean all = true;
			for (String l : p.levelNames)
				all &= getLevelData(l, f).stars(difficulty) > 0;
			if (all)
				solved++;
		}
		return solved;
	}

	// glory coins and score; the coins bought in the shop (df local config) count as glory coins

	public int gloryCoins() {
		return EnjoyitFlowerdefensePro.getAllGoldCoins(gloryCoins);
	}

	public void addGloryCoins(int coins) {
		gloryCoins += coins;
	}

	public void payGloryCoins(int coins) {
		gloryCoins = EnjoyitFlowerdefensePro.payGoldCoins(gloryCoins, coins);
	}

	/** Adds score; true when it completed a coin level (the excess counts for the next one). */
	public boolean addScore(int score) {
		globalScore += score;
		if (globalScore < getScoreForCurrentCoinLevel())
			return false;
		globalScore -= getScoreForCurrentCoinLevel();
		coinLevel++;
		return true;
	}

	public int getCurrentGlobalScore() {
		return globalScore;
	}

	public int getScoreForCurrentCoinLevel() {
		return COIN_LEVEL_SCORE + COIN_LEVEL_SCORE_STEP * coinLevel;
	}

	public int getScoreMissingForNextLevel() {
		return getScoreForCurrentCoinLevel() - globalScore;
	}

	public int getGlobalScorePercentage() {
		return getGlobalScorePercentageWithAddedScore(0);
	}

	public int getGlobalScorePercentageWithAddedScore(int score) {
		return (int) ((globalScore + score) * 100L / getScoreForCurrentCoinLevel());
	}

	/** percentage shown by the score bar (0..100) */
	public float getVisualScoreBarPercentage(int percentage) {
		return Math.max(0, Math.min(100, percentage));
	}

	public int getVisualGlobalScorePercentageWithAddedScore(int score) {
		return (int) getVisualScoreBarPercentage(getGlobalScorePercentageWithAddedScore(score));
	}

	// skills, achievements, crates

	/** All skills at their bought levels, in a fixed order (built once). */
	public ArrayList<Skill> skills() {
		if (skills == null) {
			skills = new ArrayList<Skill>();
			for (Class<? extends Skill> c : SKILLS)
				skills.add(Skill.skillWithLevel(c, savedSkills.getIntValue(c.getSimpleName())));
		}
		return skills;
	}

	/** All achievements with their progress (built once). */
	public ArrayList<Achievement> achievements() {
		if (achievements == null) {
			achievements = new ArrayList<Achievement>();
			for (Class<? extends Achievement> c : ACHIEVEMENTS)
				achievements.add(Achievement.achievementWithProgress(c, savedAchievements.getIntValue(c.getSimpleName())));
		}
		return achievements;
	}

	public void unlockCrate(Class<? extends GameObjectCrate> crate) {
		if (!unlockedCrates.contains(crate))
			unlockedCrates.add(crate);
	}

	public ArrayList<Class<? extends GameObjectCrate>> getUnlockedCrateTypes() {
		return unlockedCrates;
	}

	public boolean hasRatemeclicked() {
		return ratemeClicked;
	}

	// tutorials and statistics

	public boolean tutorialDisplayed(int id) {
		return tutorials.get(id);
	}

	public void setTutorialDisplayed(int id) {
		tutorials.set(id);
	}

	public boolean tutorialAvailable(int id) {
		return !tutorials.get(id);
	}

	public void countUserEvent(int id) {
		userEvents[id]++;
	}

	/** index of the loading screen hint (the wrapper picks the faction's hint) */
	public int selectMostValueableLoadingHint() {
		return EnjoyitFlowerdefensePro.toSelectMostValueableLoadingHint();
	}

	// save games

	/**
	 * Writes the level state: every saved object adds its dictionary on event 20.
	 */
	public void saveGame(String file) {
		ArrayList<NSDictionary> objects = new ArrayList<NSDictionary>();
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_SAVE_GAME, objects);
		NSDictionary d = new NSDictionary();
		d.setObject("objects", objects);
		d.writeToFile(context(), file);
	}

	/**
	 * Restores the objects of a save game; Level and the map load into their existing instances.
	 */
	public void loadGame(String file) {
		NSDictionary d = NSDictionary.dictionaryWithContentsOfFile(context(), file);
		loadedObjects = new HashMap<Integer, GameObject>();
		loadedObjectData = new HashMap<Integer, NSDictionary>();
		try {
			for (Object o : (ArrayList<?>) d.objectForKey("objects")) {
				NSDictionary data = (NSDictionary) o;
				Class<?> cls = Class.forName(data.getStringValue("class"));
				Integer id = (Integer) data.objectForKey("id");
				SaveableObject obj;
				// the level and the map keep their new ids; their data is found under those
				if (Level.class.isAssignableFrom(cls)) {
					obj = Level.sharedInstance();
					id = Level.sharedInstance().id;
				} else if (BackgroundMap.class.isAssignableFrom(cls)) {
					obj = BackgroundMap.currentMap();
					id = BackgroundMap.currentMap().id;
				} else
					obj = (SaveableObject) NSObject.alloc(cls);
				obj.load(data);
				if (id != null) {
					loadedObjectData.put(id, data);
					if (obj instanceof GameObject)
						loadedObjects.put(id, (GameObject) obj);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the loaded objects link up their references (event 21). */
	public void postLoadGame() {
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_POST_LOAD_SAVEGAME, new Object[] { loadedObjects, loadedObjectData });
		loadedObjects = null;
		loadedObjectData = null;
	}

	private String saveGameName(String levelName, String factionSuffix, int difficulty) {
		return profileIdentifier() + levelName + factionSuffix + difficulty;
	}

	/** Deletes the manual and auto saves of the level for all difficulties. */
	public void deleteSaveGames(String levelName, String factionSuffix) {
		for (int d = 0; d < 3; d++) {
			context().deleteFile(saveGameName(levelName, factionSuffix, d) + ".plist");
			context().deleteFile(saveGameName(levelName, factionSuffix, d) + "_auto.plist");
		}
	}

	/**
	 * The save game to resume: the newer of the manual save and the autosave, the autosave
	 * when Level.forceLoadAuto (restart wave), or "null" when there is none.
	 */
	public String getSaveGameFile(String levelName, Faction f, int difficulty) {
		String manual = saveGameName(levelName, f.SUFFIX, difficulty) + ".plist";
		String auto = saveGameName(levelName, f.SUFFIX, difficulty) + "_auto.plist";
		File m = context().getFileStreamPath(manual);
		File a = context().getFileStreamPath(auto);
		if (a.exists() && (Level.forceLoadAuto || !m.exists() || a.lastModified() > m.lastModified()))
			return auto;
		if (m.exists() && !Level.forceLoadAuto)
			return manual;
		return "null";
	}

	/** Progress on one level with one faction. */
	public static class LevelData {
		/** unlocked difficulties; easy from the start */
		public boolean[] unlocked = { true, false, false };
		public int highscore;
		private int[] stars = new int[3];
		private int lastPlayedDifficulty;
		/** achievement triggers, bit trigger * 3 + difficulty */
		private BitSet triggers = new BitSet();

		/** best result (bases left, 0..3) on the difficulty */
		public int stars(int difficulty) {
			return stars[difficulty];
		}

		/** stars a result with basesLeft adds to the best one */
		public int newStars(int difficulty, int basesLeft) {
			return Math.max(0, basesLeft - stars[difficulty]);
		}

		public void updateStars(int difficulty, int basesLeft) {
			stars[difficulty] = Math.max(stars[difficulty], basesLeft);
		}

		private int starSum() {
			return stars[0] + stars[1] + stars[2];
		}

		public int getLastPlayedDifficulty() {
			return lastPlayedDifficulty;
		}

		public void setLastPlayedDifficulty(int difficulty) {
			lastPlayedDifficulty = difficulty;
		}

		public void setAchievementBitTrigger(int trigger, int difficulty, boolean value) {
			triggers.set(trigger * 3 + difficulty, value);
		}

		public boolean getAchievementBitTrigger(int trigger, int difficulty) {
			return triggers.get(trigger * 3 + difficulty);
		}

		public void resetAchievementBitTrigger(int difficulty) {
			for (int t = 0; t * 3 + difficulty < triggers.length(); t++)
				triggers.clear(t * 3 + difficulty);
		}

		private NSDictionary save() {
			NSDictionary d = new NSDictionary();
			for (int i = 0; i < 3; i++) {
				d.setObject("stars" + i, stars[i]);
				d.setObject("unlocked" + i, unlocked[i]);
			}
			d.setObject("highscore", highscore);
			d.setObject("lastPlayedDifficulty", lastPlayedDifficulty);
			d.setObject("triggers", Util.bitsetToString(triggers));
			return d;
		}

		private void load(NSDictionary d) {
			for (int i = 0; i < 3; i++) {
				stars[i] = d.getIntValue("stars" + i);
				unlocked[i] = d.getBooleanValue("unlocked" + i);
			}
			highscore = d.getIntValue("highscore");
			lastPlayedDifficulty = d.getIntValue("lastPlayedDifficulty");
			triggers = Util.bitsetFromString(d.getStringValue("triggers"));
		}
	}

	/** A pack of levels; stars and scores are the player faction's. */
	public class LevelPackData {
		public String name;
		public String number;
		/** global stars needed to unlock the pack */
		public int unlockCount;
		public String[] levelNames;
		/** number shown for the first level */
		public int firstLevelId;

		public boolean isUnlocked() {
			return globalStarCount() >= unlockCount;
		}

		public int starCount() {
			int n = 0;
			for (String l : levelNames)
				n += playerLevelData(l).starSum();
			return n;
		}

		/** 3 stars on each difficulty of each level */
		public int maxStars() {
			return levelNames.length * 9;
		}

		public int totalScore() {
			int n = 0;
			for (String l : levelNames)
				n += playerLevelData(l).highscore;
			return n;
		}
	}
}

package dy.android.at.flowerdefense.savegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dy.android.CoreGraphics.ResHandler;

import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.crates.CrateHeal;
import dy.android.at.flowerdefense.level.Level;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profiles, progress and save game files as the menus and levels use them. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
	Context ctx;

	@Before
	public void setUp() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ResHandler.setup(a, a.getPackageName());
		ctx = a;
		forget();
		UserProfile.profiles = new String[] { "", "", "" };
		// a fresh process: the wrapper menu, which names the coin file, has not run
		Field f = Class.forName("df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro").getDeclaredField("mConfigFilePath");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** drops the profiles held in memory, as a restart of the app does */
	void forget() throws Exception {
		Field f = UserProfile.class.getDeclaredField("loadedProfiles");
		f.setAccessible(true);
		((HashMap<?, ?>) f.get(null)).clear();
		f = UserProfile.class.getDeclaredField("profilesLoaded");
		f.setAccessible(true);
		f.set(null, false);
	}

	@Test
	public void profileProgressSurvivesARestart() throws Exception {
		UserProfile.setProfile("Bob", null, false, 1);
		UserProfile.writeAllProfiles();
		UserProfile.selectProfile("Bob", true);
		UserProfile p = UserProfile.currentProfile();
		p.setPlayerFaction(FactionBlue.class);
		p.setEnemyFaction(FactionRed.class);
		p.addGloryCoins(4);
		p.setTutorialDisplayed(7);
		p.getLevelData("jingjigu", Faction.getFaction(FactionBlue.class)).updateStars(1, 2);
		p.skills().get(21).upgrade();
		p.increaseUnitsUpgraded(FactionBlue.class);
		p.saveToDisk();

		forget();
		assertArrayEquals(new String[] { "", "Bob", "" }, UserProfile.allProfiles());
		UserProfile.selectProfile(UserProfile.profiles[UserProfile.getProfileMenuOrder(1)]);
		UserProfile q = UserProfile.currentProfile();
		assertTrue(q != p);
		assertSame(FactionBlue.class, q.playerFactionClass());
		assertEquals(4, q.gloryCoins());
		assertTrue(q.tutorialDisplayed(7));
		assertFalse(q.tutorialDisplayed(6));
		assertEquals(2, q.starCount(FactionBlue.class));
		assertEquals(0, q.starCount(FactionRed.class));
		assertEquals(1, q.skills().get(21).getCurrentLevel());
		assertTrue(q.getUnlockedCrateTypes().contains(CrateHeal.class));
		assertEquals(1, q.factionLevel(FactionBlue.class));
	}

	@Test
	public void aProfileNameWithMarkupSurvivesARestart() throws Exception {
		UserProfile.profiles = new String[] { "Tom & <Jerry>", "", "" };
		UserProfile.writeAllProfiles();
		forget();
		assertEquals("Tom & <Jerry>", UserProfile.allProfiles()[0]);
	}

	@Test
	public void deletingAProfileKeepsTheOthersFiles() throws Exception {
		UserProfile.selectProfile("A");
		String a = UserProfile.currentProfile().profileIdentifier();
		UserProfile.currentProfile().saveGame(a + "jingjigu_red0.plist");
		UserProfile.currentProfile().saveToDisk();
		UserProfile.selectProfile("AB");
		String ab = UserProfile.currentProfile().profileIdentifier();
		UserProfile.currentProfile().saveGame(ab + "jingjigu_red0.plist");
		UserProfile.currentProfile().saveToDisk();
		UserProfile.profiles = new String[] { "A", "AB", "" };

		UserProfile.deleteProfile("A");
		assertArrayEquals(new String[] { "", "AB", "" }, UserProfile.profiles);
		for (String f : ctx.fileList())
			assertFalse(f, f.startsWith(a));
		assertTrue(ctx.getFileStreamPath(ab + "jingjigu_red0.plist").exists());
		forget();
		assertArrayEquals(new String[] { "", "AB", "" }, UserProfile.allProfiles());
		UserProfile.selectProfile("A");
		assertEquals("null", UserProfile.currentProfile().getSaveGameFile("jingjigu", Faction.getFaction(FactionRed.class), 0));
	}

	@Test
	public void starsUnlockPacksAndScoreEarnsCoins() {
		UserProfile.selectProfile("", true);
		UserProfile p = UserProfile.currentProfile();
		p.setPlayerFaction(FactionRed.class);
		Faction red = Faction.getFaction(FactionRed.class);
		for (int i = 0; i < 3; i++)
			p.getLevelData(p.getLevelPackData("Devil I").levelNames[i], red).updateStars(0, 3);
		UserProfile.LevelData last = p.getLevelData("bingfengya", red);
		assertEquals(9, p.globalStarCount());
		assertFalse(p.getLevelPackData("Devil II").isUnlocked());
		assertNull(p.levelPackUnlocked(last.newStars(0, 2)));
		assertEquals("Devil II", p.levelPackUnlocked(last.newStars(0, 3)));
		assertFalse(p.levelsInPackSolved("jingjigu"));
		last.updateStars(0, 3);
		assertEquals(0, last.newStars(0, 2));
		assertTrue(p.getLevelPackData("Devil II").isUnlocked());
		assertTrue(p.levelsInPackSolved("jingjigu"));
		assertEquals(1, p.mapPacksSolved(red, 0));
		assertEquals(0, p.mapPacksSolved(red, 1));

		int needed = p.getScoreForCurrentCoinLevel();
		assertFalse(p.addScore(needed - 1));
		assertEquals(99, p.getGlobalScorePercentage());
		assertEquals(100, p.getVisualGlobalScorePercentageWithAddedScore(needed));
		assertTrue(p.addScore(11));
		assertEquals(10, p.getCurrentGlobalScore());
		assertTrue(p.getScoreForCurrentCoinLevel() > needed);
	}

	@Test
	public void resumesTheNewerSaveOrTheAutosaveOnRestartWave() throws Exception {
		UserProfile.selectProfile("", true);
		UserProfile p = UserProfile.currentProfile();
		Faction red = Faction.getFaction(FactionRed.class);
		String base = p.profileIdentifier() + "chijishan_red2";
		assertEquals("null", p.getSaveGameFile("chijishan", red, 2));
		p.saveGame(base + "_auto.plist");
		assertEquals(base + "_auto.plist", p.getSaveGameFile("chijishan", red, 2));
		p.saveGame(base + ".plist");
		ctx.getFileStreamPath(base + "_auto.plist").setLastModified(1000);
		assertEquals(base + ".plist", p.getSaveGameFile("chijishan", red, 2));
		Level.forceLoadAuto = true;
		assertEquals(base + "_auto.plist", p.getSaveGameFile("chijishan", red, 2));
		p.deleteSaveGames("chijishan", red.SUFFIX);
		assertEquals("null", p.getSaveGameFile("chijishan", red, 2));
		Level.forceLoadAuto = false;
	}
}

package dy.android.at.flowerdefense.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dy.android.cocos2d.CCDirector;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.achievements.Achievement;
import dy.android.at.flowerdefense.achievements.AchievementBeginnersLuck;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import dy.android.at.flowerdefense.FirstLevel;
import host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The end of the first level: won after the last wave, lost when the bases fall. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndPlayTest {

	AppStart app = new AppStart();

	void startLevel() throws Exception {
		app.launch(Main.class.getName());
		app.frames(30);
		FirstLevel.load(app, true, true);
	}

	@After
	public void endDirector() {
		CCDirector.sharedDirector().end();
	}

	/** Each wave is skipped to and its enemies killed as they come, until the level ends. */
	void playWaves(int maxSeconds) throws Exception {
		for (int s = 0; s < maxSeconds && CCDirector.sharedDirector().runningScene() instanceof GameScene; s++) {
			Level.sharedInstance().preparationSpeedUp = true;
			for (GameObjectUnit u : UnitManagerCollection.sharedInstance().getEnemyManager().units)
				u.hitPoints = 0;
			app.frames(60);
		}
	}

	static int achieved(UserProfile p) {
		int n = 0;
		for (Achievement a : p.achievements())
			n += a.achieved() ? 1 : 0;
		return n;
	}

	@Test
	public void wonLevelGivesStarsScoreGloryAndUnlocksNext() throws Exception {
		startLevel();
		UserProfile p = UserProfile.currentProfile();
		int glory = p.gloryCoins() + 3 - achieved(p), goal = p.getScoreForCurrentCoinLevel();
		playWaves(120);
		// the win (event 50) unlocked this achievement
		for (Achievement a : p.achievements())
			if (a instanceof AchievementBeginnersLuck)
				assertTrue(a.achieved());
		app.frames(60 * 3);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof LevelendScene);
		UserProfile.LevelData data = p.getLevelData("jingjigu", Level.sharedInstance().playerFraction);
		assertEquals(3, data.stars(0));
		assertTrue(data.unlocked[1]);
		assertTrue(Level.sharedInstance().currentScore() > 0);
		app.frames(60 * 10);
		// a coin for each achievement, each new star and each score level (2500 apart) reached
		assertEquals(glory + achieved(p) + (p.getScoreForCurrentCoinLevel() - goal) / 2500, p.gloryCoins());
	}

	@Test
	public void lostLevelOffersRestart() throws Exception {
		startLevel();
		Level level = Level.sharedInstance();
		level.preparationSpeedUp = true;
		app.frames(60 * 6);
		GameObjectUnit enemy = UnitManagerCollection.sharedInstance().getEnemyManager().units.get(0);
		for (GameObjectBase b : level.bases)
			while (b.alive)
				b.damageBase(enemy);
		app.frames(60 * 9);
		LevelendScene end = (LevelendScene) CCDirector.sharedDirector().runningScene();
		assertEquals(0, UserProfile.currentProfile().getLevelData("jingjigu", level.playerFraction).stars(0));
		end.onRestart();
		app.frames(60);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof LoadingScene);
	}
}

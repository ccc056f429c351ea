package dy.android.at.flowerdefense.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dy.android.cocos2d.CCDirector;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.scenes.GameScene;
import dy.android.at.flowerdefense.scenes.LoadingScene;
import dy.android.at.flowerdefense.scenes.MainMenu;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import dy.android.at.flowerdefense.FirstLevel;
import host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pause screen of the first level, by back key: resume, restart wave or level, save and exit. */
@RunWith(RobolectricTestRunner.class)
public class PausePlayTest {

	AppStart app = new AppStart();

	void loadLevel() throws Exception {
		FirstLevel.load(app, true, true);
	}

	@After
	public void endDirector() {
		CCDirector.sharedDirector().end();
	}

	/** The back key opens the pause screen. */
	PauseScreen pause() throws Exception {
		app.step("key BACK");
		return (PauseScreen) CCDirector.sharedDirector().runningScene().getChildByTag(GameScene.PAUSE_SCREEN_TAG);
	}

	/** Restart, then the popup's restart wave or restart level; the level loads again. */
	void restart(boolean wave) throws Exception {
		PauseScreen p = pause();
		p.onRestartLevel();
		if (wave)
			p.onDoRestartWave();
		else
			p.onDoRestartLevel();
		app.frames(60);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof LoadingScene);
		CCDirector.sharedDirector().replaceScene(GameScene.node(GameScene.class));
		app.frames(30);
	}

	@Test
	public void pauseResumeRestartAndSaveExitRestores() throws Exception {
		app.launch(Main.class.getName());
		app.frames(30);
		loadLevel();
		Level level = Level.sharedInstance();
		// clear wave 1; wave 2 starts with an autosave
		level.preparationSpeedUp = true;
		app.frames(60 * 6);
		for (GameObjectUnit u : UnitManagerCollection.sharedInstance().getEnemyManager().units)
			u.hitPoints = 0;
		app.frames(60 * 8);
		assertEquals(2, level.currentWave);

		// paused: the preparation countdown stands still until resumed
		PauseScreen p = pause();
		float prep = level.preparationTime;
		app.frames(60);
		assertEquals(prep, level.preparationTime, 0f);
		p.onResumeGame();
		app.frames(60);
		assertNull(CCDirector.sharedDirector().runningScene().getChildByTag(GameScene.PAUSE_SCREEN_TAG));
		assertTrue(level.preparationTime < prep);

		// restart wave: the level reloads from the autosave at wave 2
		restart(true);
		assertEquals(2, Level.sharedInstance().currentWave);

		// save and exit, then the next load restores the saved wave, score, cash and units
		int score = Level.sharedInstance().currentScore();
		int cash = Level.sharedInstance().currentCash();
		int units = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.size();
		pause().onExitGame();
		app.frames(60 * 3);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof MainMenu);
		loadLevel();
		assertEquals(2, Level.sharedInstance().currentWave);
		assertEquals(score, Level.sharedInstance().currentScore());
		assertEquals(cash, Level.sharedInstance().currentCash());
		assertEquals(units, UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.size());

		// restart level drops the save games: wave 1 again
		restart(false);
		assertEquals(1, Level.sharedInstance().currentWave);
	}
}

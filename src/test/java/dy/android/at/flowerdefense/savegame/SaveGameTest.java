package dy.android.at.flowerdefense.savegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import dy.android.at.flowerdefense.FirstLevel;
import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The autosave after a cleared wave, and a level started again resuming from it. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
	AppStart app = new AppStart();

	void startLevel() throws Exception {
		FirstLevel.load(app, false, false);
	}

	@Test
	public void levelResumesFromTheAutosave() throws Exception {
		app.launch("dy.android.at.flowerdefense.Main");
		app.frames(30);
		startLevel();
		Level level = Level.sharedInstance();
		level.preparationSpeedUp = true;
		app.frames(60 * 6);
		for (GameObjectUnit u : UnitManagerCollection.sharedInstance().getEnemyManager().units)
			u.hitPoints = 0;
		app.frames(60 * 8);
		int units = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.size();
		assertEquals(2, level.currentWave);

		startLevel();
		assertTrue(Level.loadSaveGame);
		assertTrue(Level.sharedInstance() != level);
		assertEquals(2, Level.sharedInstance().currentWave);
		assertEquals(units, UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.size());
	}
}

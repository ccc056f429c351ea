package dy.android.at.flowerdefense.wave;

import static org.junit.Assert.assertEquals;

import com.dy.android.cocos2d.CCDirector;

import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import dy.android.at.flowerdefense.FirstLevel;
import host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wave of the first level: counted when prepared, spawned after preparation, and cleared once. */
@RunWith(RobolectricTestRunner.class)
public class WavePlayTest {

	@After
	public void endDirector() {
		CCDirector.sharedDirector().end();
	}

	@Test
	public void waveIsCountedSpawnedAndClearedOnce() throws Exception {
		AppStart app = new AppStart();
		app.launch("dy.android.at.flowerdefense.Main");
		app.frames(30);
		FirstLevel.load(app, false, false);

		Level level = Level.sharedInstance();
		assertEquals(1, level.currentWave);
		assertEquals(5, level.waveCount);
		// wave1: 2 soldiers, counted through Wave.prepare -> Level.onWavePrepared
		assertEquals(2, level.enemiesAlive());

		level.preparationSpeedUp = true;
		app.frames(60 * 6);
		UnitManager enemies = UnitManagerCollection.sharedInstance().getEnemyManager();
		assertEquals(2, enemies.units.size());

		for (GameObjectUnit u : enemies.units)
			u.hitPoints = 0;
		app.frames(60 * 8);
		// the spawn point closed once: the wave ended when its enemies were gone, not before
		assertEquals(2, level.currentWave);
		assertEquals(3, level.enemiesAlive());
		level.preparationSpeedUp = true;
		app.frames(60 * 3);
		assertEquals(2, level.currentWave);
	}
}

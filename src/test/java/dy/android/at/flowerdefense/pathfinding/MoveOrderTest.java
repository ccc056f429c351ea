package dy.android.at.flowerdefense.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;
import dy.android.at.flowerdefense.wave.WaveConfig;

import dy.android.at.flowerdefense.FirstLevel;
import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Move orders of a player unit: straight when free, around a blocked tile, none into one. */
@RunWith(RobolectricTestRunner.class)
public class MoveOrderTest {

	@Test
	public void moveOrdersAvoidBlockedTiles() throws Exception {
		AppStart app = new AppStart();
		app.launch("dy.android.at.flowerdefense.Main");
		app.frames(30);
		FirstLevel.load(app, false, false);

		// a blocked tile with free tiles left and right of it
		BackgroundMap map = BackgroundMap.currentMap();
		float t = map.tileSize().width;
		int bx = -1, by = -1;
		for (int x = 1; x < map.mapSize().width - 1 && bx < 0; x++)
			for (int y = 0; y < map.mapSize().height && bx < 0; y++)
				if (blocked(x, y, t) && !blocked(x - 1, y, t) && !blocked(x + 1, y, t)) {
					bx = x;
					by = y;
				}
		assertTrue(bx >= 0);

		Level level = Level.sharedInstance();
		GameObjectUnit u = level.createByUnitType(level.playerFraction.getUnitClass(WaveConfig.UnitTypes.Soldier));
		u.initWithUnitManager(UnitManagerCollection.sharedInstance().getPlayerUnitManager());
		UnitManagerCollection.sharedInstance().createPlayerUnit(u, (bx - 0.5f) * t, (by + 0.5f) * t);

		u.setTargetPosition((bx - 0.5f) * t, (by + 0.2f) * t, false);
		assertEquals(2, u.path.coords.size());
		assertTrue(u.path.pathIsShortPath);

		u.setTargetPosition((bx + 1.5f) * t, (by + 0.5f) * t, false);
		assertTrue(u.pathIsSet);
		assertTrue(u.path.coords.size() > 2);
		for (CGPoint p : u.path.coords)
			assertFalse(blocked((int) (p.x / t), (int) (p.y / t), t));

		u.pathIsSet = false;
		u.setTargetPosition((bx + 0.5f) * t, (by + 0.5f) * t, false);
		assertEquals(1, u.path.coords.size());
		assertFalse(u.pathIsSet);
	}

	private static boolean blocked(int x, int y, float t) {
		return CollisionManager.sharedInstance().isStaticBlocked((x + 0.5f) * t, (y + 0.5f) * t, 8);
	}
}

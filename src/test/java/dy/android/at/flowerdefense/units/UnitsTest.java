package dy.android.at.flowerdefense.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;

import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.LoadingScene;
import dy.android.at.flowerdefense.skills.FlamingSoldierFlameRange;
import dy.android.at.flowerdefense.skills.Skill;

import host.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Units in a running level (red player, blue enemy), reached as the level selection does. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
	AppStart app = new AppStart();
	UnitManager player, enemy;

	@Before
	public void enterLevel() throws Exception {
		app.launch("dy.android.at.flowerdefense.Main");
		app.step("wait 3");
		CCDirector.sharedDirector().replaceScene(LoadingScene.sceneWithLevelName("jingjigu", Level.difficultyModes.easy, false));
		app.step("wait 5");
		app.step("touch 100 100");
		app.step("wait 3");
		player = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		enemy = UnitManagerCollection.sharedInstance().getEnemyManager();
	}

	@After
	public void endDirector() {
		CCDirector.sharedDirector().end();
	}

	/** Places a unit as the factory does, at the map point shown mid-screen plus (dx, dy). */
	GameObjectUnit place(Class<? extends GameObjectUnit> c, UnitManager m, float dx, float dy) throws Exception {
		GameObjectUnit u = c.newInstance();
		u.initWithUnitManager(m);
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		CGGeometry.CGPoint p = BackgroundMap.currentMap().convertToNodeSpace(CGGeometry.CGPointMake(s.width / 2, s.height / 2));
		m.createUnit(u, p.x + dx, p.y + dy);
		return u;
	}

	void touch(float x, float y) throws Exception {
		CGGeometry.CGPoint p = new CGGeometry.CGPoint();
		BackgroundMap.currentMap().screenPosition(x, y, CGGeometry.CGPointZero, p);
		p = CCDirector.sharedDirector().convertToUI(p);
		app.step("touch " + p.x + " " + p.y);
	}

	/** One level for all cases: the engine's singletons outlive a test. */
	@Test
	public void unitsInALevel() throws Exception {
		// selecting and moving: a tap selects, a tap on the ground sends the unit there
		GameObjectUnit u = place(Marksman.class, player, 0, 0);
		touch(u.position.x, u.position.y);
		assertSame(u, UnitManagerCollection.sharedInstance().unitSelected);
		assertTrue(u.isSelected && UnitManagerCollection.sharedInstance().hasUnitSelected);
		assertNotNull(u.selectedCircle);
		float x0 = u.position.x;
		touch(x0 + 80, u.position.y);
		assertFalse(UnitManagerCollection.sharedInstance().hasUnitSelected);
		app.step("wait 2");
		assertTrue(u.position.x > x0 + 40);

		// shooting and dying: the enemy in range is shot, paid for and removed
		GameObjectUnit e = place(Private.class, enemy, u.position.x - x0 + 60, 0);
		e.hitPoints = 1;
		int alive = Level.sharedInstance().enemiesAlive();
		app.step("wait 3");
		assertSame(u, e.lastDamageDealer);
		assertTrue(e.isDying);
		assertEquals(alive - 1, Level.sharedInstance().enemiesAlive());
		assertFalse(enemy.units.contains(e));

		// an enemy at the base is not killed by its burns (counted once, by the base)
		e = place(Private.class, enemy, 0, 300);
		enemy.startBaseReached(e);
		e.hitPoints = -5;
		alive = Level.sharedInstance().enemiesAlive();
		app.step("wait 2");
		assertFalse(e.isDying);
		assertEquals(alive, Level.sharedInstance().enemiesAlive());
		assertFalse(enemy.units.contains(e));

		// a tank fires only once its turret faces the target
		GameObjectUnit t = place(TigerTankUnit.class, player, 0, -250);
		e = place(Private.class, enemy, -150, -250);
		app.step("wait 0.1");
		assertSame(e, t.primaryAttackTarget);
		assertFalse(t.turret.alignedToTarget);
		assertEquals(e.maxHitPoints, e.hitPoints, 0);
		app.step("wait 4");
		assertTrue(t.turret.alignedToTarget);
		assertTrue(e.hitPoints < e.maxHitPoints);

		// the flame range skill adds a fifth of the flamer's reach for each level bought, none unbought
		int level = 0;
		for (Skill s : UserProfile.currentProfile().skills())
			if (s instanceof FlamingSoldierFlameRange)
				level = s.getCurrentLevel();
		assertEquals(50 + 10 * level, place(Flamer.class, player, 0, 100).weapon.overShootValue, 0);
	}
}

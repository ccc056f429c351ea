package dy.android.at.flowerdefense.crates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.hud.CrateInventory;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import dy.android.at.flowerdefense.FirstLevel;
import host.AppStart;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Crates on the first level: dropped with a wave, collected by a unit, used from the HUD. */
@RunWith(RobolectricTestRunner.class)
public class CratePlayTest {

	AppStart app = new AppStart();

	@SafeVarargs
	final void startLevel(Class<? extends GameObjectCrate>... unlocked) throws Exception {
		app.launch(Main.class.getName());
		app.frames(30);
		// a fresh level: no save game of an earlier test
		UserProfile p = UserProfile.currentProfile();
		p.deleteSaveGames("jingjigu", Faction.getFaction(p.playerFactionClass()).SUFFIX);
		// what buying a crate skill in the shop does
		for (Class<? extends GameObjectCrate> c : unlocked)
			p.unlockCrate(c);
		FirstLevel.load(app, true, true);
	}

	@After
	public void endDirector() {
		CCDirector.sharedDirector().end();
	}

	@Test
	public void healCrateDropsWithWaveOneIsCollectedAndHeals() throws Exception {
		startLevel(CrateHeal.class);
		Level level = Level.sharedInstance();
		assertEquals(1, level.currentWave);
		// the heal crate falls on a crate spawn point; unit1 walks there and collects it
		app.frames(60 * 5);
		CCNode crate = find(BackgroundMap.currentMap());
		GameObjectUnit unit = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.get(0);
		unit.setTargetPosition(crate.position.x, crate.position.y, false);
		for (int s = 0; s < 30 && level.crateSlots[0] == null; s++)
			app.frames(60);
		assertTrue(level.crateSlots[0] instanceof CrateHeal);

		unit.hitPoints = unit.maxHitPoints / 2;
		// the HUD's crate button, the heal slot, then its use area on the unit
		CrateInventory inv = HudLayer.sharedInstance().boxInventory;
		inv.activate();
		app.frames(60);
		inv.onCrateSlotClicked(inv.parent().getChildByTag(0));
		UnitManagerCollection.sharedInstance().crateAreaInUse.setPosition(unit.position.x, unit.position.y);
		UnitManagerCollection.sharedInstance().onCrateAreaUsed();
		app.frames(60 * 3);
		assertTrue(unit.hitPoints > unit.maxHitPoints / 2);
		assertEquals(null, level.crateSlots[0]);
	}

	/**
	 * Uses crate c along an enemy's way, a little ahead of it: the enemy loses hit points. The enemy
	 * is the walking one farthest from the bases: one about to reach a base stops there (its way
	 * ends) before the strike lands, which depends on the randomly chosen branch.
	 */
	void strike(GameObjectCrate c, float ahead) throws Exception {
		GameObjectUnit e = null;
		// when this wave's enemies are all at a base, the next wave's come
		for (int s = 0; s < 60 && e == null; s++) {
			if (s > 0)
				app.frames(30);
			for (GameObjectUnit u : UnitManagerCollection.sharedInstance().getEnemyManager().units) {
				// none dies of the bombs: the next strike needs an enemy still walking
				u.hitPoints = 10000;
				if (u.currentSpeed > 0 && !u.isReachingBase && (e == null || toBase(u) > toBase(e)))
					e = u;
			}
		}
		float x0 = e.position.x, y0 = e.position.y;
		app.frames(10);
		float dx = e.position.x - x0, dy = e.position.y - y0, d = (float) Math.hypot(dx, dy);
		float hp = e.hitPoints;
		c.setAngle((float) Math.toDegrees(Math.atan2(dx, dy)));
		c.activate(e.position.x + dx / d * ahead, e.position.y + dy / d * ahead);
		app.frames(60 * 6);
		assertTrue(e.hitPoints < hp);
	}

	static double toBase(GameObjectUnit u) {
		double d = Double.MAX_VALUE;
		for (GameObjectBase b : Level.sharedInstance().bases)
			if (b != null)
				d = Math.min(d, Math.hypot(u.position.x - b.position.x, u.position.y - b.position.y));
		return d;
	}

	/** The heal crate somewhere under n. */
	static CCNode find(CCNode n) {
		if (n instanceof CrateHeal)
			return n;
		for (int i = 0; n.children() != null && i < n.children().size(); i++)
			if (find(n.children().get(i)) != null)
				return find(n.children().get(i));
		return null;
	}

	static <T extends GameObjectCrate> T crate(Class<T> c) {
		T crate = GameObjectCrate.crateWithFlag(c, true);
		crate.initData();
		return crate;
	}

	/** Each crate's effect where it is used: morale, repair, bombs, mines. */
	@Test
	public void crateEffects() throws Exception {
		startLevel();
		Level level = Level.sharedInstance();
		level.preparationSpeedUp = true;
		app.frames(60 * 6);
		GameObjectUnit unit = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units.get(0);
		crate(CrateMoral.class).activate(unit.position.x + 200, unit.position.y);
		assertEquals(0f, unit.moralBuffValue, 0f);
		crate(CrateMoral.class).activate(unit.position.x, unit.position.y);
		assertEquals(25f, unit.moralBuffValue, 0.01f);

		GameObjectBase base = level.bases[0];
		Field hp = GameObjectBase.class.getDeclaredField("hitPoints");
		hp.setAccessible(true);
		GameObjectUnit e = UnitManagerCollection.sharedInstance().getEnemyManager().units.get(0);
		base.damageBase(e);
		base.damageBase(e);
		float damaged = hp.getFloat(base);
		CCNode factory = base.connectedGameObjectsList.get(0);
		crate(CrateRepair.class).activate(factory.position.x, factory.position.y);
		assertEquals(damaged + 2, hp.getFloat(base), 0.01f);

		// bombs and mines along an enemy's way
		strike(crate(CrateAirStrike.class), 60);
		strike(crate(CrateMine.class), 10);
	}
}

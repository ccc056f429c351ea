package dy.android.at.flowerdefense.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCNode;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.GameScene;
import dy.android.at.flowerdefense.scenes.LoadingScene;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.Bazooka;
import dy.android.at.flowerdefense.units.Flamer;
import dy.android.at.flowerdefense.units.Grenadeer;
import dy.android.at.flowerdefense.units.Medic;
import dy.android.at.flowerdefense.units.Private;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import host.AppStart;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level reached through the menus and played by frames and touches (src/test/java/host/level.steps). */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {
	AppStart app = new AppStart();
	Level level;
	UnitManager player, enemy;
	Object hintScene;
	UserProfile profile;
	Class<? extends Faction> playerFaction, enemyFaction;
	int faction;

	@Before
	public void enterLevel() throws Exception {
		app.launch("dy.android.at.flowerdefense.Main");
		for (String s : Files.readAllLines(Paths.get("src/test/java/host/level.steps")))
			if (!s.isEmpty() && !s.startsWith("#")) {
				if (profile == null && s.startsWith("touch")) {
					// the main menu's profile, before the faction is chosen
					profile = UserProfile.currentProfile();
					playerFaction = profile.playerFactionClass();
					enemyFaction = profile.enemyFactionClass();
					faction = profile.getCurrentFaction();
				}
				if (s.equals("touch 160 200") && hintScene == null) {
					// the hint screen stays until tapped
					app.step("wait 3");
					hintScene = CCDirector.sharedDirector().runningScene();
				}
				app.step(s);
			}
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof GameScene);
		level = Level.sharedInstance();
		player = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		enemy = UnitManagerCollection.sharedInstance().getEnemyManager();
	}

	@After
	public void endDirector() {
		// the profile outlives the test: undo the faction chosen in the menu
		profile.setPlayerFaction(playerFaction);
		profile.setEnemyFaction(enemyFaction);
		profile.setCurrentFaction(faction);
		Director.setFastForwardEnabled(false);
		CCDirector.sharedDirector().end();
	}

	/** Taps the screen point shown for a point of node n's parent. */
	void tap(CCNode n, float x, float y) throws Exception {
		CGGeometry.CGPoint p = CCDirector.sharedDirector().convertToUI(n.parent().convertToWorldSpace(CGGeometry.CGPointMake(x, y)));
		app.step("touch " + p.x + " " + p.y);
	}

	void tap(CCNode n) throws Exception {
		tap(n, n.position.x, n.position.y);
	}

	void ev(int action, float x, float y) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		app.foreground().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
		app.frames(1);
	}

	Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(x -> x.getName().equals(name)))
			c = c.getSuperclass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void hintThenLevelWithHud() throws Exception {
		// the hint screen, then the level with wave, cash, enemy counter and base hitpoints
		assertTrue(hintScene instanceof LoadingScene);
		HudLayer hud = HudLayer.sharedInstance();
		assertEquals("1/" + level.waveCount, ((CCLabelAtlas) field(hud, "waveDisplay")).string());
		assertEquals("" + level.currentCash(), ((CCLabelAtlas) field(hud, "currentCoins")).string());
		assertTrue(level.enemiesAlive() > 0);
		GameObjectBase base = level.bases[0];
		assertEquals(level.getBaseHitpoints(0), base.hitPoints, 0);
	}

	@Test
	public void buyEachUnitThenRefuseWithoutCash() throws Exception {
		GameObjectFactory f = level.factories.get(0);
		level.addCurrentCash(1000);
		for (int e = 0; e < f.objects.length; e++) {
			int cash = level.currentCash(), units = player.units.size();
			if (f.selectionMenu == null)
				tap(f);
			app.step("wait 1");
			tap((CCNode) f.selectionMenu.children().get(e));
			app.step("wait 1");
			assertEquals(units + 1, player.units.size());
			GameObjectUnit u = player.units.get(player.units.size() - 1);
			assertSame(level.playerFraction.getUnitClass(f.objects[e]), u.getClass());
			// charged what the factory menu shows
			assertEquals(cash - level.playerFraction.factoryCosts.get(f.objects[e]), level.currentCash());
		}
		level.addCurrentCash(-level.currentCash());
		int units = player.units.size();
		if (f.selectionMenu == null)
			tap(f);
		app.step("wait 1");
		tap((CCNode) f.selectionMenu.children().get(0));
		app.step("wait 1");
		assertEquals(units, player.units.size());
		assertNull(field(f, "newUnit"));
	}

	@Test
	public void dragAUnitAndTargetAnEnemy() throws Exception {
		// a unit mid-screen and an enemy beside it
		CGGeometry.CGSize w = CCDirector.sharedDirector().winSize();
		CGGeometry.CGPoint m = BackgroundMap.currentMap().convertToNodeSpace(CGGeometry.CGPointMake(w.width / 2, w.height / 2));
		GameObjectUnit u = level.createByUnitType(Private.class);
		u.initWithUnitManager(player);
		UnitManagerCollection.sharedInstance().createPlayerUnit(u, m.x, m.y);
		GameObjectUnit e = level.createByUnitType(Private.class);
		e.initWithUnitManager(enemy);
		enemy.createUnit(e, m.x - 100, m.y);
		app.step("wait 0.5");
		float x0 = u.position.x;
		CGGeometry.CGPoint a = CCDirector.sharedDirector().convertToUI(u.parent().convertToWorldSpace(u.position));
		CGGeometry.CGPoint b = CCDirector.sharedDirector().convertToUI(u.parent().convertToWorldSpace(CGGeometry.CGPointMake(x0 + 60, u.position.y)));
		// a drag held for a second: the unit follows the finger, and stops on release
		ev(android.view.MotionEvent.ACTION_DOWN, a.x, a.y);
		for (int i = 1; i <= 10; i++)
			ev(android.view.MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 10, a.y);
		assertTrue(u.isInDragMode && u.isSelected);
		app.frames(60);
		ev(android.view.MotionEvent.ACTION_UP, b.x, a.y);
		assertFalse(u.isInDragMode);
		assertTrue(u.position.x > x0 + 20);
		assertFalse(u.isSelected);
		// a tap on an enemy marks it as the target
		tap(e);
		assertTrue(e.isTargeted);
		assertSame(e, UnitManagerCollection.sharedInstance().unitTargeted);
	}

	@Test
	public void eachWeaponHurtsAnEnemyInRange() throws Exception {
		// machine gun, flamethrower, grenade, medic gun and rocket, each shooter paired with an enemy
		Class<?>[] shooters = {Private.class, Flamer.class, Grenadeer.class, Medic.class, Bazooka.class};
		CGGeometry.CGSize w = CCDirector.sharedDirector().winSize();
		CGGeometry.CGPoint m = BackgroundMap.currentMap().convertToNodeSpace(CGGeometry.CGPointMake(w.width / 2, w.height / 2));
		GameObjectUnit[] s = new GameObjectUnit[shooters.length], t = new GameObjectUnit[shooters.length];
		for (int i = 0; i < shooters.length; i++) {
			s[i] = place(shooters[i], player, m.x - 25, m.y + (i - 2) * 150);
			t[i] = place(Private.class, enemy, m.x + 25, m.y + (i - 2) * 150);
			t[i].hitPoints = t[i].maxHitPoints = 1000;
		}
		app.step("wait 4");
		for (int i = 0; i < shooters.length; i++)
			assertTrue(shooters[i].getSimpleName(), t[i].hitPoints < 1000);
	}

	GameObjectUnit place(Class<?> c, UnitManager um, float x, float y) throws Exception {
		GameObjectUnit u = level.createByUnitType(c.asSubclass(GameObjectUnit.class));
		u.initWithUnitManager(um);
		um.createUnit(u, x, y);
		return u;
	}

	@Test
	public void waveWalksToBaseFastForwardAndZoom() throws Exception {
		// zoom buttons scale the map
		float s = BackgroundMap.currentMap().scale();
		tap((CCNode) field(HudLayer.sharedInstance(), "hudZoomMinus"));
		app.step("wait 1");
		assertTrue(BackgroundMap.currentMap().scale() < s);
		tap((CCNode) field(HudLayer.sharedInstance(), "hudZoomPlus"));
		app.step("wait 1");
		assertEquals(s, BackgroundMap.currentMap().scale(), 0.01f);
		// fast forward during preparation skips it
		tap((CCNode) field(HudLayer.sharedInstance(), "hudSpeedControlPlay"));
		assertTrue(Director.isFastForwardEnabled());
		assertTrue(level.preparationSpeedUp);
		app.step("wait 3");
		assertTrue(level.preparationTime <= 0);
		// enemies spawn and walk to the base, which loses hitpoints
		GameObjectBase base = level.bases[0];
		for (int i = 0; i < 120 && base.hitPoints == base.maxHitPoints(); i++)
			app.step("wait 1");
		assertTrue(base.hitPoints < base.maxHitPoints());
		// a killed enemy drops its cash, carried over from earlier kills, as whole coins
		GameObjectUnit d = null;
		for (GameObjectUnit o : enemy.units)
			if (!o.isReachingBase)
				d = o;
		d.averageCash = 2.5f;
		float owed = (Float) field(level, "outstandingCash_") + 2.5f * GameConfig.GeneralConfig.COIN_DROP_TYPE_MULTIPLIER[d.unitTypeModifier];
		java.util.List<?> coins = (java.util.List<?>) field(CoinManager.sharedInstance(), "coins");
		int before = coins.size(), cash = level.currentCash();
		d.hitPoints = 0;
		app.step("wait 2");
		assertEquals((int) owed, coins.size() - before);
		assertEquals(owed - (int) owed, (Float) field(level, "outstandingCash_"), 0.001f);
		// a tap on a coin collects it: one coin, one cash
		GameObjectCoin c = (GameObjectCoin) coins.get(before);
		// the map shows the coin, as a player scrolls it into view
		BackgroundMap.currentMap().focusOn(c.position.x, c.position.y);
		app.step("wait 0.1");
		tap(c);
		app.step("wait 2");
		assertTrue(c.collected);
		assertEquals(cash + 1, level.currentCash());
	}
}

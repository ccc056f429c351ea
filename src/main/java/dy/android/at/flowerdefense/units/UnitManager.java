package dy.android.at.flowerdefense.units;

import com.dy.android.CoreGraphics.CGGeometry.CGSize;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.objects.GameObjectSpawnpoint;
import dy.android.at.flowerdefense.savegame.Util;

import java.util.ArrayList;

/**
 * Holds and ticks the units of one side (owner 0 = player, 1 = enemy): spawning, dying,
 * reaching a base, removal, touch hit tests and the per-unit AI hook.
 */
public class UnitManager {

	public int owner;
	public ArrayList<GameObjectUnit> units;
	// sum of threatValue of the living units
	public float totalThreatValue;
	public float currentRangeToLook;

	// index of the unit last centered by cycleUnitNext/Prev, -1 = none yet
	int cycleIndex = -1;

	public UnitManager(int inOwner) {
		owner = inOwner;
		units = new ArrayList<GameObjectUnit>();
		init();
	}

	public void init() {
		currentRangeToLook = GameConfig.ControlsConfig.PLAYER_TOUCH_RANGE_ON_UNSELECTED;
	}

	/**
	 * Puts a unit initialised by initWithUnitManager onto the map at x/y and starts it.
	 */
	public void createUnit(GameObjectUnit newUnit, float x, float y) {
		newUnit.setPosition(x, y);
		units.add(newUnit);
		// the map puts game objects into its object sectors
		BackgroundMap.currentMap().addChild(newUnit, (int) (GameObject.BASE_DRAW_ORDER_VALUE - y));
		newUnit.postInit();
		newUnit.onSpawn();
		// set now, so a sound played right after creation (factory purchase) is audible
		newUnit.screenPresence = Util.getScreenPresence(x, y);
	}

	public void createUnit(GameObjectUnit newUnit, GameObjectSpawnpoint spawnPoint) {
		createUnit(newUnit, spawnPoint.spawnPointX, spawnPoint.spawnPointY);
	}

	public void update(float dt) {
		float threat = 0;
		for (int i = 0; i < units.size(); i++) {
			GameObjectUnit u = units.get(i);
			if (u.isDead || u.forceRemove) {
				units.remove(i--);
				u.dispose();
				u.removeFromParentAndCleanup(true);
				continue;
			}
			if (!u.isDying && !u.isReachingBase) {
				if (u.hitPoints <= 0) {
					startDying(u);
				} else {
					callLiveAction(u, i, dt);
					threat += u.threatValue;
				}
			}
			u.update(dt);
		}
		totalThreatValue = threat;
	}

	/** Per-unit AI hook, called every frame for living units. */
	public void callLiveAction(GameObjectUnit unit, int index, float dt) {
	}

	public void startDying(GameObjectUnit unit) {
		unit.isDying = true;
		unit.deathTimer = 0;
		leaveBattle(unit);
		if (owner == 1) {
			Level.sharedInstance().onEnemyKilled(unit);
		}
	}

	public void startBaseReached(GameObjectUnit unit) {
		unit.isReachingBase = true;
		unit.baseReachedTimer = 0;
		leaveBattle(unit);
		if (unit.baseReachedSprite != null) {
			unit.startSimpleAnimation(unit.baseReachedSprite, unit.baseReachedAnimation, unit.contentSize().width / 2,
					unit.contentSize().height / 2, 0.1f, unit.baseReachedAnimationFrames);
			unit.addChild(unit.baseReachedSprite, 4);
		}
	}

	// stops the unit, drops its selection, takes it out of the collision checks and closes tips on it
	void leaveBattle(GameObjectUnit unit) {
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_OBJECT_DESTROYED, unit);
		unit.stop();
		unit.primaryAttackTarget = null;
		if (unit.isSelected || unit.isTargeted) {
			unit.onDeselect();
		}
		if (unit.collisionObj != null) {
			CollisionManager.sharedInstance().removeObject(unit.collisionObj);
			unit.collisionObj = null;
		}
	}

	/** End of the unit's path. */
	public void targetReached(GameObjectUnit unit) {
		unit.stop();
	}

	public void selectUnit(GameObjectUnit unit) {
	}

	public void deselectUnit(GameObjectUnit unit) {
	}

	public boolean touchBegan(float xPos, float yPos) {
		return false;
	}

	public void touchMove(float xPos, float yPos) {
	}

	public boolean touchEnded(float xPos, float yPos) {
		return false;
	}

	/**
	 * Nearest living unit within range (enlarged when zoomed out) of x/y, or null.
	 */
	public GameObjectUnit findUnitByCoord(float x, float y, float range) {
		float r = BackgroundMap.currentMap().enlargeTouchArea(range);
		double best = r * r;
		GameObjectUnit found = null;
		for (GameObjectUnit u : units) {
			if (u.isDying || u.isDead || u.isReachingBase) {
				continue;
			}
			double d = u.getSquareDistance(x, y);
			if (d < best) {
				best = d;
				found = u;
			}
		}
		return found;
	}

	/**
	 * Keeps units on the map. A unit that was outside at the start of the frame (enemies spawn
	 * off the map) is left alone until it has entered.
	 */
	public void playfieldCorrection(GameObjectUnit unit) {
		CGSize s = BackgroundMap.currentMap().contentSize();
		if (unit.prevPosX < 0 || unit.prevPosY < 0 || unit.prevPosX > s.width || unit.prevPosY > s.height) {
			return;
		}
		float x = Math.max(0, Math.min(s.width, unit.position.x));
		float y = Math.max(0, Math.min(s.height, unit.position.y));
		if (x != unit.position.x || y != unit.position.y) {
			unit.setPosition(x, y);
		}
	}

	public void clearCycleStack() {
		cycleIndex = -1;
	}

	public void cycleUnitNext() {
		cycleUnit(1);
	}

	public void cycleUnitPrev() {
		cycleUnit(-1);
	}

	// centers the screen on the next living unit in the given direction
	void cycleUnit(int step) {
		int n = units.size();
		for (int k = 0; k < n; k++) {
			cycleIndex = ((cycleIndex < 0 && step < 0 ? 0 : cycleIndex) + step + n) % n;
			GameObjectUnit u = units.get(cycleIndex);
			if (!u.isDying && !u.isReachingBase) {
				u.centerOnScreen();
				return;
			}
		}
	}
}

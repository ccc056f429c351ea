/*
 * Models a player base on the map: it tracks hit points, takes damage from units, and pulls its
 * linked map objects down with it when destroyed. initWithDictionary reads the base index from a
 * digit in the object's name, takes max hit points from the level and registers for pause and
 * resume events. attachConnectedObjects must run next: it resolves the target names into connected
 * objects and creates the hit point bar and warning indicator that damageBase, addMaxHP and
 * repairBase later update. The first non-null connected object, the primary connection, anchors
 * the bar, the coins, the tutorial box and the camera.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;
import android.util.Log;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.hud.BaseHitpoint;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.hud.ObjectIndicator;
import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class GameObjectBase extends GameObjectWaypoint {

	private static final int BASE_UNDER_ATTACK_SOUND = R.raw.generic_base_under_attack_1;
	private static final int BASE_DESTROYED_SOUND = R.raw.generic_base_destroyed;
	
	@Annotation.Save protected float maxHitPoints;
	@Annotation.Save protected float hitPoints;

	@Annotation.Save public boolean alive;

	/**
	 * Level-given max hit points, kept unchanged so addMaxHP always scales from this value and
	 * bonuses do not stack.
	 */
	private float regularMaxHP;

	/**
	 * Semicolon-separated names of map objects; attachConnectedObjects turns them into
	 * connectedGameObjectsList.
	 */
	@Annotation.Save protected String target;
	/**
	 * getPrimaryConnection and syncStatus skip null entries when reading this list.
	 */
	public ArrayList<GameObject> connectedGameObjectsList;
	
	protected BaseHitpoint hpObject;
	protected ObjectIndicator indicator;
	
	protected AudioPlayer baseUnderAttack;
	protected AudioPlayer baseDestroyed;

	@Override
	public void initWithDictionary(NSDictionary dict, Level level, BackgroundMap map) {
		super.initWithDictionary(dict, level, map);
		setColor(0xFF, 0x7F, 0x7F);

		int index = -1;

		// The checks run in order and the last match wins, so a name holding both "1" and "3"
		// gives index 2; a name with none of the digits gives -1.
		if (name.contains("1"))
			index = 0;
		if (name.contains("2"))
			index = 1;
		if (name.contains("3"))
			index = 2;

		if (GameConfig.DebugConfig.DEBUG_MAP_PARSER && index == -1) {
			Log.e("MapParser", "Base has invalid name: " + name);
		}

		// The chained assignment gives current, max and regular hit points the same starting
		// value.
		regularMaxHP = hitPoints = maxHitPoints = Level.sharedInstance().getBaseHitpoints(index);
		alive = true;

		target = dict.getStringValue("target");

		connectedGameObjectsList = new ArrayList<GameObject>();
		
		baseUnderAttack = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, BASE_UNDER_ATTACK_SOUND);
		baseDestroyed = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, BASE_DESTROYED_SOUND);

		level.onBaseCreated(this, index);
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME);
	}

	/**
	 * Scales current and max hit points by the same ratio, so the bar's percentage does not
	 * change. Example: regular 100, max 100, hp 50, add 20 gives ratio 1.2, max 120, hp 60, still
	 * 50%. A second call with 20 gives 120/120 = 1, so nothing changes; add 0 brings back the
	 * regular max. Does nothing once the base is dead, and needs hpObject from
	 * attachConnectedObjects.
	 */
	public void addMaxHP(int add) {
		if (alive) {
			float ratio = (regularMaxHP + add) / maxHitPoints;

			maxHitPoints *= ratio;
			hitPoints *= ratio;

			hpObject.updateProgress(hitPoints * 100 / maxHitPoints);
		}
	}

	public float maxHitPoints() {
		return maxHitPoints;
	}

	/**
	 * Returns whether the base is still alive after the unit's damage.
	 */
	public boolean damageBase(GameObjectUnit gou) {
		// The quick tip can only appear on the first hit taken at full health.
		if (hitPoints == maxHitPoints)
			displayBaseDamageQT();

		hitPoints -= gou.baseDamage;

		if (GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
			System.out.println("Base HP after damage:" + hitPoints + "/" + maxHitPoints + "  (damage made by unit:"+gou.baseDamage+")");

		Sound.startSound(baseUnderAttack);
		HudLayer.sharedInstance().disableFastForward();
		
		BackgroundMap.currentMap().screenShake(.2f);
		// Hit points are clamped at zero, then the destruction sequence runs: sound, destroyed
		// event, factory teardown, big shake and level notification.
		if (hitPoints <= 0.0f) {
			hitPoints = 0.0f;

			alive = false;
			
			Sound.startSound(baseDestroyed);
			
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_OBJECT_DESTROYED, this);

			for (GameObject g : connectedGameObjectsList) {
				if (g instanceof GameObjectFactory) {
					GameObjectFactory f = (GameObjectFactory) g;
					f.destroy();
				}
			}

			BackgroundMap.currentMap().screenShake(1.f);
			Level.sharedInstance().onBaseDestroyed(this, true);
		}

		// If the base is off screen, the warning indicator is shown for five seconds.
		if (!BackgroundMap.currentMap().isVisibleOnMap(this))
			indicator.setDuration(5.0f);

		hpObject.updateProgress(hitPoints * 100 / maxHitPoints);

		int n = connectedGameObjectsList.size();
		
		// Ambient connections play a small hit effect while the base lives; on its death they play
		// a stronger hit and their destroy animation.
		for (int i = 0; i < n; i++) {
			if (connectedGameObjectsList.get(i) instanceof GameObjectAmbient) {
				GameObjectAmbient goa = (GameObjectAmbient) connectedGameObjectsList.get(i);

				if (alive) {
					goa.isHit(5, 0.1f);
				}
				else {
					goa.isHit(60, 0.025f);
					goa.isDestroyed(2.f, 1.5f, 1.0f);
				}
			}
		}

		return alive;
	}

	/**
	 * Spawns six coins at the primary connection at scale 0.1. Each moves over 0.5 s to a spot
	 * along two tile widths centred on the base and grows to full scale over 1 s. Example with
	 * tile width 32: targets run from x-32 in steps of about 10.7 up to about x+21.3.
	 */
	public void addCoins() {
		for (int e = 0; e < 6; e++) {
			GameObjectCoin c = GameObjectCoin.createWithSprite();
			float x = position.x - BackgroundMap.currentMap().tileSize().width + e * 2 * BackgroundMap.currentMap().tileSize().width / 6.f;
			float y = position.y;

			// nextInt(8) gives 0..7, so the x jitter is -3..4 and the y jitter is -7..8.
			x += 4 - CGGeometry.rand.nextInt(8);
			y += 8 - CGGeometry.rand.nextInt(16);

			GameObject source = getPrimaryConnection();
			float sourceX = source.position.x;
			float sourceY = source.position.y;

			c.setPosition(sourceX, sourceY);

			CoinManager.sharedInstance().add(c);
			BackgroundMap.currentMap().addChild(c, 1);

			c.setScale(0.1f);

			CCActionInterval.CCMoveTo moveAction = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, .5f, x, y);
			c.runAction(moveAction);

			CCActionInterval.CCScaleTo scaleAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1.f, 1.f);
			c.runAction(scaleAction);
		}
	}

	/**
	 * Heals by healPowerBase times the modifier and caps the result at max hit points.
	 */
	public void repairBase(float finalDamageModifier, float healPowerBase) {
		hitPoints += (healPowerBase * finalDamageModifier);
		if (hitPoints > maxHitPoints)
			hitPoints = maxHitPoints;

		hpObject.updateProgress(hitPoints * 100 / maxHitPoints);
		hpObject.repair();
	}

	public void previewRepair() {
		hpObject.previewRepair();
	}
	
	/**
	 * Scrolls to the primary connection, not to the base's own position.
	 */
	@Override
	public void centerOnScreen() {
		GameObject obj = getPrimaryConnection();
		BackgroundMap.currentMap().scrollTo(obj.position.x, obj.position.y);
	}

	/**
	 * Connected objects are looked up on the current map, so those objects must already exist.
	 * With no target the list stays empty and the hit point bar sits on the base itself.
	 */
	public void attachConnectedObjects() {
		GameObject o;

		if (target != null) {
			String[] nextTarget = target.split(";");

			for (int i = 0; i < nextTarget.length; i++) {
				o = BackgroundMap.currentMap().getObjectByName(nextTarget[i]);
				
				connectedGameObjectsList.add(o);
				
				if (o instanceof GameObjectAmbient) {
					GameObjectAmbient goa = (GameObjectAmbient) o;

					goa.initHitAnimationFramesWithName("sfx_explosion_small", new int[] { 0, 1, 2, 3, 4, 5 });
					goa.initDeathAnimationFramesWithName("sfx_explosion_big", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });

				}
			}
		}

		attachHitpointObject();
	}

	/**
	 * Returns the first non-null connected object, or the base itself when there is none.
	 */
	private GameObject getPrimaryConnection() {
		if (connectedGameObjectsList != null) {
			int n = connectedGameObjectsList.size();
			
			for (int i = 0; i < n; i++) {
				GameObject obj = connectedGameObjectsList.get(i);
				
				if (obj != null)
					return obj;
			}
		}
		
		return this;
	}

	private void attachHitpointObject() {
		hpObject = BaseHitpoint.node(BaseHitpoint.class);
		hpObject.setProgress(hitPoints * 100 / maxHitPoints);

		GameObject obj = getPrimaryConnection();
		// The bar sits 50 above the centre of a connected object, or 60 above the centre of the
		// base itself.
		int h = (obj != this) ? 50 : 60;

		obj.addChild(hpObject, 50);
		hpObject.setPosition(obj.contentSize().width / 2, obj.contentSize().height / 2 + h);

		// The indicator lives on the HUD at z 9999 and stays hidden until damageBase gives it a
		// duration.
		indicator = ObjectIndicator.createWithObject(obj, "attack_warning_", ".png", 1, 6, 50, 44, false, 0, true);
		indicator.setAutoFadeEnabled(true);
		indicator.setVisible(false);

		HudLayer.sharedInstance().addChild(indicator, 9999);
	}

	private void displayBaseDamageQT() {
		// Tutorial 0 is marked as displayed right away, so each profile sees it once.
		if (UserProfile.currentProfile().tutorialAvailable(0)) {
			UserProfile.currentProfile().setTutorialDisplayed(0);

			GameObject primaryObj = getPrimaryConnection();

			QuickTutorialBox box = QuickTutorialBox.createWithGameEvent(2, R.string.T_QUICK_TIP_DEFEND_BASE, false,
					(String[]) null);
			box.setPosition(primaryObj.position.x, primaryObj.position.y);
			box.setBackgroundFrame("textbox_red.png");

			BackgroundMap.currentMap().hooverLayer().addChild(box);
			
			// The box is passed as the message object of a scheduler callback event.
			Message msg = Message.obtain();
			msg.what = GameEvent.EVENT_SCHEDULER_CALLBACK;
			msg.obj = box;
			msg.arg1 = 5;

			GameEventDispatcher.sharedDispatcher().queueMessage(msg);
		}
	}

	/**
	 * After loading, a base saved at zero hit points marks its connections destroyed and notifies
	 * the level, passing false where damageBase passes true.
	 */
	@Override
	protected void syncStatus(HashMap<Integer, GameObject> objects, NSDictionary objectData) {
		if (hitPoints <= 0.0f) {
			if (connectedGameObjectsList != null) {
				int n = connectedGameObjectsList.size();
				
				for (int i = 0; i < n; i++) {
					if (connectedGameObjectsList.get(i) != null) {
						connectedGameObjectsList.get(i).setDestroyed();
					}
				}
			}

			Level.sharedInstance().onBaseDestroyed(this, false);
		}
	}
	
	/**
	 * Pausing and resuming reach the scheduler and the actions of each child node. The event is
	 * then passed to the superclass in every case.
	 */
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
		case GameEvent.EVENT_PAUSE_GAME:
			for (CCNode c : children()) {
				if (c != null) {
					CCScheduler.sharedScheduler().pauseTarget(c);
					CCActionManager.sharedManager().pauseTarget(c);
				}
			}
			break;
		case GameEvent.EVENT_RESUME_GAME:
			for (CCNode c : children()) {
				if (c != null) {
					CCScheduler.sharedScheduler().resumeTarget(c);
					CCActionManager.sharedManager().resumeTarget(c);
				}
			}
			break;
		}		
		
		super.handleEvent(event);
	}	

}

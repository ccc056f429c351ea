/*
 * Models a coin sprite that spins, drifts toward a nearby player unit, and is collected when a
 * unit comes close or the player selects it. Each frame, update picks the nearest eligible player
 * unit. The range constants are compared with squared distances, so COLLECT_RANGE 576 means 24
 * units, ATTRACT_MIN_RANGE 144 means 12 and ATTRACT_MAX_RANGE 4096 means 64. Collection plays a
 * burst while the coin rises, posts a coin-collected event and credits the level; endCollect then
 * sets forceRemove and hides the coin. Uncollected coins save themselves and register with
 * CoinManager again on load.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.R;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class GameObjectCoin extends GameObject {
	private static final int COIN_COLLECT_SOUND = R.raw.generic_coin;
	
	/**
	 * Attraction speed gain per second; the lifetimes are in seconds since creation.
	 */
	public static final float SPEED_INC = 300.0f;
	public static final float MIN_LIFETIME_TO_COLLECT = 0.75f;
	public static final float MIN_LIFETIME_TO_ATTRACT = 1.5f;

	/**
	 * All three ranges are squared distances.
	 */
	public static final int ATTRACT_MAX_RANGE = 0x1000;
	public static final int ATTRACT_MIN_RANGE = 144;
	public static final int COLLECT_RANGE = 576;

	@Annotation.Save public float lifeTime;
	@Annotation.Save public float speed;
	@Annotation.Save public float scaleV;
	@Annotation.Save public boolean collected;
	@Annotation.Save public boolean forceRemove;

	public CCAnimation coinAnimation;
	public CCAnimation coinCollectAnimation;
	
	/**
	 * Set by collectBySelect so the next update collects the coin whatever its distance.
	 */
	private boolean collectBySelect;

	public AudioPlayer coinCollect;

	public ArrayList<CCSpriteFrame> coinFrames;

	public ArrayList<CCSpriteFrame> coinCollectFrames;

	/**
	 * Creates a coin with its animations, sound and per-frame update already set up.
	 */
	public static GameObjectCoin createWithSprite() {
		GameObjectCoin c = new GameObjectCoin();
		c.initAnimation();
		return c;
	}

	/**
	 * The loop animation has 4 frames at 0.1 s and repeats forever. The collect animation has 11
	 * frames at 0.075 s, about 0.83 s in all.
	 */
	public void initAnimation() {
		super.init();

		coinFrames = new ArrayList<CCSpriteFrame>();
		coinCollectFrames = new ArrayList<CCSpriteFrame>();

		for (int e = 1; e <= 4; e++)
			coinFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("coin_" + e + ".png"));

		for (int e = 1; e <= 11; e++)
			coinCollectFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("coin_fx_" + e + ".png"));

		coinAnimation = CCAnimation.animationWithFrames(CCAnimation.class, coinFrames);
		coinAnimation.setDelay(0.1f);

		coinCollectAnimation = CCAnimation.animationWithFrames(CCAnimation.class, coinCollectFrames);
		coinCollectAnimation.setDelay(0.075f);

		FxAnimation.CCAnimateEx m = (FxAnimation.CCAnimateEx) FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, coinAnimation);
		CCAction.CCRepeatForever a = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, m);
		runAction(a);

		forceRemove = false;
		collected = false;
		canChangePosition = true;
		forceReorder = true;
		speed = 0.f;
		lifeTime = 0.f;
		scaleV = 1.f;
		coinCollect = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, COIN_COLLECT_SOUND);

		scheduleUpdate();
	}

	/**
	 * Has no effect once the coin is collected. Collection still waits for
	 * MIN_LIFETIME_TO_COLLECT.
	 */
	public void collectBySelect() {
		if (collected == false)
			collectBySelect = true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		CCActionInstant ac;
		CCActionInterval.CCSequence se;

		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		GameObjectUnit nearestUnit = null;

		float dist = 0.f;
		// Starting at the max range means units 64 or more away are never chosen, and nearestUnit
		// then stays null.
		float bestDist = ATTRACT_MAX_RANGE;

		for (GameObjectUnit u : um.units) {
			dist = (position.x - u.position.x) * (position.x - u.position.x) + (position.y - u.position.y) * (position.y - u.position.y);

			if (dist < bestDist && !u.isDying && !u.isDead && !u.isReachingBase) {
				// a collected coin takes any unit in range,
				// an uncollected one only a unit that is moving
				if ((collected == true) || (u.currentSpeed > 1.0f)) {
					bestDist = dist;
					nearestUnit = u;
				}
			}
		}

		lifeTime += dt;

		// Collects when a unit is within 24 units or the coin was selected, but only once and only
		// after 0.75 s.
		if (((bestDist < COLLECT_RANGE) || (collectBySelect == true)) && (collected == false) && (lifeTime > MIN_LIFETIME_TO_COLLECT)) {
			FxAnimation.CCAnimateEx m = (FxAnimation.CCAnimateEx) FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, coinCollectAnimation);
			CCActionInterval.CCRepeat cr = CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class, m, 1);
			ac = CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "endCollect");

			// The coin rises 50 over the same duration as the burst, and the two run together
			// before endCollect is called.
			CCActionInterval mb = CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class,
					CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, cr.duration(), 0.f, 50.f));
			se = CCActionInterval.CCSequence.actions(CCActionInterval.CCSpawn.actions(cr, mb), ac, null);

			parent().reorderChild(this, 0x2710);

			canChangePosition = false;
			forceReorder = false;

			runAction(se);

			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_COIN_COLLECTED, this);

			// From here on this branch is skipped, so the level is credited once per coin.
			collected = true;

			Level.sharedInstance().collectCoin();
			Sound.startSound(coinCollect);

			setScale(1.f);
		} else {
			// Attraction works between 12 and 64 units. A collected coin can also reach here, so
			// it keeps following a unit during its burst.
			if ((bestDist < ATTRACT_MAX_RANGE) && (bestDist > ATTRACT_MIN_RANGE)) {
				if (lifeTime > MIN_LIFETIME_TO_ATTRACT) {
					// Speed builds up: after 1 s of attraction it is 300 units per second.
					speed += SPEED_INC * dt;

					float difX = (nearestUnit.position.x - position.x);
					float difY = (nearestUnit.position.y - position.y);

					float d = (difX * difX) + (difY * difY);

					// Skips movement when nearly on top of the unit, to avoid dividing by a tiny
					// length.
					if (d > 1.f) {
						d = (float) Math.sqrt(d);

						difX /= d;
						difY /= d;

						setPosition(position.x + speed * difX * dt, position.y + speed * difY * dt);
					}

					if (!collected) {
						// Shrinks 1.0 per second down to 0.25, which it reaches after 0.75 s.
						// scaleV is never reset, even when the scale is set back to 1.
						scaleV -= dt;
						setScale(Math.max(scaleV, .25f));
					}
				} else
					setScale(1.f);
			} else
				setScale(1.f);
		}

		forceReorder = true;
	}

	/**
	 * Called by name through the "endCollect" callback in update, so renaming it breaks
	 * collection.
	 */
	public void endCollect(final CCNode o) {
		forceRemove = true;
		o.setVisible(false);
	}

	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
		case GameEvent.EVENT_SAVE_GAME:
			// Only uncollected coins are saved; the save event is not passed to the superclass.
			if (collected == false) {
				ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) event.obj;
				objects.add(save());
			}
			break;
		default:
			super.handleEvent(event);
			break;
		}
	}

	@Override
	protected void loadObject(final NSDictionary objectData) {
		initAnimation();
		
		// Adds half the saved width and height to the saved x and y to get the centre point.
		setPosition(objectData.getFloatValue("x") + objectData.getFloatValue("width") / 2.0f, objectData.getFloatValue("y") + objectData.getFloatValue("height") / 2.0f);

		BackgroundMap.currentMap().addChild(this, 100000);
		BackgroundMap.currentMap().updateSector(this);
	}

	@Override
	protected void syncStatus(HashMap<Integer, GameObject> objects, NSDictionary objectData) {
		CoinManager.sharedInstance().add(this);
	}
}

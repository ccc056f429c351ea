package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.objects.GameObjectCollectable;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class Mine extends GameObjectCollectable {
	
	/**
	 * Maximum splash damage range in Pixel
	 */
	public final static float SPLASH_DAMAGE_RANGE = 36;
	
	/**
	 * Minimum percent damage cap, only used for the outer ring of splash damage
	 */
	public final static float SPLASH_DAMAGE_MIN_CAP = 0.75f;
	
	/**
	 * Damage in HP that will be applied to units within the splash range
	 */
	@Annotation.Save
	private float							damage;
	
	/**
	 * Sound to be played when the mine explodes
	 */
	private AudioPlayer				explosionSound;
	
	/**
	 * Cache for the explosion animation
	 */
	private ArrayList<CCSpriteFrame> explosionAnimationFrames;
	
	/**
	 * The unit that picked up this crate
	 */
	private GameObjectUnit collector;
	
	public static Mine create(float damageValue)
	{
		Mine m = new Mine();
		m.initMine(damageValue);
		return m;
	}

	public void initMine(float damageValue)
	{
		this.init();
		damage = damageValue;
		
		initWithSpriteFrameName("mine.png");
		this.setOpacity(255);
		
		this.setAnchorPoint(0.5f, 0.5f);
		
		// Load sound
		this.explosionSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, R.raw.explosion_big_2);
		
		collisionObj = CollisionObjectCircle.createWithRadius(this, 12);
		CollisionManager.sharedInstance().addObject(collisionObj);
	}
	
	@Override
	public boolean onCollect(GameObjectUnit col)
	{
		// Only units of owner 1 trigger the mine
		boolean collected;
		if (col.parentManager.owner == 1)
			collected = true;
		else
			collected = false;
		
		// When a unit collects this upgrade it explodes
		if (collected)
		{
			this.collector = col;
			// Delay explosion for a bit
			this.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f), CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "explode")));
		}
		
		return collected;
	}
	
	/**
	 * Explodes the mine
	 */
	public void explode()
	{
		if (collector != null)
		{
			if (collector.hitPoints > 0)
			{
				final int SPLASH_DAMAGE_TYPE = 2;
				
				// Get enemies and splash damage them
				ArrayList<GameObjectUnit> enemies = UnitManagerCollection.sharedInstance().getEnemyManager().units;
				for (GameObjectUnit unit : enemies)
				{
					// Squared distance between mine and unit
					float centeralDistance = ((position.x - unit.position.x) * (position.x - unit.position.x) + (position.y - unit.position.y) * (position.y - unit.position.y));
					float maxRadius = SPLASH_DAMAGE_RANGE;
					
					// Unit within splash range and not dying or reaching the base?
					if (centeralDistance < maxRadius * maxRadius && !unit.isDying && !unit.isReachingBase)
					{
						// Do immediate splash damage
						float damageModifier = (float) (1 - ((double) Math.sqrt(centeralDistance)) / ((double) maxRadius));
						// Attenuate the hit on armored units
						damageModifier *= (100f - unit.baseArmor) / 100f;
						damageModifier *= (100f - unit.specificArmor[SPLASH_DAMAGE_TYPE]) / 100f;
						// Remap damage to be within [SPLASH_DAMAGE_MIN_CAP, 1]
						damageModifier += SPLASH_DAMAGE_MIN_CAP * (1 - damageModifier);
						// Actual damage
						float damageThisFrame = damage * damageModifier;
						// Apply Damage
						unit.hitPoints -= damageThisFrame;
						unit.flameGrilledOnly = false;
					}
				}
			}
		}
		
		// One time use
		onLeaveBattlefield();
	}
	
	@Override
	protected void onEnterBattlefield()
	{
		this.setOpacity(0);
		CCActionInterval.CCSequence fadeInAni = CCActionInterval.CCSequence.actions(	CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 2.5f, 255),
												CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "addToBattlefield"));
		this.runAction(fadeInAni);
	}
	
	@Override
	protected void onLeaveBattlefield()
	{
		this.setColor(255, 255, 255);
		
		CGGeometry.CGPoint onScreenPos = new CGGeometry.CGPoint();
		BackgroundMap.currentMap().screenPosition(this, CGGeometry.CGPointZero, onScreenPos);
		
		// Volume falls off with the squared distance from the screen center
		float viewDissapearDistance = Math.max(CCDirector.sharedDirector().winSize().width, CCDirector.sharedDirector().winSize().height) / 2;
		viewDissapearDistance = viewDissapearDistance * viewDissapearDistance + viewDissapearDistance * viewDissapearDistance;
		float currentDistance = ((CCDirector.sharedDirector().winSize().width / 2 - onScreenPos.x) * (CCDirector.sharedDirector().winSize().width / 2 - onScreenPos.x) + (CCDirector.sharedDirector().winSize().height / 2 - onScreenPos.y) * (CCDirector.sharedDirector().winSize().height / 2 - onScreenPos.y));
		// Volume in [0, 1] based on the distance to the view center
		float scaleFactor = Math.max(0, 1 * (viewDissapearDistance - currentDistance) / viewDissapearDistance);
		
		explosionSound.setVolume(scaleFactor, scaleFactor);
		Sound.startSound(explosionSound);
		
		this.initExplosionAnimationFramesWithName("sfx_explosion_medium", new int[] {0,1,2,3,4,5,6,7,8});
		CCAnimation explosionAnimation = CCAnimation.animationWithFrames(CCAnimation.class, explosionAnimationFrames);
		explosionAnimation.setDelay(0.1f);
		
		// Remove if Animation is done
		this.runAction(	CCActionInterval.CCSequence.actions(
								FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, explosionAnimation),
								CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "removeFromBattlefield")
								) );
	}
	
	public void removeFromBattlefield()
	{
		CollisionManager.sharedInstance().removeObject(collisionObj);
		removeFromParentAndCleanup(true);
	}
	
	public void addToBattlefield()
	{
		// Enable colliding units with this upgrade after the fade in action is done
		CollisionManager.sharedInstance().addObject(collisionObj);
	}
	
	/**
	 * Looks up the sprite frames for the explosion animation in the sprite frame cache and fills them into the array.
	 * 
	 * @param string The frame name prefix without "_N.png"
	 * @param frameIndexes The indexes that should be used, starting with 0
	 */
	public void initExplosionAnimationFramesWithName (String string, int [] frameIndexes)
	{
		this.explosionAnimationFrames = new ArrayList<CCSpriteFrame>();
		
		for (int i = 0; i < frameIndexes.length; i++)
		{
			int frameIndex = frameIndexes[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(string + "_" + (frameIndex+1) + ".png");
			explosionAnimationFrames.add(frm);
		}
	}
	
	@Override
	public void handleEvent(Message evt) {
		switch (evt.what)
		{
			case GameEvent.EVENT_SAVE_GAME:
			{
				if (!this.isCollected)
				{
					ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) evt.obj;
					objects.add(save());
				}
				
				break;
			}
			default:
				super.handleEvent(evt);
				break;
		}
	}
	
	@Override
	protected void saveCocosData(NSDictionary data) {
		super.saveCocosData(data);
		data.setObject("x", this.position.x);
		data.setObject("y", this.position.y);
	}
	
	@Override
	protected void loadObject(NSDictionary objectData) {
		initMine(objectData.getFloatValue("damage"));
		
		name = objectData.getStringValue("name");
		float x = objectData.getFloatValue("x");
		float y = objectData.getFloatValue("y");
		this.setPosition(x, y);
		
		BackgroundMap.currentMap().addChild(this, objectData.getIntValue("zOrder"));
		BackgroundMap.currentMap().updateSector(this);
	}
	
	@Override
	protected void saveCustomData(NSDictionary data) {
		super.saveCustomData(data);
		if (this.collector != null) data.setObject("collector", this.collector.id);
	}
	
	@Override
	protected void syncStatus(HashMap<Integer, GameObject> loadedObjectDictionary, NSDictionary objectData) {
		super.syncStatus(loadedObjectDictionary, objectData);
		this.collector = (GameObjectUnit) loadedObjectDictionary.get(objectData.objectForKey("collector"));
	}
}

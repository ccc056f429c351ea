/*
 * Keeps every live shot and muzzle smoke for the game and drives shots each frame from update.
 * Weapons register new shots through addShot, which also puts visible shots and optional muzzle
 * smoke onto the current map. update moves each shot and, once it reaches its target, either
 * spreads splash damage over the opposing side's units or hits the single target through
 * inflictDamage, then removes and disposes it. The manager is a lazily created singleton; dispose
 * clears the shot list and drops the instance so the next sharedInstance call builds a fresh one.
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;
import java.util.Random;

/**
 * ShotManager.java
 * Flower Defense
 *
 * Handles all shots (like bullets, flamethrower, etc).
 *
 */

public class ShotManager extends CCNode 
{
	/**
	 * Null until the first sharedInstance call and again after dispose.
	 */
	public static ShotManager sharedInstance;
	
	/**
	 * Cooldown in seconds that a unit's lastHitTimer must exceed before another hit animation may
	 * start on it.
	 */
	public static final float MIN_IMPACT_ANIMATION_TIME = 0.5f;
	
	public ArrayList<Shot> shots;
	
	public ArrayList<MuzzleSmoke> muzzleSmokes;
	
	public Random rnd;
	
	/**
	 * Synchronized so that concurrent first calls create and init a single manager; init must run
	 * before the lists are usable.
	 */
	public static synchronized ShotManager sharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new ShotManager();
			sharedInstance.init();
		}

		return sharedInstance;
	}
	
	@Override
	public void init()
	{
		super.init();
		shots = new ArrayList<Shot>();
		muzzleSmokes = new ArrayList<MuzzleSmoke>();
		rnd = new Random();
	}
	
	@Override
	public void update(float dt)
	{
		Shot shot;
		
		// Iterating by index, with i-- after a removal, keeps the element that slides into the
		// freed slot from being skipped.
		for (int i=0;i<shots.size();i++)
		{
			shot = shots.get(i);
			boolean shotIsComplete = false;
			
			if (shot.sourceUnit != null)
			{
				shot.move(dt);
				
				if (shot.targetReached)
				{
							
					// shot is at the end of its path
					if (shot.sourceUnit.splashDamageRange > 0)
					{
						// this shot creates a splash damage effect!
						UnitManager unitManager = null;
						// Owner 1 picks the player unit manager and any other owner picks the
						// enemy manager, so splash damage is applied to the units of the manager
						// selected here.
						if (shot.sourceUnit.parentManager.owner == 1)
						{
							unitManager = (UnitManager)UnitManagerCollection.sharedInstance().getPlayerUnitManager();
						} else {
							unitManager = (UnitManager)UnitManagerCollection.sharedInstance().getEnemyManager();
						}
						
						float maxRange = shot.sourceUnit.splashDamageRange;
						GameObjectUnit unit;
						
						
						for (int j=0;j<unitManager.units.size();j++)
						{
							unit = (GameObjectUnit)unitManager.units.get(j);
							
							// Squared distance, compared with maxRange squared so no square root
							// is needed for units out of range.
							float currentDistance = (float) ( (shot.position.x - unit.position.x) * (shot.position.x - unit.position.x)  + (shot.position.y - unit.position.y) * (shot.position.y - unit.position.y)  );
							if (currentDistance < maxRange * maxRange)
							{
								if (!unit.isDying && !unit.isReachingBase && !unit.isProtected)
								{
									// this unit takes splash damage!
									
									float linearDistanceModifier = (float)(1.0f - Math.sqrt(currentDistance) / maxRange);
									
									// The damage modifier falls linearly from 1 at the impact
									// point towards splashDamageMinCap at the edge of the range.
									// Example: range 50, unit 25 away, min cap 0.2 gives linear
									// 0.5 and final 0.8 * 0.5 + 0.2 = 0.6.
									float finalDamageModifier = (1.0f - shot.sourceUnit.splashDamageMinCap) * linearDistanceModifier + shot.sourceUnit.splashDamageMinCap;
									
									inflictDamage(shot, unit, finalDamageModifier, dt);
								}
							}
						}									
					} else {
						// this shot does not have a splash damage
						if (shot.targetUnit != null && !shot.targetUnit.isDying && !shot.targetUnit.isReachingBase && !shot.targetUnit.isProtected)
						{
							// A non-splash shot hits only its own target unit, at full modifier 1,
							// and only if that unit is not dying, reaching base or protected.
							inflictDamage(shot, shot.targetUnit, 1, dt);
						}
					}	
								
					if (shot.hasExplosion)
					{
						shot.createExplosion();
					}
					
					shotIsComplete = true;
				}
			} else {
				// shot has no source unit; just remove it!
				shotIsComplete = true;
			}
			
			if (shotIsComplete)
			{
				// The shot leaves the list first, then its node is detached from the map and
				// disposed.
				shots.remove(i);
				i--;
				
				shot.removeFromParentAndCleanup(true);
				shot.dispose();
			}
		}
	}
	
	/**
	 * Applies one hit to a unit. Hit animations are shown only on fast frames, but the damage
	 * itself always applies while the unit has hit points left.
	 */
	public void inflictDamage(Shot shot, GameObjectUnit unit, float damageModifier, float dt)
	{
		if (dt < 0.025f)
		{
			// only run this if we have a good framerate!
			
			// play hitAnimation, if we have one
			if (unit.hasHitAnimation && !shot.hasExplosion && shot.sourceUnit.weapon.damageType != Weapon.DAMAGE_TYPE_FIRE && unit.lastHitTimer > MIN_IMPACT_ANIMATION_TIME)
			{
				// no hit animation for fire damage; new hit animations are limited by a cooldown
				
				int hitAnimationSlotFound = -1;
				
				// Five hit sprite slots per unit; the first one not currently attached as a child
				// is reused, and if all five are busy no animation starts.
				for (int i=0;i<5;i++)
				{
					if (!unit.children().contains(unit.hitSprite[i]))
					{
						hitAnimationSlotFound = i;
						break;
					}
				}
				if (hitAnimationSlotFound >= 0)
				{
					unit.lastHitTimer = 0;
		
					// The hit point is the centre of the unit's content plus the impact area
					// origin plus a random fraction of the impact area size, so repeated hits land
					// at different spots.
					float hitPositionX = unit.contentSize().width*0.5f + unit.impactArea.origin.x + (float)(CGGeometry.rand.nextFloat() * unit.impactArea.size.width);
					float hitPositionY = unit.contentSize().height*0.5f + unit.impactArea.origin.y + (float)(CGGeometry.rand.nextFloat() * unit.impactArea.size.height);
				
				
					unit.startSimpleAnimation(unit.hitSprite[hitAnimationSlotFound], unit.hitAnimation[hitAnimationSlotFound], hitPositionX, hitPositionY, 0.1f, unit.hitAnimationFrames);
					unit.addChild(unit.hitSprite[hitAnimationSlotFound], 4);
				}
			}
		}
		
		// Only a unit with positive hit points takes damage, so the defeat or success sound below
		// plays at most once, when hit points drop from above zero to zero or below.
		if (unit.hitPoints > 0)
		{
			// unit still alive
			
			float damage = shot.damage * damageModifier;
			float unitDamageModifier = 1;
			
			if (unit.turret != null)
			{
				unitDamageModifier += shot.sourceUnit.weapon.vehicleXtraDamage;
			}
			
			// calculate for critical hit
			if (CGGeometry.rand.nextFloat() < shot.sourceUnit.weapon.critChance)
			{
				// simple approach
				damage *=2;
			}
			
			// specific armor
			int damageType = shot.sourceUnit.weapon.damageType;
			// The damage type indexes the unit's per-type armor array; the weapon's armor piercing
			// bonus is subtracted and the result is clamped to 0 just below.
			float specificArmor = unit.specificArmor[damageType] - shot.sourceUnit.weapon.armorPiercingBonus;
			
			
			
			if (specificArmor < 0)
			{
				// you can't have an armor lower than 0
				specificArmor = 0;
			}
			
			unit.lastDamageDealer = shot.sourceUnit;
			
			if (shot.sourceUnit.weapon.damageType != Weapon.DAMAGE_TYPE_FIRE)
			{
				unit.flameGrilledOnly = false;
			}
			
			// reduce damage by base armor and damage type specific armor (percent values)
			
			unitDamageModifier *= (100.0f - unit.baseArmor) / 100.0f;
			// Worked example: damage 10, no turret, base armor 20, specific armor 40 gives 1 * 0.8
			// * 0.6 = 0.48, so 4.8 damage. With a turret and vehicleXtraDamage 0.5 the modifier
			// starts at 1.5 and the result is 7.2.
			unitDamageModifier *= (100 - specificArmor) / 100;
			
			damage *= unitDamageModifier;
			
			unit.hitPoints -= damage;
			
			if (unit.hitPoints <= 0)
			{
				// extermination completed!
				if (rnd.nextInt(2) == 0)
				{
					unit.playDefeatSound();
				} else {
					shot.sourceUnit.playSuccessSound();
				}
			}
			
		}
	}
	
	/**
	 * Every shot is tracked, but only visible shots are attached to the map, at z-order 1.
	 */
	public void addShot(Shot shot)
	{
		shots.add(shot);
		if (shot.visible())
		{
			BackgroundMap.currentMap().addChild(shot, 1);
		}
		
		Director dir = (Director) (Director) CCDirector.sharedDirector();
	
		// Muzzle smoke is created only when the director's last frame time is under 0.025 s and
		// the shot asks for smoke.
		if (dir.deltaTime() < 0.025f && shot.createsMuzzleSmoke)
		{
			
			MuzzleSmoke c = new MuzzleSmoke(shot, this);
			muzzleSmokes.add(c);
			BackgroundMap.currentMap().addChild(c, 1);
		}
	}

	/**
	 * Only the shot list is cleared here; setting the field to null makes the next sharedInstance
	 * call build and init a new manager.
	 */
	public void dispose()
	{
		shots.clear();

		sharedInstance = null;

	}
	
	/**
	 * Casts the sender to MuzzleSmoke, so it must only be used as the end callback of a muzzle
	 * smoke animation; the node is detached, dropped from the list, then disposed.
	 */
	public void endSimpleAnimation(CCNode sender)
	{
		sender.removeFromParentAndCleanup(true);
		muzzleSmokes.remove(sender);
		((MuzzleSmoke)sender).dispose();
	}
	
}

/*
 * Base for the weapons a unit carries: a bag of public tuning fields, four damage type constants
 * and a few setters, which subclasses fill in their constructors. ShotManager reads damageType,
 * critChance, armorPiercingBonus and vehicleXtraDamage through a shot's source unit when it
 * applies damage. fireAtUnitTarget is empty here; each subclass calls it and then creates and
 * registers its own shot type.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class Weapon extends GameObject 
{
	/**
	 * Passed by subclasses as the source unit of each shot they create.
	 */
	public GameObjectUnit parent;
	
	public int dirtyCycles;
	public int dirtyRange;
	
	public boolean shootDirty;
	public boolean enemyFiresVolleyAsShot;
	
	public float shotCreationDistanceFromCenterX;
	public float shotCreationDistanceFromCenterY;

	public float shotCreationCenterOffsetX;
	public float shotCreationCenterOffsetY;
	
	public float overShootValue;
	
	public float goFrenzyChance;
	public float goFrenzyCooldown;
	public float goFrenzyTime;
	
	public boolean hasMuzzleSmoke;
	
	/**
	 * Subtracted from the target's armor for this damage type, with the result clamped at 0.
	 */
	public float armorPiercingBonus;
	/**
	 * Compared with a random float in [0, 1); a lower value doubles the damage.
	 */
	public float critChance;
	
	// turret gun shoot animation
	public float[] outputPositionOffsetTable;
	/**
	 * Added to the damage modifier only when the target unit has a turret.
	 */
	public float vehicleXtraDamage;
	
	// attributes
	public int damageType;
	
	public boolean inflictsDot;
	
	// DAMAGE TYPES
	
	public static final int DAMAGE_TYPE_BALLISTIC 	= 0;
	/**
	 * Used as an index into a unit's specificArmor array.
	 */
	public static final int DAMAGE_TYPE_LIGHT_EXPLOSIVE		= 1;
	public static final int DAMAGE_TYPE_EXPLOSIVE = 2;
	/**
	 * Fire damage never triggers hit animations in ShotManager and is the only type that leaves a
	 * unit's flameGrilledOnly flag unchanged.
	 */
	public static final int DAMAGE_TYPE_FIRE = 3;
	/**
	 * One past the last type, 3.
	 */
	public static final int DAMAGE_TYPE_MAX = 4;
	
	
	public Weapon(GameObjectUnit _parent)
	{
		parent = _parent;
	}
	
	public void fireAtUnitTarget(Object target)
	{
		
	}
	
	public void setCreationDistanceFromCenter(float xofs, float yofs)
	{
		shotCreationDistanceFromCenterX = xofs;
		shotCreationDistanceFromCenterY = yofs;
	}

	public void setCreationCenterOffset(float xofs, float yofs)
	{
		shotCreationCenterOffsetX = xofs;
		shotCreationCenterOffsetY = yofs;
	}
	
	public void setOverShootValue(float _overShootValue)
	{
		overShootValue = _overShootValue;
	}
	
	/**
	 * Arguments are chance, time, cooldown, in that order.
	 */
	public void setGoFrenzy(float _goFrenzyChance, float _goFrenzyTime, float _goFrenzyCooldown)
	{		
		goFrenzyChance = _goFrenzyChance;
		goFrenzyTime = _goFrenzyTime;
		goFrenzyCooldown = _goFrenzyCooldown;
	}

}

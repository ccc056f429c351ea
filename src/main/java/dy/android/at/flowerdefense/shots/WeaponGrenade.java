/*
 * Configures a light-explosive grenade launcher with its own 32-entry offset table and no muzzle
 * smoke. Each fireAtUnitTarget call creates one ShotGrenade aimed at the target and registers it
 * with the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponGrenade extends Weapon
{
	public WeaponGrenade(GameObjectUnit _parent)
	{
		super(_parent);
		
		// 32 floats written as 16 consecutive pairs, even index first.
		outputPositionOffsetTable = new float[32];
		
		outputPositionOffsetTable[0] = 5;
		outputPositionOffsetTable[1] = -39;
		
		outputPositionOffsetTable[2] = 18;
		outputPositionOffsetTable[3] = -31;
		
		outputPositionOffsetTable[4] = 22;
		outputPositionOffsetTable[5] = -20;
		
		outputPositionOffsetTable[6] = 24;
		outputPositionOffsetTable[7] = -10;
		
		outputPositionOffsetTable[8] = 22;
		outputPositionOffsetTable[9] = -5;
		
		outputPositionOffsetTable[10] = 19;
		outputPositionOffsetTable[11] = -2;
		
		outputPositionOffsetTable[12] = 13;
		outputPositionOffsetTable[13] = 7;
		
		outputPositionOffsetTable[14] = 4;
		outputPositionOffsetTable[15] = 10;
		
		outputPositionOffsetTable[16] = -7;
		outputPositionOffsetTable[17] = 11;
		
		outputPositionOffsetTable[18] = -5;
		outputPositionOffsetTable[19] = 10;
		
		outputPositionOffsetTable[20] = -14;
		outputPositionOffsetTable[21] = 7;
		
		outputPositionOffsetTable[22] = -20;
		outputPositionOffsetTable[23] = 1;
					
		outputPositionOffsetTable[24] = -24;
		outputPositionOffsetTable[25] = -5;
		
		outputPositionOffsetTable[26] = -25;
		outputPositionOffsetTable[27] = -11;
		
		outputPositionOffsetTable[28] = -23;
		outputPositionOffsetTable[29] = -21;
		
		outputPositionOffsetTable[30] = -18;
		outputPositionOffsetTable[31] = -31;
		
		// The false muzzle-smoke flag is passed into every grenade this weapon creates; shootDirty
		// is also explicitly off.
		this.hasMuzzleSmoke = false;
		shootDirty = false;
		
		// Light explosive damage is reduced by the target's armor entry at index 1.
		damageType = DAMAGE_TYPE_LIGHT_EXPLOSIVE;
		
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		// The shot gets this weapon's parent unit as its source, which ShotManager needs for
		// damage and splash lookups.
		ShotGrenade shot = (ShotGrenade) ShotGrenade.createShot(ShotGrenade.class, parent, target, hasMuzzleSmoke);
		ShotManager.sharedInstance().addShot(shot);
	}
	
}

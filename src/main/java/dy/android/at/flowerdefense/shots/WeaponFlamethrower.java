/*
 * Configures a weapon that deals fire damage and fires flamethrower shots. The constructor fills a
 * 32-entry offset table, enables dirty shooting and damage over time, and fireAtUnitTarget creates
 * one ShotFlamethrower per call and hands it to the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponFlamethrower extends Weapon
{
	public WeaponFlamethrower(GameObjectUnit _parent)
	{
		super(_parent);
		
		// 32 floats written as 16 consecutive pairs, even index first.
		outputPositionOffsetTable = new float[32];
		
		outputPositionOffsetTable[0] = 7;
		outputPositionOffsetTable[1] = -30;
		
		outputPositionOffsetTable[2] = 15;
		outputPositionOffsetTable[3] = -23;
		
		outputPositionOffsetTable[4] = 19;
		outputPositionOffsetTable[5] = -16;
		
		outputPositionOffsetTable[6] = 22;
		outputPositionOffsetTable[7] = -11;
		
		outputPositionOffsetTable[8] = 21;
		outputPositionOffsetTable[9] = -1;
		
		outputPositionOffsetTable[10] = 16;
		outputPositionOffsetTable[11] = 7;
		
		outputPositionOffsetTable[12] = 11;
		outputPositionOffsetTable[13] = 12;
		
		outputPositionOffsetTable[14] = 2;
		outputPositionOffsetTable[15] = 14;
		
		outputPositionOffsetTable[16] = -7;
		outputPositionOffsetTable[17] = 12;
		
		outputPositionOffsetTable[18] = -3;
		outputPositionOffsetTable[19] = 14;
		
		outputPositionOffsetTable[20] = -12;
		outputPositionOffsetTable[21] = 12;
		
		outputPositionOffsetTable[22] = -17;
		outputPositionOffsetTable[23] = 7;
					
		outputPositionOffsetTable[24] = -22;
		outputPositionOffsetTable[25] = -1;
		
		outputPositionOffsetTable[26] = -23;
		outputPositionOffsetTable[27] = -9;
		
		outputPositionOffsetTable[28] = -20;
		outputPositionOffsetTable[29] = -16;
		
		outputPositionOffsetTable[30] = -16;
		outputPositionOffsetTable[31] = -23;
		
		
		// shootDirty, inflictsDot, dirtyCycles and dirtyRange are set here for other code to read.
		shootDirty = true;
		inflictsDot = true;
		dirtyCycles = 2;
		dirtyRange = 2;
		
		// With fire damage, ShotManager shows no hit animations for these shots.
		damageType = DAMAGE_TYPE_FIRE;
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		// Unlike the other weapons, this one also passes its overShootValue to createShot.
		ShotFlamethrower shot = (ShotFlamethrower) ShotFlamethrower.createShot(ShotFlamethrower.class, parent, target, hasMuzzleSmoke, overShootValue);
		// Registering with the shared manager adds the shot to the map and starts its per-frame
		// movement.
		ShotManager.sharedInstance().addShot(shot);
	}
	
}

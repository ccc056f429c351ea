/*
 * Configures a light-explosive rocket launcher with muzzle smoke, dirty shooting and its own
 * 32-entry offset table. Each fireAtUnitTarget call creates one ShotRPG, which adds its own smoke
 * trail, and registers it with the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponRPG extends Weapon
{
	public WeaponRPG(GameObjectUnit _parent)
	{
		super(_parent);
		
		// 32 floats written as 16 consecutive pairs, even index first.
		outputPositionOffsetTable = new float[32];
		
		outputPositionOffsetTable[0] = 6;
		outputPositionOffsetTable[1] = -32;
		
		outputPositionOffsetTable[2] = 15;
		outputPositionOffsetTable[3] = -28;
		
		outputPositionOffsetTable[4] = 24;
		outputPositionOffsetTable[5] = -20;
		
		outputPositionOffsetTable[6] = 29;
		outputPositionOffsetTable[7] = -10;
		
		outputPositionOffsetTable[8] = 33;
		outputPositionOffsetTable[9] = 5;
		
		outputPositionOffsetTable[10] = 28;
		outputPositionOffsetTable[11] = 16;
		
		outputPositionOffsetTable[12] = 16;
		outputPositionOffsetTable[13] = 22;
		
		outputPositionOffsetTable[14] = 5;
		outputPositionOffsetTable[15] = 28;
		
		outputPositionOffsetTable[16] = -8;
		outputPositionOffsetTable[17] = 30;
		
		outputPositionOffsetTable[18] = -8;
		outputPositionOffsetTable[19] = 27;
		
		outputPositionOffsetTable[20] = -20;
		outputPositionOffsetTable[21] = 21;
		
		outputPositionOffsetTable[22] = -31;
		outputPositionOffsetTable[23] = 16;
					
		outputPositionOffsetTable[24] = -36;
		outputPositionOffsetTable[25] = 4;
		
		outputPositionOffsetTable[26] = -32;
		outputPositionOffsetTable[27] = -11;
		
		outputPositionOffsetTable[28] = -27;
		outputPositionOffsetTable[29] = -21;
		
		outputPositionOffsetTable[30] = -19;
		outputPositionOffsetTable[31] = -28;
		
		this.hasMuzzleSmoke = true;
		// Same dirty-shooting values as the flamethrower: enabled, with 2 cycles and range 2.
		shootDirty = true;
		dirtyCycles = 2;
		dirtyRange = 2;
		// Light explosive damage uses the target's armor entry at index 1.
		damageType = DAMAGE_TYPE_LIGHT_EXPLOSIVE;
		
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		// The rocket has an explosion, so ShotManager skips hit animations for it on impact.
		ShotRPG shot = (ShotRPG) ShotRPG.createShot(ShotRPG.class, parent, target, hasMuzzleSmoke);
		ShotManager.sharedInstance().addShot(shot);
	}
	
}

/*
 * Configures a ballistic rifle that fires bullets with muzzle smoke, using its own 32-entry offset
 * table. Each fireAtUnitTarget call creates one ShotBullet with the parent unit as source and
 * registers it with the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponRifle extends Weapon
{
	public WeaponRifle(GameObjectUnit _parent)
	{
		super(_parent);
		
		// 32 floats written as 16 consecutive pairs, even index first.
		outputPositionOffsetTable = new float[32];
		
		outputPositionOffsetTable[0] = 6;
		outputPositionOffsetTable[1] = -29;
		
		outputPositionOffsetTable[2] = 14;
		outputPositionOffsetTable[3] = -27;
		
		outputPositionOffsetTable[4] = 21;
		outputPositionOffsetTable[5] = -21;
		
		outputPositionOffsetTable[6] = 26;
		outputPositionOffsetTable[7] = -14;
		
		outputPositionOffsetTable[8] = 27;
		outputPositionOffsetTable[9] = -4;
		
		outputPositionOffsetTable[10] = 23;
		outputPositionOffsetTable[11] = 5;
		
		outputPositionOffsetTable[12] = 16;
		outputPositionOffsetTable[13] = 13;
		
		outputPositionOffsetTable[14] = 6;
		outputPositionOffsetTable[15] = 17;
		
		outputPositionOffsetTable[16] = -4;
		outputPositionOffsetTable[17] = 17;
		
		outputPositionOffsetTable[18] = -4;
		outputPositionOffsetTable[19] = 17;
		
		outputPositionOffsetTable[20] = -15;
		outputPositionOffsetTable[21] = 13;
		
		outputPositionOffsetTable[22] = -22;
		outputPositionOffsetTable[23] = 5;
					
		outputPositionOffsetTable[24] = -26;
		outputPositionOffsetTable[25] = -4;
		
		outputPositionOffsetTable[26] = -24;
		outputPositionOffsetTable[27] = -14;
		
		outputPositionOffsetTable[28] = -19;
		outputPositionOffsetTable[29] = -21;
		
		outputPositionOffsetTable[30] = -12;
		outputPositionOffsetTable[31] = -27;
		
		
		this.hasMuzzleSmoke = true;
		// Ballistic damage is reduced by the target's armor entry at index 0.
		damageType = DAMAGE_TYPE_BALLISTIC;
		
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		// One bullet per call; its flight and damage are handled by ShotManager.update.
		ShotBullet shot = (ShotBullet) ShotBullet.createShot(ShotBullet.class, parent, target, hasMuzzleSmoke);
		ShotManager.sharedInstance().addShot(shot);
		
	}
	
}

/*
 * Configures a ballistic machine gun with its own 32-entry offset table, no muzzle smoke and the
 * volley flag set. Each fireAtUnitTarget call creates one ShotBullet aimed at the target and
 * registers it with the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponMG extends Weapon
{
	public WeaponMG(GameObjectUnit _parent)
	{
		super(_parent);
		
		// 32 floats written as 16 consecutive pairs, even index first.
		outputPositionOffsetTable = new float[32];
		
		outputPositionOffsetTable[0] = 6;
		outputPositionOffsetTable[1] = -23;
		
		outputPositionOffsetTable[2] = 13;
		outputPositionOffsetTable[3] = -20;
		
		outputPositionOffsetTable[4] = 17;
		outputPositionOffsetTable[5] = -13;
		
		outputPositionOffsetTable[6] = 21;
		outputPositionOffsetTable[7] = -7;
		
		outputPositionOffsetTable[8] = 20;
		outputPositionOffsetTable[9] = 0;
		
		outputPositionOffsetTable[10] = 15;
		outputPositionOffsetTable[11] = 6;
		
		outputPositionOffsetTable[12] = 10;
		outputPositionOffsetTable[13] = 11;
		
		outputPositionOffsetTable[14] = 3;
		outputPositionOffsetTable[15] = 14;
		
		outputPositionOffsetTable[16] = -6;
		outputPositionOffsetTable[17] = 12;
		
		outputPositionOffsetTable[18] = -1;
		outputPositionOffsetTable[19] = 13;
		
		outputPositionOffsetTable[20] = -9;
		outputPositionOffsetTable[21] = 12;
		
		outputPositionOffsetTable[22] = -15;
		outputPositionOffsetTable[23] = 7;
					
		outputPositionOffsetTable[24] = -19;
		outputPositionOffsetTable[25] = 0;
		
		outputPositionOffsetTable[26] = -20;
		outputPositionOffsetTable[27] = -7;
		
		outputPositionOffsetTable[28] = -17;
		outputPositionOffsetTable[29] = -14;
		
		outputPositionOffsetTable[30] = -12;
		outputPositionOffsetTable[31] = -21;
		
		this.hasMuzzleSmoke = false;
		
		// The only weapon here that sets enemyFiresVolleyAsShot.
		enemyFiresVolleyAsShot = true;
		
		// Ballistic damage is reduced by the target's armor entry at index 0.
		damageType = DAMAGE_TYPE_BALLISTIC;
		
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		// The false muzzle-smoke flag from the constructor is passed to each bullet.
		ShotBullet shot = (ShotBullet) ShotBullet.createShot(ShotBullet.class, parent, target, hasMuzzleSmoke);
		ShotManager.sharedInstance().addShot(shot);
	}
	
}

/*
 * Configures a ballistic gun that fires bullets with muzzle smoke, using its own 32-entry offset
 * table. Each fireAtUnitTarget call creates one ShotBullet with the parent unit as source and
 * registers it with the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponMedicGun extends Weapon
{
	public WeaponMedicGun(GameObjectUnit _parent)
	{
		super(_parent);
		
		// 32 floats written as 16 consecutive pairs, even index first.
		outputPositionOffsetTable = new float[32];
		
		outputPositionOffsetTable[0] = -2;
		outputPositionOffsetTable[1] = -28;
		
		outputPositionOffsetTable[2] = 6;
		outputPositionOffsetTable[3] = -26;
		
		outputPositionOffsetTable[4] = 14;
		outputPositionOffsetTable[5] = -22;
		
		outputPositionOffsetTable[6] = 20;
		outputPositionOffsetTable[7] = -16;
		
		outputPositionOffsetTable[8] = 22;
		outputPositionOffsetTable[9] = -7;
		
		outputPositionOffsetTable[10] = 21;
		outputPositionOffsetTable[11] = 1;
		
		outputPositionOffsetTable[12] = 16;
		outputPositionOffsetTable[13] = 6;
		
		outputPositionOffsetTable[14] = 10;
		outputPositionOffsetTable[15] = 10;
		
		outputPositionOffsetTable[16] = 2;
		outputPositionOffsetTable[17] = 12;
		
		outputPositionOffsetTable[18] = -11;
		outputPositionOffsetTable[19] = 11;
		
		outputPositionOffsetTable[20] = -17;
		outputPositionOffsetTable[21] = 6;
		
		outputPositionOffsetTable[22] = -22;
		outputPositionOffsetTable[23] = 1;
					
		outputPositionOffsetTable[24] = -24;
		outputPositionOffsetTable[25] = -7;
		
		outputPositionOffsetTable[26] = -21;
		outputPositionOffsetTable[27] = -16;
		
		outputPositionOffsetTable[28] = -15;
		outputPositionOffsetTable[29] = -22;
		
		outputPositionOffsetTable[30] = -7;
		outputPositionOffsetTable[31] = -26;
		
		// Muzzle smoke still appears only on frames faster than 0.025 s, as checked in
		// ShotManager.addShot.
		this.hasMuzzleSmoke = true;
		
		// Same damage type and shot class as the rifle; the two differ here only in their offset
		// tables.
		damageType = DAMAGE_TYPE_BALLISTIC;
		
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		// The parent unit becomes the shot's source, used later for crit chance, armor piercing
		// and sounds.
		ShotBullet shot = (ShotBullet) ShotBullet.createShot(ShotBullet.class, parent, target, hasMuzzleSmoke);
		ShotManager.sharedInstance().addShot(shot);
	}
	
}

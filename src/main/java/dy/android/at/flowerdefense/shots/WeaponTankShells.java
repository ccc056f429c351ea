/*
 * Configures an explosive tank gun with muzzle smoke, and each fireAtUnitTarget call creates one
 * ShotTankShell and registers it with the shot manager.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.units.GameObjectUnit;

public class WeaponTankShells extends Weapon
{
	
	public WeaponTankShells(GameObjectUnit _parent)
	{
		// No offset table is assigned, so outputPositionOffsetTable stays null for this weapon.
		super(_parent);
		
		this.hasMuzzleSmoke = true;
		// Explosive damage uses the target's armor entry at index 2.
		damageType = DAMAGE_TYPE_EXPLOSIVE;
		
	}
	
	@Override
	public void fireAtUnitTarget(Object target)
	{
		super.fireAtUnitTarget(target);
		
		ShotTankShell shot = (ShotTankShell) ShotTankShell.createShot(ShotTankShell.class, parent, target, hasMuzzleSmoke);
		ShotManager.sharedInstance().addShot(shot);
	}
	
}

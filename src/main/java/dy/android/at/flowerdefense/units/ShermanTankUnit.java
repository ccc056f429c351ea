package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponTankShells;

/** Blue tank (orangutan): armoured body, turret firing explosive shells. */
@Annotation.SavedObject
public class ShermanTankUnit extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.tank(this, "blue_orangutan");
		UnitSetup.sounds(this, R.raw.shooting_tank, R.raw.explosion_big_1,
				new int[] { R.raw.speech_blue_selected_sherman1, R.raw.speech_blue_selected_sherman2 },
				new int[] { R.raw.speech_blue_success_sherman1, R.raw.speech_blue_success_sherman2 },
				new int[] { R.raw.speech_blue_dying1, R.raw.speech_blue_dying2 });

		weapon = new WeaponTankShells(this);
		weapon.setCreationDistanceFromCenter(30, 22);
		weapon.setCreationCenterOffset(0, 10);
		turret = new GameObjectUnitTurret();
		turret.initWithUnit(this, "blue_orangutan_turret", 10);

		maxHitPoints = 300;
		maxSpeed = 67;
		attackRange = 200;
		damage = 100;
		splashDamageRange = 40;
		splashDamageMinCap = 0.3f;
		reloadTime = 3.0f;
		costs = 8;
		score = 50;
		averageCash = 3;
	}
}

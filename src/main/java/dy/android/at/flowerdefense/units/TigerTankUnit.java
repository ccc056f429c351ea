package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponTankShells;

/** Red tank (crocodile): heavier and slower than the blue tank, with a longer gun. */
@Annotation.SavedObject
public class TigerTankUnit extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.tank(this, "red_crocodile");
		UnitSetup.sounds(this, R.raw.shooting_tank, R.raw.explosion_big_2,
				new int[] { R.raw.speech_red_selected_tiger1, R.raw.speech_red_selected_tiger2 },
				new int[] { R.raw.speech_red_success_tiger1, R.raw.speech_red_success_tiger2 },
				new int[] { R.raw.speech_red_dying1, R.raw.speech_red_dying5 });

		weapon = new WeaponTankShells(this);
		weapon.setCreationDistanceFromCenter(34, 24);
		weapon.setCreationCenterOffset(0, 10);
		turret = new GameObjectUnitTurret();
		turret.initWithUnit(this, "red_crocodile_turret", 10);

		maxHitPoints = 400;
		maxSpeed = 55;
		attackRange = 210;
		damage = 110;
		splashDamageRange = 40;
		splashDamageMinCap = 0.3f;
		reloadTime = 3.5f;
		costs = 8;
		score = 50;
		averageCash = 3;
	}
}

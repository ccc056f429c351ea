package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponRPG;

/** Blue anti-tank soldier (cow): slow rockets, double damage on vehicles. */
@Annotation.SavedObject
public class Bazooka extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.infantry(this, "blue_cow");
		UnitSetup.sounds(this, R.raw.shooting_bazooka, R.raw.explosion_small_1,
				new int[] { R.raw.speech_blue_selected_bazooka1, R.raw.speech_blue_selected_bazooka2 },
				new int[] { R.raw.speech_blue_success_bazooka1, R.raw.speech_blue_success_bazooka2, R.raw.speech_blue_success6 },
				new int[] { R.raw.speech_blue_dying3, R.raw.speech_blue_dying4 });

		weapon = new WeaponRPG(this);
		weapon.vehicleXtraDamage = 1.0f;

		maxHitPoints = 180;
		maxSpeed = 60;
		attackRange = 170;
		damage = 50;
		splashDamageRange = 24;
		splashDamageMinCap = 0.5f;
		reloadTime = 3.0f;
		shootAnimationTime = 0.5f;
		costs = 5;
		score = 15;
		averageCash = 1.5f;
	}
}

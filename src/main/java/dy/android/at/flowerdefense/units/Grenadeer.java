package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponGrenade;

/** Red grenade thrower (pig): lobbed grenades with splash damage, good against vehicles. */
@Annotation.SavedObject
public class Grenadeer extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.infantry(this, "red_pig");
		UnitSetup.sounds(this, R.raw.shooting_grenadier_throw, R.raw.explosion_small_1,
				new int[] { R.raw.speech_red_selected_grenadeer1, R.raw.speech_red_selected_grenadeer2 },
				new int[] { R.raw.speech_red_success_grenadeer1, R.raw.speech_red_success_grenadeer2 },
				new int[] { R.raw.speech_red_dying4, R.raw.speech_red_dying5, R.raw.speech_red_dying7 });

		weapon = new WeaponGrenade(this);
		weapon.vehicleXtraDamage = 0.5f;

		maxHitPoints = 400;
		maxSpeed = 55;
		attackRange = 160;
		damage = 40;
		splashDamageRange = 100;
		splashDamageMinCap = 0.2f;
		reloadTime = 3.0f;
		shootAnimationTime = 0.5f;
		costs = 5;
		score = 15;
		averageCash = 1.5f;
	}
}

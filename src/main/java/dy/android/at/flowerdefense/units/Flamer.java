package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponFlamethrower;

/** Blue flamethrower (rhinoceros): short range, sets everything in the flame on fire. */
@Annotation.SavedObject
public class Flamer extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.infantry(this, "blue_rhinoceros");
		UnitSetup.sounds(this, R.raw.shooting_flamethrower, R.raw.explosion_small_1,
				new int[] { R.raw.speech_blue_selected_flame1, R.raw.speech_blue_selected_flame2,
						R.raw.speech_blue_selected_flame3, R.raw.speech_blue_selected_flame4 },
				new int[] { R.raw.speech_blue_success_flame1, R.raw.speech_blue_success_flame2,
						R.raw.speech_blue_success_flame3, R.raw.speech_blue_success_flame4 },
				new int[] { R.raw.speech_blue_dying_flame1, R.raw.speech_blue_dying_flame2 });

		weapon = new WeaponFlamethrower(this);
		weapon.setOverShootValue(50);
		weapon.setGoFrenzy(0, 4, 8);

		maxHitPoints = 250;
		maxSpeed = 60;
		attackRange = 90;
		// the flame radius; the flame hits lightly and burns for dotDamage per second
		splashDamageRange = 24;
		splashDamageMinCap = 1;
		damage = 2;
		dotDamage = 20;
		dotDamageTimer = 3;
		reloadTime = 1.2f;
		costs = 6;
		score = 15;
		averageCash = 1.5f;
	}
}

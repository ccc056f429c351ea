package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponMG;

/** Blue rifleman (rabbit): bursts of machine gun fire. */
@Annotation.SavedObject
public class Private extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.infantry(this, "blue_rabbit");
		UnitSetup.sounds(this, R.raw.shooting_blue_soldier, R.raw.explosion_small_1,
				new int[] { R.raw.speech_blue_selected_private1, R.raw.speech_blue_selected_private2 },
				new int[] { R.raw.speech_blue_success_private1, R.raw.speech_blue_success_private2, R.raw.speech_blue_success3 },
				new int[] { R.raw.speech_blue_dying1, R.raw.speech_blue_dying2, R.raw.speech_blue_dying7 });

		weapon = new WeaponMG(this);

		maxHitPoints = 200;
		maxSpeed = 67;
		attackRange = 150;
		damage = 8;
		volleysize = 5;
		volleyrate = 0.1f;
		reloadTime = 1.5f;
		costs = 3;
		score = 10;
		averageCash = 1;
	}
}

package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponRifle;

/** Red sharpshooter (wolf): long range, single strong shots. */
@Annotation.SavedObject
public class Marksman extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.infantry(this, "red_wolf");
		UnitSetup.sounds(this, R.raw.shooting_red_soldier, R.raw.explosion_small_1,
				new int[] { R.raw.speech_red_selected_marksman1, R.raw.speech_red_selected_marksman2 },
				new int[] { R.raw.speech_red_success_marksman1, R.raw.speech_red_success_marksman2, R.raw.speech_red_success1 },
				new int[] { R.raw.speech_red_dying1, R.raw.speech_red_dying2, R.raw.speech_red_dying4 });

		weapon = new WeaponRifle(this);

		maxHitPoints = 150;
		maxSpeed = 67;
		attackRange = 188;
		damage = 35;
		reloadTime = 2.0f;
		costs = 3;
		score = 10;
		averageCash = 1;
	}
}

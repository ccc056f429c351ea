package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.shots.WeaponMedicGun;
import dy.android.at.flowerdefense.unitAbilitys.HealAura;

/** Red medic (hippo): a pistol and a heal aura for nearby soldiers. */
@Annotation.SavedObject
public class Medic extends GameObjectUnit {

	@Override
	public void initWithUnitManager(UnitManager unitManager) {
		super.initWithUnitManager(unitManager);
		UnitSetup.infantry(this, "red_hippo");
		UnitSetup.sounds(this, R.raw.shooting_medic_pistol, R.raw.explosion_small_1,
				new int[] { R.raw.speech_red_selected_medic1, R.raw.speech_red_selected_medic2, R.raw.speech_red_selected_medic3 },
				new int[] { R.raw.speech_red_success_medic1, R.raw.speech_red_success_medic2 },
				new int[] { R.raw.speech_red_dying_medic1, R.raw.speech_red_dying_medic2 });

		weapon = new WeaponMedicGun(this);
		// heals 15 hit points per second for 4 seconds every 10 seconds within 80
		abilitys.add(new HealAura(this, 80, 10, 15, 4));

		maxHitPoints = 200;
		maxSpeed = 67;
		attackRange = 120;
		damage = 10;
		reloadTime = 1.0f;
		costs = 6;
		score = 15;
		averageCash = 1.5f;
	}
}

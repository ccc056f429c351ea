/*
 * A repair crate. When activated, it gives heal-over-time to every player unit with a turret
 * within 92 units, scaled by distance. It also repairs each living base by healPowerBase when any
 * of its connected objects lies in the same radius. updateCrateUseArea runs both range tests to
 * call previewHot and previewRepair, so the preview matches the targets. The sound always plays at
 * full volume.
 */
package dy.android.at.flowerdefense.crates;

import android.util.Log;

import com.dy.android.R;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

@Annotation.SavedObject
public class CrateRepair extends GameObjectCrate {

	public float healPower;
	public float healPowerBase;
	public float healTime;

	private float healRangeMinCap;

	@Override
	public void initData() {
		effectRange_ 		= 92.0f;

		// This is a percentage; at 100 every unit in range gets the full factor of 1.
		healRangeMinCap 	= 100.0f;
		healPower 			= 20.0f;
		// The amount passed to repairBase for each base in range.
		healPowerBase		= 2.0f;
		healTime 			= 5.0f;

		postInitData();
		s = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, R.raw.generic_repair);

	}

	@Override
	public void onSelectFromHud() {
		Log.i("cc", "Repair Selected");
		super.createCrateUseArea();

	}

	@Override
	public CCTypes.ccColor3B getColor() {
		return CCTypes.ccYELLOW;
	}

	@Override
	public String getSpriteFrameName() {
		return "crateslot_icon_repair.png";
	}


	@Override
	public void activate(float x, float y) {
		super.activate(x, y);
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_;
		for (GameObjectUnit u : um.units)
		{
			// Only turret units are handled, the complement of CrateHeal.
			if (u.turret != null)
			{
				/* Squared distance to the drop point */
				sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);
				// The test is strict, so a unit exactly 92 away is excluded.
				if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
				{
					// Falloff towards the edge of the range, lifted by the min cap (in percent)
					float f = (float)(1.0 - Math.sqrt(sqrd)/r);
					// At 46 units f = 0.5 becomes 0.5 + 1.0 * 0.5 = 1.
					f = f + healRangeMinCap*0.01f*(1.0f-f);
					u.setHot(f, healPower, healTime, true);
				}
			}
		}


		// Repair each living base once if any of its connected objects is in range
		int n = Level.sharedInstance().bases.length;
		float sqrDistance;
		for (int j = 0; j < n; ++j)
		{
			GameObjectBase base =  Level.sharedInstance().bases[j];
			// Bases that have no connected-object list are skipped.
			if (base.alive && base.connectedGameObjectsList != null)
			{
				int n2 = base.connectedGameObjectsList.size();
				for (int i = 0; i < n2; ++i)
				{
					if (base.connectedGameObjectsList.get(i) == null) continue;
					sqrDistance = (x - base.connectedGameObjectsList.get(i).position.x) * (x - base.connectedGameObjectsList.get(i).position.x) + (y - base.connectedGameObjectsList.get(i).position.y) * (y - base.connectedGameObjectsList.get(i).position.y);
					// The same 92-unit radius as for units, compared squared.
					if (sqrDistance < r * r)
					{
						base.repairBase(1.0f, healPowerBase);
						// The break makes a base repair once even when several of its connected
						// objects are in range.
						break;
					}
				}
			}
		}
		s.setVolume(1.0f, 1.0f);
		Sound.startSound(s);
	}


	@Override
	public void updateCrateUseArea(float x, float y, float dt) {
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_ ;
		for (GameObjectUnit u : um.units)
		{
			if (u.turret != null)
			{
				/* Squared distance to the drop point */
				sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);
				if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
				{
					u.previewHot();
				}
			}
		}
		float sqrDistance;

		// The same base test as activate, so the bases previewed are exactly those that would be
		// repaired.
		for (int j = 0; j < Level.sharedInstance().bases.length; ++j)
		{
			GameObjectBase base =  Level.sharedInstance().bases[j];
			if (base.alive && base.connectedGameObjectsList != null)
			{
				int n = base.connectedGameObjectsList.size();
				for (int i = 0; i < n; ++i)
				{
					if (base.connectedGameObjectsList.get(i) == null) continue;
					sqrDistance = (x - base.connectedGameObjectsList.get(i).position.x) * (x - base.connectedGameObjectsList.get(i).position.x) + (y - base.connectedGameObjectsList.get(i).position.y) * (y - base.connectedGameObjectsList.get(i).position.y);
					if (sqrDistance < r * r)
					{
						base.previewRepair();
						// The break stops previewRepair from running more than once per base.
						break;
					}
				}
			}
		}
	}

}

/*
 * A heal crate. When activated at a point, it gives heal-over-time to every player unit without a
 * turret within 96 units, with the strength scaled by distance. The sound volume follows how
 * visible the point is on screen. While the player aims, updateCrateUseArea applies the same range
 * filter to show previews.
 */
package dy.android.at.flowerdefense.crates;

import android.util.Log;

import com.dy.android.R;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

@Annotation.SavedObject
public class CrateHeal extends GameObjectCrate {
	public float healPower;
	public float healTime;

	private float healRangeMinCap;

	@Override
	public void initData() {
		effectRange_ 		= 96.0f;

		// This is a percentage; at 100 it lifts the distance falloff to full strength everywhere
		// in range.
		healRangeMinCap 	= 100.0f;
		healPower 			= 20.0f;
		healTime 			= 5.0f;

		postInitData();
		s = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, R.raw.generic_heal);
	}

	@Override
	public void onSelectFromHud() {
		Log.i("cc", "Heal Selected");
		super.createCrateUseArea();
	}

	@Override
	public CCTypes.ccColor3B getColor() {
		return CCTypes.ccRED;
	}

	@Override
	public String getSpriteFrameName() {
		return "crateslot_icon_heal.png";
	}

	@Override
	public void activate(float x, float y) {
		super.activate(x, y);
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_;
		for (GameObjectUnit u : um.units)
		{
			// Turret units are skipped; CrateRepair heals exactly those.
			if (u.turret == null)
			{
				/* Squared distance to the drop point */
				sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);
				// The test is strict, so a unit exactly 96 away is excluded, and so are dying
				// units and units reaching the base.
				if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
				{
					// Falloff towards the edge of the range, lifted by the min cap (in percent)
					float f = (float)(1.0 - Math.sqrt(sqrd)/r);
					// f + cap * 0.01 * (1 - f): at 48 units f = 0.5 becomes 0.5 + 1 * 0.5 = 1,
					// whereas a cap of 50 would give 0.75.
					f = f + healRangeMinCap*0.01f*(1.0f-f);
					u.setHot(f, healPower, healTime, true);
				}
			}
		}
		// Louder when the drop point is more present on screen.
		float vol = Util.getScreenPresence(x, y);
		s.setVolume(vol, vol);
		Sound.startSound(s);
	}

	@Override
	public void updateCrateUseArea(float x, float y, float dt) {
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_;
		for (GameObjectUnit u : um.units)
		{
			if (u.turret == null)
			{
				/* Squared distance to the drop point */
				sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);
				// Same filter as activate, so the preview marks exactly the units that would be
				// healed.
				if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
				{
					u.previewHot();
				}
			}
		}
	}

}

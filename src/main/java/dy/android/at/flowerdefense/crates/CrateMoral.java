package dy.android.at.flowerdefense.crates;

import android.util.Log;

import com.dy.android.R;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

@Annotation.SavedObject
public class CrateMoral extends GameObjectCrate {

	public float moralBuff_; 		//How much morale is added
	public float moralBuffDuration_;//How long the added morale stays with a unit
	public float moralRangeMinCap_;	//Minimum effect fraction at the edge of the range

	@Override
	public void initData() {
		effectRange_ 		= 72.0f;

		moralBuff_ 			= 25.0f;
		moralBuffDuration_ 	= 28.0f;
		moralRangeMinCap_ 	= 0.5f;

		postInitData();
		s = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, R.raw.generic_morale_boost);
	}

	@Override
	public void onSelectFromHud() {
		Log.i("cc", "Moral Selected");
		super.createCrateUseArea();
	}
	@Override
	public CCTypes.ccColor3B getColor() {
		return CCTypes.ccBLACK;
	}
	@Override
	public String getSpriteFrameName() {
		return "crateslot_icon_moral.png";
	}
	@Override
	public void activate(float x, float y) {
		super.activate(x, y);
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_;
		for (GameObjectUnit u : um.units)
		{
			/* Squared distance to the drop point */
			sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);
			if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
			{
				// Falloff towards the edge of the range, lifted by the min cap
				float f = (float)(1.0 - Math.sqrt(sqrd)/r);
				f = f + moralRangeMinCap_*(1.0f-f);
				u.setMoralBuff(moralBuff_ * f, moralBuffDuration_);
			}
		}
		s.setVolume(1.0f, 1.0f);
		Sound.startSound(s);
	}

	@Override
	public void updateCrateUseArea(float x, float y, float dt) {
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_;
		for (GameObjectUnit u : um.units)
		{
			/* Squared distance to the drop point */
			sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);
			if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
			{
				u.previewMoraleBoost();
			}
		}
	}

}

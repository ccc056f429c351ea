/*
 * A mine crate. When activated, it places a MineField on the background map at the chosen point
 * with 4 mines of 200 damage spread over a 96 range, aimed at angle_. It plays its sound at full
 * volume and shows no unit preview while aiming.
 */
package dy.android.at.flowerdefense.crates;

import android.util.Log;

import com.dy.android.R;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.Annotation;

@Annotation.SavedObject
public class CrateMine extends GameObjectCrate
{

	public float damage_;
	public int ammount_;

	@Override
	public void initData() {
		effectRange_ = 96.0f;
		ammount_ = 4;
		damage_ = 200.0f;

		// The player-chosen angle_ is passed on to MineField.createWithData in activate.
		requiresAngle_ = true;

		postInitData();
		s = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, R.raw.shooting_mine);
	}

	@Override
	public void onSelectFromHud() {
		Log.i("cc", "Mine Selected");
		super.createCrateUseArea();
	}

	@Override
	public CCTypes.ccColor3B getColor() {
		return CCTypes.ccGREEN;
	}

	@Override
	public String getSpriteFrameName() {
		return "crateslot_icon_mine.png";
	}


	@Override
	public void activate(float x, float y) {
		super.activate(x, y);
		MineField mf = MineField.createWithData(ammount_, damage_, effectRange_, angle_);
		mf.setPosition(x, y);
		BackgroundMap.currentMap().addChild(mf, 1);
		s.setVolume(1.0f, 1.0f);
		Sound.startSound(s);
	}

	/**
	 * Left empty, so no units are highlighted while placing mines.
	 */
	@Override
	public void updateCrateUseArea(float x, float y, float dt) {
	}

}

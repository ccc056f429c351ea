/*
 * A tutorial crate. When a player unit (owner 0) reaches it with no crateDrop set, it shows a
 * quick tip about crates, and confirming the popup runs startCollectCrate. That clears the
 * notification node, marks tutorial 12 as shown, puts a new air strike crate in the first free
 * crate slot, queues the collected event and takes this crate off the battlefield. Its preview
 * highlights non-turret player units within 48 units.
 */
package dy.android.at.flowerdefense.crates;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.hud.Popup;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

public class CrateReminder extends GameObjectCrate
{

	@Override
	public void initData() {
		effectRange_ 		= 48.0f;
		postInitData();
		s = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, R.raw.generic_coin);
	}
	@Override
	public void onSelectFromHud() {
		super.createCrateUseArea();
	}
	@Override
	public CCTypes.ccColor3B getColor() {
		return CCTypes.ccRED;
	}
	@Override
	public String getSpriteFrameName() {
		return "crateslot_icon_info.png";
	}
	@Override
	public void activate(float x, float y) {
		super.activate(x, y);
	}

	@Override
	protected boolean onCollect(GameObjectUnit collector) {
		boolean res = false;
		// Returns true only when the popup was shown.
		if (crateDrop == null && collector.parentManager.owner == 0)
		{
			res = true;
			// startCollectCrate is resolved by name from the popup, so it must not be renamed.
			Popup.displayPopup(ResHandler.getString(R.string.T_QUICK_TIP_CRATES), this, "startCollectCrate", null);
		}
		return res;
	}
	public void startCollectCrate ()
	{
		CCNode n = CCDirector.sharedDirector().notificationNode();
		if (n != null)
		{
			// The current notification node gets onExit before it is cleared.
			n.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
		UserProfile.currentProfile().setTutorialDisplayed(12);
		
		// First free crate slot
		int index = -1;
		int n2 = Level.sharedInstance().crateSlots.length;
		for (int i = 0; i < n2; ++i)
		{
			if (Level.sharedInstance().crateSlots[i] == null)
			{
				index = i;
				break;
			}
		}
		
		// If every slot is full, no air strike crate is granted, but the event and removal still
		// happen.
		if (index >= 0)
		{
			GameObjectCrate c = GameObjectCrate.crateWithFlag(CrateAirStrike.class, true);
			// initData runs before the crate is stored so that its range and sound are set up.
			c.initData();
			Level.sharedInstance().crateSlots[index] = c;
		}
		
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CRATE_COLLECTED, this);
		onLeaveBattlefield();
	}
	
	@Override
	public void updateCrateUseArea(float x, float y, float dt) {
		float sqrd;
		UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		float r = effectRange_ ;
		for (GameObjectUnit u : um.units)
		{
			if (u.turret == null)
			{
				/* Squared distance to the drop point */
				sqrd = (x-u.position.x)*(x-u.position.x) + (y-u.position.y)*(y-u.position.y);

				// Non-turret units within 48 units get the heal preview.
				if (sqrd < r*r && u.isDying == false && u.isReachingBase == false)
				{
					u.previewHot();
				}
			}
		}

	}

}

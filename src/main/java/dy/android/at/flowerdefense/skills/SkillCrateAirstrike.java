/*
 * Shop skill that unlocks and strengthens the air-strike crate. Level 0 means locked. Level 1 only
 * unlocks the crate. Higher levels add ammunition and scale damage and effect range. Both
 * initialization with a positive level and every upgrade register the unlock in the current
 * profile, and upgrading also swaps the shop icon from the unlock variant to the plain crate.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.crates.CrateAirStrike;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class SkillCrateAirstrike extends Skill {
	public SkillCrateAirstrike() {
		
	}
	
	@Override
	public void initWithLevel(int level) {
		super.initWithLevel(level);
		
		// The icon depends on the stored level, so the level must already be set;
		// super.initWithLevel runs first for that reason.
		if (getCurrentLevel() > 0)
		    iconSprite = "shop_skillbox_icon_crate.png";
		else
		    iconSprite = "shop_skillbox_icon_crate_unlock.png";
		effectSprite = "shop_skill-icon_airstrike.png";
		
		name = ResHandler.getString(R.string.T_SHOP_CRATE_AIRSTRIKE);
		description = ResHandler.getString(R.string.T_SHOP_CRATE_AIRSTRIKE_DESC);
		priceList = new int[] { 1, 3, 5, 7, 9 };
		
		superCategory = 99;
		category      = 1;
	
		// Loading a saved level above zero re-registers the unlock in the profile.
		if (level > 0) {
			UserProfile.currentProfile().unlockCrate(CrateAirStrike.class);
		}
	}
	
	@Override
	protected String getValueString() {
		// At level 2 this reads "<upgrade label>: 5 -> 6". At level 0 the else branch is used
		// instead.
		int min = 3 + getCurrentLevel();
		int max = 3 + getCurrentLevel() + 1;
		ResHandler.getString(R.string.T_SHOP_CRATE_UPGRADE);
		String unlockString  = ResHandler.getString(R.string.T_SHOP_MENU_UNLOCK);
		String crateString;
		String returnString;
		// A locked skill shows a lock-to-unlock transition instead of numbers.
		if (getCurrentLevel() > 0) {
			crateString = ResHandler.getString(R.string.T_SHOP_CRATE_UPGRADE_AIRSTRIKE);
			returnString = crateString + ": " + min + " -> " + max;
		} else {
			crateString = ResHandler.getString(R.string.T_SHOP_MENU_LOCK);
			returnString = crateString + " -> " + unlockString;
		}
		return returnString;
		
	}
	
	@Override
	public void upgrade() {
		super.upgrade();
		// Unlocking on every upgrade is harmless after the first, since later calls target the
		// same crate class.
		UserProfile.currentProfile().unlockCrate(CrateAirStrike.class);
		iconSprite = "shop_skillbox_icon_crate.png";
	}

	@Override
	public void upgradeCrateEffect(GameObjectCrate c) {
		if (c instanceof CrateAirStrike) {
			// Level 1 leaves the crate at its base stats. Level 3 adds 2 ammo, multiplies damage
			// by 1.25 and multiplies range by 1.5. These are applied to the crate passed in, so
			// each crate should receive the call only once.
			if (getCurrentLevel() > 1) {
				((CrateAirStrike)c).ammount_ += (getCurrentLevel() - 1) * 1;
				((CrateAirStrike)c).damage_ *= 1.0f + 0.125f * (getCurrentLevel() - 1);
				((CrateAirStrike)c).effectRange_ *= 1.0f + 0.25f * (getCurrentLevel() - 1);
			}
		}
	}
	
	@Override
	public void upgradeUnitEffect(GameObjectUnit gou) {

	}

	@Override
	public void upgradeLevelEffect(Level l) {
		
	}


}

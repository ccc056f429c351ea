/*
 * Shop skill that unlocks the heal crate and scales its healing power and effect range. Level 0 is
 * locked, and level 1 unlocks the crate at base strength. Each further level adds 25% heal power
 * and 12.5% range. Initialization with a positive level and every upgrade register the unlock in
 * the current profile and switch the icon.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.crates.CrateHeal;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class SkillCrateHeal extends Skill {
	public SkillCrateHeal() {
		
	}
	
	@Override
	public void initWithLevel(int level) {
		super.initWithLevel(level);
		
		// The stored level chooses between the unlock icon and the owned-crate icon.
		if (getCurrentLevel() > 0)
		    iconSprite = "shop_skillbox_icon_crate.png";
		else
		    iconSprite = "shop_skillbox_icon_crate_unlock.png";
		effectSprite = "shop_skill-icon_heal.png";
		
		name = ResHandler.getString(R.string.T_SHOP_CRATE_HEAL);
		description = ResHandler.getString(R.string.T_SHOP_CRATE_HEAL_DESC);
		priceList = new int[] { 1, 3, 5, 7, 9 };
		
		superCategory = Skill.SUPER_CATEGORY_ALL;
		category      = Skill.CATEGORY_CRATE_SKILLS;
		
		// A restored level above zero keeps the crate unlocked in the profile.
		if (level > 0)
			UserProfile.currentProfile().unlockCrate(CrateHeal.class);
	}
	
	@Override
	protected String getValueString() {
		// The numbers trail the level by one. Level 1 reads "100% -> 125%", and level 3 reads
		// "150% -> 175%".
		int min = 100 +                        (getCurrentLevel() - 1) * 25;
		int max = 100 + (getCurrentLevel()) * 25; 
		ResHandler.getString(R.string.T_SHOP_CRATE_UPGRADE);
		String unlockString  = ResHandler.getString(R.string.T_SHOP_MENU_UNLOCK);
		String crateString;
		String returnString;
		// At level 0 the numbers are not shown; only the lock-to-unlock text appears.
		if (getCurrentLevel() > 0) {
			crateString = ResHandler.getString(R.string.T_SHOP_CRATE_UPGRADE_EFFECT);
			returnString = crateString + ": " + min + "% -> " + max + "%";
		} else {
			crateString = ResHandler.getString(R.string.T_SHOP_MENU_LOCK);
			returnString = crateString + " -> " + unlockString;
		}
		return returnString;
		
	}
	
	public void upgrade() {
		super.upgrade();
		// The unlock is repeated on each upgrade, so the crate is available from the first
		// purchase onward.
		UserProfile.currentProfile().unlockCrate(CrateHeal.class);
		iconSprite = "shop_skillbox_icon_crate.png";
	}
	
	@Override
	public void upgradeUnitEffect(GameObjectUnit gou) {
		return;
	}

	@Override
	public void upgradeLevelEffect(Level l) {
		
	}
	
	@Override
	public void upgradeCrateEffect(GameObjectCrate c) {
		if (c instanceof CrateHeal) {
			// Level 1 keeps base stats. Level 3 multiplies heal power by 1.5 and range by 1.25.
			if (getCurrentLevel() > 1) {
				CrateHeal crateHeal = (CrateHeal)c;
				// The multiplier is computed in double. The compound assignment casts the result
				// back to the field's type.
				crateHeal.healPower *= 1.0 + 0.25 * (getCurrentLevel() - 1);
				((CrateHeal)c).effectRange_ *= 1.0f + 0.125f * (getCurrentLevel() - 1);
			}
		}
	}
}

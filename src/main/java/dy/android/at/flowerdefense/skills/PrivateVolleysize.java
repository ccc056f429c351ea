/*
 * Blue-faction shop skill that enlarges the volley size of Private units by one per owned level.
 * It is initialized like the other unit skills, with sprites, texts and five prices. Each purchase
 * also increments the profile's upgraded-unit count for the faction.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.Private;

public class PrivateVolleysize extends Skill {
	public PrivateVolleysize() {
		
	}
	
	@Override
	public void initWithLevel(int level) {
		super.initWithLevel(level);
		
		iconSprite = "hud_unitbuy_blue_rabbit.png";
		effectSprite = "shop_skill-icon_volleysize.png";
		
		name = ResHandler.getString(R.string.T_SHOP_VOLLEY);
		description = ResHandler.getString(R.string.T_SHOP_VOLLEY_DESC);
		priceList = new int[] { 1, 3, 5, 7, 9 };
		
		superCategory = 0;
		category      = 0;
		
		faction = FactionBlue.class;
	}
	
	@Override
	protected String getValueString() {
		// The base is 5 plus one per level, so level 0 reads "5 -> 6" and level 4 reads "9 -> 10".
		int min = 5 +                         getCurrentLevel() * 1;
		int max = 5 + (getCurrentLevel() + 1) * 1;
		return min + " -> " + max;
	}

	@Override
	public void upgradeUnitEffect(GameObjectUnit gou) {
		if (gou instanceof Private) {
			// Only Private units are affected. At level 4 this adds 4, and a repeated call on the
			// same unit adds 4 again.
			gou.volleysize += getCurrentLevel() * 1;
		}
	}

	@Override
	public void upgradeLevelEffect(Level l) {

	}

	@Override
	public void upgradeCrateEffect(GameObjectCrate c) {

	}
	
	@Override
	public void upgrade() {
		super.upgrade();
		// This runs after the level increment, so the tally is updated only for a purchase that
		// has already been applied.
		UserProfile.currentProfile().increaseUnitsUpgraded(faction);
	}

}

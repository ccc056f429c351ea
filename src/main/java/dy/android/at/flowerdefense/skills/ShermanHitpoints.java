/*
 * Blue-faction shop skill for ShermanTankUnit that adds 30 hit points per owned level and resets
 * max hit points to match. It appears in the vehicle tab. Each upgrade also increments the
 * profile's per-faction upgraded-unit count.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.ShermanTankUnit;

public class ShermanHitpoints extends Skill {
	public ShermanHitpoints() {
		
	}
	
	@Override
	public void initWithLevel(int level) {
		super.initWithLevel(level);
		
		iconSprite = "hud_unitbuy_blue_orangutan.png";
		effectSprite = "shop_skill-icon_unit-hp.png";
		
		name = ResHandler.getString(R.string.T_SHOP_HP);
		description = ResHandler.getString(R.string.T_SHOP_HP_DESC);
		priceList = new int[] { 1, 3, 5, 7, 9 };
		
		superCategory = 0;
		category      = Skill.CATEGORY_VEHICLES;
		
		faction = FactionBlue.class;
	}
	
	@Override
	protected String getValueString() {
		// The shown step is 10% per level, so level 2 reads "120% -> 130%".
		int min = 100 + 10 * getCurrentLevel();
		int max = 100 + 10 * (getCurrentLevel() + 1);
		return min + "% -> " + max + "%";
	}

	@Override
	public void upgradeUnitEffect(GameObjectUnit gou) {
		if (gou instanceof ShermanTankUnit) {
			// At level 2 this adds 60. Setting maxHitPoints afterwards keeps the tank at full
			// health, and whatever max the unit had before is lost.
			gou.hitPoints += 30.0f * getCurrentLevel();
			gou.maxHitPoints = gou.hitPoints;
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
		// This relies on faction having been set by initWithLevel.
		super.upgrade();
		UserProfile.currentProfile().increaseUnitsUpgraded(faction);
	}
}

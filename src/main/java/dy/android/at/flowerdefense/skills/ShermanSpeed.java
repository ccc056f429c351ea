/*
 * Blue-faction shop skill for ShermanTankUnit that adds 10 to maxSpeed per owned level. It is
 * shown in the vehicle category. Upgrades are counted in the current profile for the faction.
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

public class ShermanSpeed extends Skill {
	public ShermanSpeed() {
		
	}
	
	@Override
	public void initWithLevel(int level) {
		super.initWithLevel(level);
		
		iconSprite = "hud_unitbuy_blue_orangutan.png";
		effectSprite = "shop_skill-icon_speed.png";
		
		name = ResHandler.getString(R.string.T_SHOP_SPEED);
		description = ResHandler.getString(R.string.T_SHOP_SPEED_DESC);
		priceList = new int[] { 1, 3, 5, 7, 9 };
		
		superCategory = 0;
		// This uses the inherited constant, whose value is 1, the same as Skill.CATEGORY_VEHICLES.
		category      = CATEGORY_VEHICLES;
		
		faction = FactionBlue.class;
	}
	
	@Override
	protected String getValueString() {
		int min = 100 + 15 * getCurrentLevel();
		int max = 100 + 15 * (getCurrentLevel() + 1);
		return min + "% -> " + max + "%";
	}

	@Override
	public void upgradeUnitEffect(GameObjectUnit gou) {
		if (gou instanceof ShermanTankUnit) {
			// At level 3 this adds 30.0. The bonus stacks if it is applied twice to the same tank.
			gou.maxSpeed += 10.0f * getCurrentLevel();
		}
	}

	@Override
	public void upgradeCrateEffect(GameObjectCrate c) {

	}
	
	@Override
	public void upgrade() {
		super.upgrade();
		UserProfile.currentProfile().increaseUnitsUpgraded(faction);
	}

	/**
	 * This skill has no effect on a level.
	 */
	@Override
	public void upgradeLevelEffect(Level l) {
		
	}
}

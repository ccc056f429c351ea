/*
 * Shop skill that lengthens a level's preparation time and leaves units and crates unchanged. Each
 * owned level adds 4 to Level.preparationTimeBonus. The shop text shows the current and the next
 * bonus. Its five prices make five the maximum level once Skill.postInit runs.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class PreparationTime extends Skill {
	public PreparationTime() {
		
	}
	
	
	@Override
	public void initWithLevel(int level) {
		super.initWithLevel(level);
		
		iconSprite = "shop_skillbox_icon_preptime.png";
		effectSprite = "shop_skill-icon_time.png";
		
		name = ResHandler.getString(R.string.T_SHOP_TIME);
		description = ResHandler.getString(R.string.T_SHOP_TIME_DESC);
		priceList = new int[] { 1, 3, 5, 7, 9 };
		
		// 99 equals Skill.SUPER_CATEGORY_ALL; postInit clamps it to tab index 2.
		superCategory = 99;
		category      = 0;
	}
	
	@Override
	protected String getValueString() {
		// At level 2 this reads "+ 8 -> + 12".
		int min = 4 * getCurrentLevel();
		int max = 4 * (getCurrentLevel() + 1);
		return "+ " + min + " -> + " + max;
	}

	@Override
	public void upgradeUnitEffect(GameObjectUnit gou) {
	}

	@Override
	public void upgradeLevelEffect(Level l) {
		// This assigns rather than adds, so applying it again to the same Level leaves the bonus
		// unchanged.
		l.preparationTimeBonus = 4 * getCurrentLevel();
	}

	@Override
	public void upgradeCrateEffect(GameObjectCrate c) {

	}

}

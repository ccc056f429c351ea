/*
 * Shop skill that stores a bonus coin chance on the level of 0.05 per skill level. The unit and
 * crate hooks are left empty, so only the level is affected.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class BonusCoinChance extends Skill{

	@Override
	public void initWithLevel(int level){
		super.initWithLevel(level);
		iconSprite = "shop_skillbox_icon_coin-chance.png";
		effectSprite = "shop_skill-icon_coin-chan.png";
		name = ResHandler.getString(R.string.T_SHOP_COINS);
		description = ResHandler.getString(R.string.T_SHOP_COINS_DESC);
		priceList = new int[]{1,3,5,7,9};
		superCategory = 99;
		category = 00;
	}
	
	@Override
	protected String getValueString(){
		// The preview gives the stored fraction as whole percents, so level 3 shows "15% -> 20%".
		int currentValue = (getCurrentLevel() * 5);
		int nextValue = ((getCurrentLevel()+1) * 5);	
		return currentValue + "% -> "+ nextValue + "%";
	}
	
	@Override
	public void upgradeUnitEffect(GameObjectUnit  currentlySpawnedUnit){}

	@Override
	public void upgradeLevelEffect(Level level) {
		// Assigns rather than adds, so calling this again with the same skill level does not
		// stack; level 4 stores 0.2.
		level.bonusCoinChance = (0.05f * getCurrentLevel());
	}
	@Override
	public void  upgradeCrateEffect(GameObjectCrate  currentlySpawnedCrate){}
  
}

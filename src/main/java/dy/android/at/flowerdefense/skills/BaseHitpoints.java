/*
 * Shop skill that raises the maximum hit points of every base in a level by the current skill
 * level. It shows the player a percentage preview that starts at 100 and grows by 20 per level.
 * The unit and crate hooks are left empty, so only the level is affected.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class BaseHitpoints extends Skill{

	@Override
	public void initWithLevel(int level){
		super.initWithLevel(level);
		iconSprite = "shop_skillbox_icon_base.png";
		effectSprite = "shop_skill-icon_unit-hp.png";
		name = ResHandler.getString(R.string.T_SHOP_BASEHP);
		description = ResHandler.getString(R.string.T_SHOP_BASEHP_DESC);
		priceList = new int[]{1,3,5,7,9};
		superCategory = 99;
		category = 00;
	}
	
	@Override
	protected String getValueString(){
		// The preview pairs the current and next percentages, so level 2 shows "140% -> 160%".
		int currentValue = (getCurrentLevel() * 20) + 100;
		int nextValue = ((getCurrentLevel()+1) * 20) + 100;	
		return currentValue + "% -> "+ nextValue + "%";
	}
	
	@Override
	public void upgradeLevelEffect(Level level) {
		// Walks every entry of level.bases, so a level with an empty array is left unchanged; at
		// level 3 each base gets addMaxHP(3).
		for(int i = 0; i < level.bases.length;i++){
			GameObjectBase base = level.bases[i];
			base.addMaxHP(getCurrentLevel() * 1);
		}
	}
	@Override
	public void  upgradeUnitEffect(GameObjectUnit  currentlySpawnedUnit){}

	@Override
	public void  upgradeCrateEffect(GameObjectCrate  currentlySpawnedCrate){}

}

/*
 * Shop skill for the red faction that extends the attack range of Marksman units. Each purchase is
 * recorded in the current profile.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.Marksman;

public class MarksmanRange extends Skill{

	@Override
	public void initWithLevel(int level){
		super.initWithLevel(level);
		iconSprite = "hud_unitbuy_red_wolf.png";
		effectSprite = "shop_skill-icon_range.png";
		name = ResHandler.getString(R.string.T_SHOP_RANGE);
		description = ResHandler.getString(R.string.T_SHOP_RANGE_DESC);
		priceList = new int[]{1,3,5,7,9};
		superCategory = 01;
		category = 0;
		faction = FactionRed.class;
	}
	
	@Override
	protected String getValueString(){
		// The preview climbs 8 percent per level from 100, so level 2 shows "116% -> 124%". This
		// step of 8 is separate from the 15 range units added below.
		int currentValue = (getCurrentLevel() * 8)+100;
		int nextValue = ((getCurrentLevel()+ 1) * 8)+100;	
		return currentValue + "% -> "+ nextValue + "%";
	}
	
	@Override
	public void upgradeUnitEffect(GameObjectUnit  currentlySpawnedUnit){
		if(currentlySpawnedUnit instanceof Marksman ){
			// Level 3 adds 45 to the unit's existing attackRange; non-Marksman units are
			// untouched.
			currentlySpawnedUnit.attackRange+=getCurrentLevel() * 15;		
		}
	}

	@Override
	public void upgradeLevelEffect(Level level) {
	}
	@Override
	public void  upgradeCrateEffect(GameObjectCrate  currentlySpawnedCrate){
	}
	
	@Override
	public void upgrade(){
		super.upgrade();
		// Incremented for the faction set in initWithLevel.
		UserProfile.currentProfile().increaseUnitsUpgraded(faction);
	}

}

/*
 * Shop skill for the red faction that shortens Marksman reload time by 0.2 per level and also adds
 * 1 damage per level. Each purchase is recorded in the current profile.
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

public class MarksmanReloadTime extends Skill{

	@Override
	public void initWithLevel(int level){
		super.initWithLevel(level);
		iconSprite = "hud_unitbuy_red_wolf.png";
		effectSprite = "shop_skill-icon_reload-time.png";
		name = ResHandler.getString(R.string.T_SHOP_RELOAD);
		description = ResHandler.getString(R.string.T_SHOP_RELOAD_DESC);
		priceList = new int[]{1,3,5,7,9};
		superCategory = 01;
		category = 0;
		faction = FactionRed.class;
	}

	@Override
	protected String getValueString(){
		// The preview is an absolute time starting from 2, so level 1 shows about 1.8 -> 1.6.
		// Float arithmetic can print extra digits, since 0.2 is not exact in binary.
		float currentValue = 2f- getCurrentLevel() * 0.2f;
		float nextValue = 2f - ((getCurrentLevel()+ 1) * 0.2f);	
		return currentValue + " -> "+ nextValue;
	}
	
	@Override
	public void upgradeUnitEffect(GameObjectUnit  currentlySpawnedUnit){
		if(currentlySpawnedUnit instanceof Marksman ){
			// Subtracts from the unit's existing reloadTime, so level 3 takes off 0.6 and the next
			// line adds 3 damage.
			currentlySpawnedUnit.reloadTime-=getCurrentLevel() * 0.2f;	
			currentlySpawnedUnit.damage+=getCurrentLevel() * 1;	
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
		// Counted for the faction assigned in initWithLevel.
		UserProfile.currentProfile().increaseUnitsUpgraded(faction);
	}

}

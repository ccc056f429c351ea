/*
 * Shop skill for the blue faction that lengthens the flame reach of Flamer units by raising their
 * weapon's overShootValue. The player sees this as a percentage that grows by 20 per level.
 */
package dy.android.at.flowerdefense.skills;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.Flamer;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class FlamingSoldierFlameRange extends Skill{

	@Override
	public void initWithLevel(int level){
		super.initWithLevel(level);
		iconSprite = "hud_unitbuy_blue_rhinoceros.png";
		effectSprite = "shop_skill-icon_flame-range.png";
		name = ResHandler.getString(R.string.T_SHOP_FLAMERANGE);
		description = ResHandler.getString(R.string.T_SHOP_FLAMERANGE_DESC);
		priceList = new int[]{1,3,5,7,9};
		superCategory = 00;
		category = 2;
		faction = FactionBlue.class;
	}

	@Override
	protected String getValueString(){
		// Level 2 shows "140% -> 160%".
		int currentValue = (getCurrentLevel() * 20)+100;
		int nextValue = ((getCurrentLevel()+1)* 20)+100;	
		return currentValue + "% -> "+ nextValue + "%";
	}
	
	@Override
	public void upgradeUnitEffect(GameObjectUnit  currentlySpawnedUnit){
		if(currentlySpawnedUnit instanceof Flamer ){
			// Adds 10 per level to the weapon value already set on the unit, so level 3 adds 30.
			// The instanceof check skips every other unit type.
			currentlySpawnedUnit.weapon.overShootValue += 10f * getCurrentLevel();	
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
		// Each purchase also increments the current profile's upgraded-unit count for the faction
		// set in initWithLevel.
		UserProfile.currentProfile().increaseUnitsUpgraded(faction);
	}

}

/*
 * Defines the air-strike crate: its fixed stats and icon. When activated at a map point, it adds
 * an AirStrike there using the angle the player chose.
 */
package dy.android.at.flowerdefense.crates;

import android.util.Log;

import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.Annotation;

@Annotation.SavedObject
public class CrateAirStrike extends GameObjectCrate
{
	public float damage_;
	public int ammount_;
	
	public void initData()
	{
		// An effect range of 96 becomes a half-row length of 192 in AirStrike. Four bombs
		// therefore spread over 384 units, 96 apart.
		effectRange_ = 96f;
		ammount_ = 4;
		damage_ = 250;
		// Marks this crate as needing a heading, which is passed to the strike as angle_.
		requiresAngle_ = true;
		
		// Runs after the stats are set.
		postInitData();
	}
	
	public void onSelectFromHud()
	{
		Log.i("cc","Air Strike Selected");
		this.createCrateUseArea();
	}
	
	public CCTypes.ccColor3B getColor()
	{
		return CCTypes.ccBLUE;
	}
	
	public String getSpriteFrameName()
	{
		return "crateslot_icon_airstrike.png";
	}
	
	public void updateCrateUseArea(float worldX, float worldY, float dt)
	{
		
	}
	
	public void activate(float worldX, float worldY)
	{
		super.activate(worldX, worldY);
		
		// The strike is centred on the activation point, and angle_ is passed as degrees.
		AirStrike as = AirStrike.createWithData(worldX, worldY, ammount_, damage_, effectRange_, angle_);
		BackgroundMap.currentMap().addChild(as, 1);
	}
}

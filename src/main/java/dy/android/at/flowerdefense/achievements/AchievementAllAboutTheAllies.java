/*
 * Counts the map packs solved on easy for the blue faction, with a goal of 3. On each level-pack
 * data change, progress is raised to the profile's count through add, which keeps the one-time
 * popup on the step that reaches the goal.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.UserProfile;

public class AchievementAllAboutTheAllies extends Achievement {

	@Override
	public void handleEvent(Message event) {
		super.handleEvent(event);
		
		if(event.what == GameEvent.EVENT_LEVEL_PACK_DATA_CHANGED)
		{
			int solved = UserProfile.currentProfile().mapPacksSolved(Faction.getFaction(FactionBlue.class), Level.DIFFICULTY_INDEX_EASY);
			// Only the difference above the current progress is added, so progress never goes
			// down. For example, with progress 1 and solved 3, add(2) is called, progress becomes
			// 3 and the popup is requested.
			if(solved > this.progress)
				this.add(solved - this.progress);
			
			if(GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
				System.out.println(" 关卡解锁: "+progress+"/"+maxProgress);
		}
		
	}

	@Override
	public void postInit() {
		// After the base's empty postInit, this sets the display data and a goal of 3.
		super.postInit();
		
		difficultySprite = "achievement_medal_medium.png";
		iconSprite = "achievement_icon.png";
		name = ResHandler.getString(R.string.T_ACHIEVEMENT_TITLE_14);
		description = ResHandler.getString(R.string.T_ACHIEVEMENT_TEXT_14);
		maxProgress = 3;
		openFeintID = 1263612;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();		
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 
				GameEvent.EVENT_LEVEL_PACK_DATA_CHANGED);
		
	}

}

/*
 * Completes on the first EVENT_LEVEL_LOST, with a goal of 1. postInit sets the easy medal and
 * display data, and registerForGameEvents adds the level-lost event to the base's pause and resume
 * events.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementDegradation extends Achievement {

	@Override
	public void handleEvent(Message event) {
		super.handleEvent(event);
		
		if(event.what == GameEvent.EVENT_LEVEL_LOST)
		{
			// Later losses call add again, but progress stays clamped at 1 and no popup follows.
			this.add(1);
			
			if(GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
				System.out.println("失败: "+progress+"/"+maxProgress);
		}
		
	}
	
	@Override
	public void postInit() {
		super.postInit();
		
		difficultySprite = "achievement_medal_easy.png";
		iconSprite = "achievement_icon.png";
		name = ResHandler.getString(R.string.T_ACHIEVEMENT_TITLE_02);
		description = ResHandler.getString(R.string.T_ACHIEVEMENT_TEXT_02);
		maxProgress = 1;
		openFeintID = 1263492;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();		
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 
				GameEvent.EVENT_LEVEL_LOST);
		
	}

}

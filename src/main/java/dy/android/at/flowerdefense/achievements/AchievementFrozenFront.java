/*
 * Completes in one step when a level is won without trigger bit 0 set on the shared Level. That
 * bit is set whenever EVENT_UNIT_MOVED arrives while Level.preparationTime is below 1. Because it
 * subscribes to both events, the same object both sets the trigger and checks it.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementFrozenFront extends Achievement {

	@Override
	public void handleEvent(Message event) {
		super.handleEvent(event);
		
		//Trigger für diese Erreichung setzen
		if(event.what == GameEvent.EVENT_UNIT_MOVED &&
				Level.sharedInstance().preparationTime < 1)
		{
			Level.sharedInstance().setAchievementBitTrigger(0);
		}
	
		// The bit is checked on the shared Level at the moment of winning, so one qualifying unit
		// move earlier in the level blocks it.
		if(event.what == GameEvent.EVENT_LEVEL_WON
				&& !Level.sharedInstance().getAchievementBitTrigger(0))
		{
			this.add(1);
			
			if(GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
				System.out.println("恭喜: "+progress+"/"+maxProgress);
		}
		
	}
	
	@Override
	public void postInit() {
		super.postInit();
		
		difficultySprite = "achievement_medal_hard.png";
		iconSprite = "achievement_icon.png";
		name = ResHandler.getString(R.string.T_ACHIEVEMENT_TITLE_16);
		description = ResHandler.getString(R.string.T_ACHIEVEMENT_TEXT_16);
		maxProgress = 1;
		openFeintID = 1263632;
		
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();		
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 
				GameEvent.EVENT_UNIT_MOVED,
				GameEvent.EVENT_LEVEL_WON);
		
	}
	
}

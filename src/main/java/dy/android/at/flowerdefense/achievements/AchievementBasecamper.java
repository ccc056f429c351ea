/*
 * Completes in one step, when a level is won while the shared Level still has 3 bases left and its
 * achievement trigger bit 3 is not set. Display data and the goal of 1 are set in postInit; only
 * EVENT_LEVEL_WON is added to the base's event subscription.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementBasecamper extends Achievement {

	@Override
	public void handleEvent(Message event) {
		super.handleEvent(event);
		
		// All three conditions are read from Level.sharedInstance(), not from the event's payload.
		if(event.what == GameEvent.EVENT_LEVEL_WON
				&& !Level.sharedInstance().getAchievementBitTrigger(3) &&
				Level.sharedInstance().basesLeft == 3)
		{
			// With a goal of 1, the first qualifying win completes the achievement; add clamps any
			// later win and shows no popup.
			this.add(1);
			
			if(GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
				System.out.println("恭喜胜利: "+progress+"/"+maxProgress);
		}
		
	}
	
	@Override
	public void postInit() {
		super.postInit();
		
		difficultySprite = "achievement_medal_medium.png";
		iconSprite = "achievement_icon.png";
		name = ResHandler.getString(R.string.T_ACHIEVEMENT_TITLE_07);
		description = ResHandler.getString(R.string.T_ACHIEVEMENT_TEXT_07);
		maxProgress = 1;
		openFeintID = 1263542;
		
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();		
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 
				GameEvent.EVENT_LEVEL_WON);
		
	}
	
}

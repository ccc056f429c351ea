/*
 * Completes a one-step easy achievement when a coin purchase event arrives, adding one per event.
 * The coin award override only defers to the base class.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementRichNation extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_PURCHASE_COINS:
				// Only the event type is checked and the payload is not read, so a single purchase
				// meets the target of 1.
				add( 1 );
				if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( " " + progress + "/" + maxProgress );
				break;
		}		
	}	

	@Override
	public void postInit()
	{
		super.postInit();
		
		difficultySprite = "achievement_medal_easy.png";
		iconSprite = "achievement_icon.png";
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_06 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_06 );
		
		maxProgress = 1;
		openFeintID = 1263532;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_PURCHASE_COINS );
	}

	@Override
	public void gainCoinForAchievement()
	{
		// Unlike the rate-game achievement, no profile save follows the award here.
		super.gainCoinForAchievement();
	}
	
	
}

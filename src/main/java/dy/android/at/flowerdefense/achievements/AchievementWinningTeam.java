/*
 * Awards a one-step achievement on a level win when bit 2 of the Level singleton's achievement
 * flags is clear. Only the win event is subscribed, so whatever sets that bit acts outside this
 * class.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementWinningTeam extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_LEVEL_WON:
				// If bit 2 is set at win time the award is blocked; if it is clear, one is added,
				// meeting the target of 1.
				if( Level.sharedInstance().getAchievementBitTrigger( 2 ) == false )
				{
					this.add( 1 );
					if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( " " + progress + "/" + maxProgress );
				}				
				break;
		}		
	}	

	@Override
	public void postInit()
	{
		super.postInit();
		
		difficultySprite = "achievement_medal_hard.png";
		iconSprite = "achievement_icon.png";
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_18 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_18 );
		
		maxProgress = 1;
		openFeintID = 1263652;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_LEVEL_WON );
	}
	
}

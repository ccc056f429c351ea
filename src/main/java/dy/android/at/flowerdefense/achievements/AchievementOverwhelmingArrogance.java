/*
 * Awards a one-step achievement for winning a level with no kill made while more than one base
 * still stood. Kills set bit 1 on the Level singleton through setAchievementBitTrigger, and the
 * win event reads it. Both events are subscribed, because the win check depends on what kills
 * recorded earlier.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementOverwhelmingArrogance extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_ENEMY_KILLED:
				// With 3 bases standing, a kill sets bit 1; once only 1 is left, kills no longer
				// set it.
				if( Level.sharedInstance().basesLeft > 1 )
				{
					Level.sharedInstance().setAchievementBitTrigger( 1 );					
				}
				break;
			
			case GameEvent.EVENT_LEVEL_WON:
				// only counts if the achievement bit was never set during the level
				if( Level.sharedInstance().getAchievementBitTrigger( 1 ) == false )
				{
					// A win with no kills at all also passes, since nothing in this class sets the
					// bit then.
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
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_17 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_17 );
		
		maxProgress = 1;
		openFeintID = 1263642;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_LEVEL_WON, GameEvent.EVENT_ENEMY_KILLED );
	}
	
}

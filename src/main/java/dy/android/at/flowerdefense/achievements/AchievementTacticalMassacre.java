/*
 * Counts every enemy kill toward a target of 10000, one per EVENT_ENEMY_KILLED, with no condition
 * on who died or how.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

public class AchievementTacticalMassacre extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_ENEMY_KILLED:
			{				
				this.add( 1 );
				break;
			}			
		}
		
		// This sits outside the switch, so with the debug menu on it prints on every event
		// delivered to this object, not only on kills.
		if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( " " + progress + "/" + maxProgress );
	}	

	@Override
	public void postInit()
	{
		super.postInit();
		
		difficultySprite = "achievement_medal_medium.png";
		iconSprite = "achievement_icon.png";
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_08 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_08 );
		
		maxProgress = 10000;
		openFeintID = 1263552;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_ENEMY_KILLED );
	}

	
	
}

/*
 * Completes a one-step achievement on the kill of an enemy that has a turret and whose
 * flameGrilledOnly flag is true. All other kills are ignored.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public class AchievementTankBarbecue extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_ENEMY_KILLED:
			{				
				// event.obj is cast to the killed unit; a payload of another type would throw
				// here.
				GameObjectUnit go = (GameObjectUnit)event.obj;
				
				// Both must hold: a unit without a turret never counts, even with flameGrilledOnly
				// true.
				if( go.flameGrilledOnly == true && go.turret != null )
				{
					this.add( 1 );
					
					if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( " " + progress );
				}

				break;
			}
		}		
	}	

	@Override
	public void postInit()
	{
		super.postInit();
		
		difficultySprite = "achievement_medal_hard.png";
		iconSprite = "achievement_icon.png";
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_19 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_19 );
		
		maxProgress = 1;
		openFeintID = 1263662;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_ENEMY_KILLED );
	}

	
	
}

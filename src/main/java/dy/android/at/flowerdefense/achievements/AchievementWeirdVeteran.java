/*
 * Tracks how many level packs are solved on hard difficulty across the blue and red factions. It
 * recomputes the total from the current profile whenever level pack data changes. Progress only
 * moves up, by the gap between the new total and current progress, against a target of 1.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.FactionRed;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.UserProfile;

public class AchievementWeirdVeteran extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_LEVEL_PACK_DATA_CHANGED:
			{
				// Expects a current profile whenever this event arrives; unlike the rate-game
				// achievement, no null check comes first.
				int solved = UserProfile.currentProfile(). mapPacksSolved( Faction.getFaction( FactionBlue.class ), Level.DIFFICULTY_INDEX_HARD );
				solved += UserProfile.currentProfile(). mapPacksSolved( Faction.getFaction( FactionRed.class ), Level.DIFFICULTY_INDEX_HARD );
				
				// Adding the difference keeps the total from being counted twice. With progress 1
				// and 3 packs solved it adds 2; a repeat event with 3 adds nothing, and a lower
				// total never reduces progress.
				if( solved > this.progress )
				{
					this.add( solved - this.progress );
				}

				if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( " " + progress + "/" + maxProgress );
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
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_15 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_15 );
		
		maxProgress = 1;
		openFeintID = 1263622;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_LEVEL_PACK_DATA_CHANGED );
	}

	
	
}

/*
 * Unlocks a one-step achievement when the game reports that the player rated it. At init it also
 * fills that unlock in from the saved profile flag. postInit sets the display data and the target
 * of 1, handleEvent counts the rate event, and the coin award is followed by a write of the
 * profile to disk.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.UserProfile;

public class AchievementJudgeOfWar extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_RATE_GAME:
				add( 1 );
				if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( "\u606d\u559c: " + progress + "/" + maxProgress );
				break;
		}		
	}	

	@Override
	public void postInit()
	{
		super.postInit();
		
		difficultySprite = "achievement_medal_easy.png";
		iconSprite = "achievement_icon.png";
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_05 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_05 );
		
		maxProgress = 1;
		openFeintID = 1263522;
		
		// check if already unlocked earlier
		if( UserProfile.currentProfile() != null )
		{
			// A player who clicked rate before this object was built never sends the event again,
			// so progress jumps straight to the target here; the progress == 0 test leaves any
			// nonzero progress as it is.
			if( UserProfile.currentProfile().hasRatemeclicked() == true )
			{
				if( progress == 0 )
				{
					progress = maxProgress;
				}
			}
		}
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_RATE_GAME );
	}

	@Override
	public void gainCoinForAchievement()
	{
		super.gainCoinForAchievement();
		// Writes the current profile to disk right after the base class's coin award, so the award
		// is stored at once.
		UserProfile.currentProfile().saveToDisk();
	}

	
	
}

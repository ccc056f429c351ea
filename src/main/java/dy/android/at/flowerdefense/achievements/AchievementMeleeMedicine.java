/*
 * Completes a one-step achievement when a Medic lands the final blow on the last wave's last
 * living enemy near a base. Each EVENT_ENEMY_KILLED carries the dead unit. The checks run from
 * cheapest to costliest, and the first one that fails drops the event.
 */
package dy.android.at.flowerdefense.achievements;

import android.os.Message;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.Medic;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

public class AchievementMeleeMedicine extends Achievement
{
	@Override
	public void handleEvent( Message event )
	{
		super.handleEvent( event );
		
		switch( event.what )
		{
			case GameEvent.EVENT_ENEMY_KILLED:
				// event.obj is the killed unit; a payload of another type would throw here.
				GameObjectUnit go = (GameObjectUnit)event.obj;
				if( go.lastDamageDealer instanceof Medic )
				{
					// currentWave at or past waveCount means this is the final wave.
					if( Level.sharedInstance().currentWave >= Level.sharedInstance().waveCount )
					{
						// check if all enemies are dead
						boolean allEnemyUnitsDead = true;
						for( GameObjectUnit en : UnitManagerCollection.sharedInstance().getEnemyManager().units )
						{
							// Units already dying or dead are skipped, so any one still alive
							// blocks the award.
							if( en.isDying == false && en.isDead == false )
							{
								allEnemyUnitsDead = false;
								break;
							}
						}
						
						if( allEnemyUnitsDead == true )
						{
							// 9999 stands for no reachable base: if no alive base has a path from
							// the unit's source waypoint, it stays 9999 and fails the 200 test.
							float minDistance = 9999;
							for( int e = 0; e < Level.sharedInstance().bases.length; e++ )
							{
								GameObjectBase b = Level.sharedInstance().bases[ e ];
								if( b.alive == true )
								{
									// leadsToBaseForward maps a base to the path length from this
									// waypoint to it; null means this waypoint does not lead
									// there.
									if( go.sourceWaypoint.leadsToBaseForward.get( b ) != null )
									{
										float distFromSourceWaypoint = (go.position.x - go.sourceWaypoint.position.x ) * (go.position.x - go.sourceWaypoint.position.x )+ (go.position.y - go.sourceWaypoint.position.y ) * (go.position.y - go.sourceWaypoint.position.y );
										
										float currentDistance = go.sourceWaypoint.leadsToBaseForward.get( b ).floatValue();
										
										// Remaining distance is path length minus the
										// straight-line distance from the waypoint. With a path of
										// 500, the unit at (300,400) and the waypoint at (0,0):
										// 500 - sqrt(250000) = 0, which passes. A path of 800
										// gives 300, which fails.
										currentDistance = (float)( currentDistance - Math.sqrt( distFromSourceWaypoint ) );
										
										if( currentDistance < minDistance )
										{
											minDistance = currentDistance;
										}
									}
								}
							}

							if( minDistance < 200 )
							{
								this.add( 1 );
								
								if( GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU == true )System.out.println( " " + progress );
								
								// stop here
								return;
							}							
						}
						
					}					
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
		
		name			= ResHandler.getString( R.string.T_ACHIEVEMENT_TITLE_20 );
		description	= ResHandler.getString( R.string.T_ACHIEVEMENT_TEXT_20 );
		
		maxProgress = 1;
		openFeintID = 1263672;
	}
	
	@Override
	public void registerForGameEvents()
	{
		super.registerForGameEvents();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver( this, GameEvent.EVENT_ENEMY_KILLED );
	}

	
	
}

/*
 * Serializes achievement pop-ups: achievements are queued, and a per-frame scheduler callback
 * shows them one at a time. update takes the head only when no show is running, calls showMessage
 * and then gainCoinForAchievement, and marks a show as running. finishShowAchievement clears that
 * mark so the next one can go, and a timeout clears it if finish never comes. enable only stops
 * dequeuing; the timeout keeps counting.
 */
package dy.android.at.flowerdefense.achievements;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCScheduler;

import java.util.ArrayList;

public class AchievementManager extends NSObject implements CCProtocols.CCUpdateProtocol
{
	private static AchievementManager sharedInstance = null;
	/**
	 * Lazy creation is synchronized so two threads cannot both see null and build, and schedule,
	 * two managers.
	 */
	public static synchronized AchievementManager sharedInstance()
	{
		if( sharedInstance == null )
		{
			sharedInstance = new AchievementManager();
			sharedInstance.init();
		}
		return sharedInstance;
	}
	
	private boolean								enabled;	
	/**
	 * True from the moment an achievement is shown until finishShowAchievement or the timeout;
	 * while true nothing is dequeued.
	 */
	private boolean								achievementShowInProgress;
	/**
	 * Time since the current show began, summed from update's dt.
	 */
	private float									achievementShowInProgressTimeout;	
	private ArrayList<Achievement>	queue;

	@Override
	public void init()
	{
		this.queue = new ArrayList<Achievement>();
		
		this.enabled = true;
		this.achievementShowInProgress = false;
		this.achievementShowInProgressTimeout = 0;
		
		this.schedule();
	}
	
	public void schedule()
	{
		// Asks the cocos2d scheduler to call update every frame, at priority 0 and not paused.
		CCScheduler.sharedScheduler().scheduleUpdateForTarget( this, 0, false );		
	}
	
	public void resetAfterUnschedule()
	{
		// Drops a show left running when updates stopped, so the queue cannot stay blocked after
		// rescheduling.
		this.achievementShowInProgress = false;
		this.achievementShowInProgressTimeout = 0;
		
		this.schedule();
	}
	
	public void enable( boolean e )
	{
		this.enabled = e;
	}
	
	public boolean queueEmpty()
	{
		// The achievement on screen counts as pending, so this is true only when nothing is queued
		// and nothing is showing.
		return queue.size() == 0 && achievementShowInProgress == false;
	}
	
	@Override
	public void update( float dt )
	{
		if( this.enabled == true )
		{
			if( this.achievementShowInProgress == false )
			{
				if( queue.size() > 0 )
				{
					Achievement a = queue.get( 0 );
					a.showMessage();
					a.gainCoinForAchievement();
					queue.remove( 0 );
					this.achievementShowInProgress = true;
					this.achievementShowInProgressTimeout = 0;
				}
			}
		}

		// give up waiting for the shown achievement after 10 seconds
		if( this.achievementShowInProgress == true )
		{
			this.achievementShowInProgressTimeout += dt;
			// At about 60 fps (dt near 0.0167) this trips after roughly 600 frames; the test is
			// strictly greater, so exactly 10 does not reset.
			if( this.achievementShowInProgressTimeout > 10 )
			{
				this.achievementShowInProgress = false;
				this.achievementShowInProgressTimeout = 0;
			}
		}
	}	
	
	public void requestShowAchievement( Achievement a )
	{
		queue.add( a );
	}
	
	public void finishShowAchievement( CCNode o )
	{
		o.removeFromParentAndCleanup( true );
		this.achievementShowInProgress = false;
		this.achievementShowInProgressTimeout = 0;
	}
	


	
	
}

/*
 * Places a crate's effect on the map with a draggable marker: the crate's icon with a tinted ring,
 * a semi-transparent range circle and, for crates that need a direction, an arrow. The touch
 * handlers decide whether a gesture drags the marker, aims it, or is handed to the map for
 * scrolling. They share their state through the UnitManagerCollection singleton: the touched and
 * dragged flags, the first and last touch positions and the area in use. The per-frame update
 * turns the arrow toward the target angle and reports the angle and position to the crate, so
 * initWithCrate must run before updates or touches.
 */
package dy.android.at.flowerdefense.objects;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

public class GameObjectCrateUseArea extends GameObject
{
	public static final String DEFAULT_FRAME = "hud_ring_crate.png";
	public static final String DEFAULT_FRAME2 = "attack range.png";
	public static final String ARROW_FRAME = "hud_ring_crate_arrow.png";
	
	public GameObjectCrate crate;
	public CCSprite innerCircle;
	public CCSprite rangeShow;
	public CCSprite arrowShow;
	
	/**
	 * The crate's effect range cut to an int at touch start, used as the hit-test radius.
	 */
	private int currentRangeToLook;
	
	
	
	/**
	 * Anchor the finger must leave by more than the effect range before a drag moves the marker;
	 * when the timer runs out, it is reset to the marker's position each frame.
	 */
	private float centerX;
	private float centerY;
	private boolean freeDragging;
	/**
	 * Seconds left before free dragging ends; once it is at or below zero, every update clears
	 * free dragging and re-anchors the center.
	 */
	private float resetFreeDraggingTimer;
	
	
	/**
	 * Set once a touch that missed the area is handed to the map, so later moves and the touch end
	 * do nothing until the next touchBegan.
	 */
	public boolean stoppedAfterDraggingMap;
	
	private float currentAngle;
	public float destinationAngle;
	private boolean destinationAngleReached;
	
	/**
	 * Each frame the arrow covers a quarter of the remaining turn, and a difference under 4
	 * degrees counts as reached.
	 */
	public final static float SCROLL_SPEED = 4.0f;
	
	
	public void initWithCrate( GameObjectCrate c )
	{
		crate = (GameObjectCrate)c;
		
		initWithSpriteFrameName(	crate.getSpriteFrameName() );
		
		setAnchorPoint( 0.5f, 0.5f );
		
		innerCircle = CCSprite.spriteWithSpriteFrameName(DEFAULT_FRAME);
		innerCircle.setPosition( contentSize().width/2, contentSize().height/2 );
		
		
		innerCircle.setColor(108, 111, 244);
		innerCircle.setOpacity(255);
		
		addChild( innerCircle, -1 );
		
		rangeShow = CCSprite.spriteWithSpriteFrameName(DEFAULT_FRAME2);
		rangeShow.setPosition( contentSize().width/2, contentSize().height/2 );
		// Scales the range frame so that 128 units span the effect diameter; an effect range of 96
		// gives 192 / 128 = 1.5.
		rangeShow.setScale( c.getEffectRange()*2 / 128.0f );
		rangeShow.setOpacity( 127 );
		
		
		// Depth -2 keeps the range circle below the inner ring (-1), and both stay behind the
		// icon.
		addChild( rangeShow, -2 );
		
		
		
		if( crate.requiresAngle() )
		{
			arrowShow = CCSprite.spriteWithSpriteFrameName(ARROW_FRAME);
			arrowShow.setPosition( contentSize().width/2, contentSize().height/2 );
			
			arrowShow.setScale( 1.0f );
			arrowShow.setColor(108, 111, 244);
			arrowShow.setOpacity(255);
			
			addChild( arrowShow, -1 );
		}
		
		canChangePosition = false;
		
		scheduleUpdate();
		
		resetFreeDraggingTimer = 5.0f;
	}

	public void setCenter( float x, float y, boolean needsArrow )
	{
		// With free dragging off, a drag that stays within range of (x, y) only aims the crate and
		// does not move it.
		freeDragging = !needsArrow;
		
		centerX = x;
		centerY = y;
	}
	
	public void dispose()
	{
		removeChild( rangeShow, true );
		rangeShow = null;
		
		unscheduleUpdate();
	}

	
	public void update( float dt )
	{
		// Example: destination 350 and current 10 give 340, which becomes -20, so the arrow turns
		// back through 0; destination 10 and current 350 give -340, which becomes +20.
		float change =  destinationAngle - currentAngle;
		
		// take the shorter way around the circle
		if( change > 180 )
		{
			change = (360 - change) * -1;
		}
		else if( change < -180 )
		{
			change =  (-360 - change)*-1;
		}
		
		destinationAngleReached = Math.abs( change ) < SCROLL_SPEED;
		
		
		
		resetFreeDraggingTimer -= dt;
		if( resetFreeDraggingTimer <= 0 )
		{
			freeDragging = false;
			
			centerX = position.x;
			centerY = position.y;
		}
		
		
		// Adding 360 before the remainder keeps the result non-negative, because Java's % keeps
		// the dividend's sign; current 2 with change -20 gives (2 - 5 + 360) % 360 = 357.
		currentAngle = (currentAngle + change / SCROLL_SPEED + 360) % 360;
		
		
		if( crate.requiresAngle() )
		{
			// The crate gets the snapped target angle at once, while the arrow only shows the
			// eased angle.
			crate.setAngle( destinationAngle );
			
			arrowShow.setRotation( currentAngle );	
		}
		
		crate.updateCrateUseArea( position.x, position.y, dt );
		
		
		super.update(dt);
	}
	
	public void activate()
	{
		crate.activate( position.x, position.y );
	}
	
	
	public void updateScrolling( boolean leftBorder, boolean rightBorder, boolean topBorder, boolean bottomBorder )
	{
		// Converts the marker position from map to screen coordinates using the map's scale and
		// offset. The map scrolls by 4 when the marker is within 20% of the left or right edge or
		// 25% of the top or bottom edge, unless the matching border flag is set.
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
		
		
		float posX = UnitManagerCollection.sharedInstance().crateAreaInUse.position.x 
				* BackgroundMap.currentMap().scale()
				+ BackgroundMap.currentMap().position.x;
			
		
		float posY = UnitManagerCollection.sharedInstance().crateAreaInUse.position.y 
				* BackgroundMap.currentMap().scale()
				+ BackgroundMap.currentMap().position.y;
			
		if( posX < winSize.width * 0.2 
			&&  leftBorder == false )
			BackgroundMap.currentMap().setScrollX( 4 );
			
		if( posY < winSize.height * 0.25 
			&&  topBorder == false )
			BackgroundMap.currentMap().setScrollY( 4 );
			
		if( posX > winSize.width * 0.8
				&&  rightBorder == false )
			BackgroundMap.currentMap().setScrollX( -4 );
			
		if( posY > winSize.height * 0.75
				&&  bottomBorder == false )
			BackgroundMap.currentMap().setScrollY( -4 );
	
	}
	
	public boolean touchBegan(float x, float y)
	{
		// Comparing squared distance against the squared range avoids a square root.
		currentRangeToLook = (int)crate.effectRange_;
		
		if( getSquareDistance(x, y) < currentRangeToLook*currentRangeToLook )
		{
			UnitManagerCollection.sharedInstance().hasCrateUseAreaTouched = true;
			
			Level.sharedInstance().onFactoryRequestRemoveSelection();
			
			// Re-anchors at the current spot and gives a three-second free-drag window.
			setCenter( position.x, position.y, crate.requiresAngle() );
			
			resetFreeDraggingTimer = 3.0f;
		}
		
		// Recorded for every touch, hit or miss, so touchMove can measure the drag threshold from
		// it.
		UnitManagerCollection.sharedInstance().firstTouchPosition.set( x, y );
		
		stoppedAfterDraggingMap = false;
		
		if( !UnitManagerCollection.sharedInstance().hasCrateUseAreaTouched )
		{
		}
		
		return true;
	}
	
	
	
	
	public boolean touchMove(float x, float y)
	{
		if( stoppedAfterDraggingMap == false )
		{
			boolean setNewDragPosition = false;
		
		
		
		
				
			// While either tutorial step is unmarked, every move queues the event and marks step
			// 5.
			if( UserProfile.currentProfile().tutorialDisplayed(5) == false
					|| UserProfile.currentProfile().tutorialDisplayed(6) == false )
			{
				GameEventDispatcher.sharedDispatcher().queueMessage( GameEvent.EVENT_TUTORIAL_CRATE_AREA_MOVED );
				
				
				UserProfile.currentProfile().setTutorialDisplayed(5);
				
				UnitManagerCollection.sharedInstance().crateAreaInUseShowMessageCounter = 0.5f;
				
				
			}
			
			
			
			
			
			
			// The drag threshold is 16 units from the first touch in both cases, compared as 256
			// after squaring.
			int minDistance = 16;
			
			UnitManagerCollection.sharedInstance().lastDragPosition.x = x;
			UnitManagerCollection.sharedInstance().lastDragPosition.y = y;
			
			float dist = (UnitManagerCollection.sharedInstance().firstTouchPosition.x - x)
						* (UnitManagerCollection.sharedInstance().firstTouchPosition.x - x) +
						(UnitManagerCollection.sharedInstance().firstTouchPosition.y - y)
						* (UnitManagerCollection.sharedInstance().firstTouchPosition.y - y);
		
			if( UnitManagerCollection.sharedInstance().hasCrateUseAreaTouched )
			{
				minDistance = 16;
			}
		
			minDistance *= minDistance;
		
		
			if( dist > minDistance )
			{
				if( UnitManagerCollection.sharedInstance().hasCrateUseAreaTouched )
				{
					UnitManagerCollection.sharedInstance().hasCrateUseAreaDragged = true;
				
					setNewDragPosition = true;
					
					
				}
				else if( UnitManagerCollection.sharedInstance().hasCrateUseAreaDragged )
				{
					setNewDragPosition = true;
					
					
				
				}
				else
				{
					// the touch missed the area, so hand it over to the map for scrolling
					BackgroundMap.currentMap().startTouchBegan( BackgroundMap.currentMap().position.x + x, 
								 BackgroundMap.currentMap().position.y + y );
				
				
				
					// Clears the shared flags; stoppedAfterDraggingMap also stops touchEnded from
					// moving the marker to the release point.
					stopTouch();
					stoppedAfterDraggingMap = true;
					
					
				}
			
			
				if( setNewDragPosition )
				{
					if( UnitManagerCollection.sharedInstance().hasCrateUseAreaDragged && UnitManagerCollection.sharedInstance().crateAreaInUse != null )
					{
						float changeX = UnitManagerCollection.sharedInstance().crateAreaInUse.position.x  - UnitManagerCollection.sharedInstance().lastDragPosition.x;
						float changeY = UnitManagerCollection.sharedInstance().crateAreaInUse.position.y - UnitManagerCollection.sharedInstance().lastDragPosition.y;
						
						// Re-aims only when the finger is more than 5 units from the marker, since
						// atan2 of a tiny vector jumps around.
						if( changeX*changeX + changeY*changeY > 5*5 )
						{
							// Example: a finger 10 units left of the marker gives changeX 10 and
							// changeY 0, so atan2 is 0 and the destination is 270.
							float angle = (float)Math.atan2( -changeY, changeX );
							destinationAngle = (((float)((180 * angle) / Math.PI))+270)%360;
							
							
							// snap to steps of 45 degrees
							destinationAngle/=45;
							destinationAngle = Math.round(destinationAngle) * 45;
							
							
							
							// Keeps at least half a second of free dragging after each re-aim.
							if( resetFreeDraggingTimer <= 0.5f ) resetFreeDraggingTimer = 0.5f;
						}
					
						float distToOrigionX = UnitManagerCollection.sharedInstance().lastDragPosition.x - centerX;
						float distToOrigionY = UnitManagerCollection.sharedInstance().lastDragPosition.y - centerY;
						
						// Once the marker has moved, freeDragging stays true, so it keeps
						// following the finger until stopTouch or the timer clears it.
						if( distToOrigionX*distToOrigionX + distToOrigionY*distToOrigionY > crate.effectRange_*crate.effectRange_ || freeDragging )
						{
							// Moves a quarter of the way toward the finger on each move event;
							// marker 100 and finger 200 give 125.
							float newX = (UnitManagerCollection.sharedInstance().crateAreaInUse.position.x * 3
								+ UnitManagerCollection.sharedInstance().lastDragPosition.x )/ 4f;
							float newY = (UnitManagerCollection.sharedInstance().crateAreaInUse.position.y * 3
									+ UnitManagerCollection.sharedInstance().lastDragPosition.y )/ 4f;
							
							UnitManagerCollection.sharedInstance().crateAreaInUse.setPosition( newX, newY );
							
							freeDragging = true;
							
							forceReorder = true;
						}
					}
			
					UserProfile.currentProfile().setTutorialDisplayed(5);
				}
			}
		}
			
		return true;
	}
	
	public boolean touchEnded(float x, float y)
	{
		// Acts only on a touch that was neither handed to the map nor dragged.
		if( stoppedAfterDraggingMap == false && !UnitManagerCollection.sharedInstance().hasCrateUseAreaDragged )
		{
			if( UnitManagerCollection.sharedInstance().hasCrateUseAreaTouched )
			{
				UnitManagerCollection.sharedInstance().onCrateAreaUsed();
			}
			else
			{
				
				// A tap outside the area moves the marker to the tapped point.
				setPosition( x, y );
				forceReorder = true;
			}
		}
		
		// Clears the shared flags at the end of every touch, so the next gesture starts fresh.
		stopTouch();
		
		
		
		
		
		return true;
	}
	
	public void stopTouch()
	{
		UnitManagerCollection.sharedInstance().hasCrateUseAreaDragged = false;
		UnitManagerCollection.sharedInstance().hasCrateUseAreaTouched = false;
		
		freeDragging = false;
	}
	
}

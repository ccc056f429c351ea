/*
 * Moves a unit along a list of waypoints. Index 0 holds the start, and the unit steers toward the
 * point after currentPathPosition. Each update() call either steers toward that sub-target or,
 * once the unit is within reach of it, advances the index, and it flags the unit once the last
 * point is reached. Detour points can be inserted right after the current position. save() and
 * load() persist the flagged fields through Util's reflection helpers and store the coordinates as
 * a flat x,y list.
 */
package dy.android.at.flowerdefense.pathfinding;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.support.CGPointExtension;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;

public class Path 
{
	public static final int TARGET_REACH_TOLLERANCY =  10;
	/**
	 * Index of the waypoint the unit is leaving; the waypoint it is heading to is at this index
	 * plus one.
	 */
	@Annotation.Save
	public int currentPathPosition;
	public ArrayList<CGPoint> coords;
	/**
	 * Count of waypoints. addCoord and insertCoord raise it, but not when insertCoord replaces a
	 * point, and load restores it from the saved value rather than from coords.
	 */
	@Annotation.Save
	public int lastPathPosition;
	@Annotation.Save
    public boolean pathIsShortPath;
	/**
	 * When set, the next update() advances past the current sub-target whatever the distance, then
	 * clears this flag.
	 */
	@Annotation.Save
	public boolean allowSkipping;
	@Annotation.Save
	public boolean pathMadeByPathfinding;
	@Annotation.Save
	public boolean pathfindingAfterCollission;
	/**
	 * While set, insertCoord overwrites the current sub-target instead of adding a new one. It is
	 * cleared whenever the position advances.
	 */
	@Annotation.Save
	public boolean onCollisionAvoid;

	public GameObjectUnit parent;
	
	/**
	 * Seeds coords with the unit's current position, so the first waypoint added afterward becomes
	 * the first sub-target.
	 */
	public Path(GameObjectUnit p)
	{
		this.parent = p;
		this.parent.pausePathfinding = false;
		this.coords = new ArrayList<CGPoint>();
		currentPathPosition = 0;
		addCoord(p.position.x, p.position.y);						      
	}
	
	public Path(float x, float y)
	{
		this.coords = new ArrayList<CGPoint>();
		currentPathPosition = 0;
		addCoord(x, y);						      
	}
	
	/**
	 * Leaves coords null, so load() must run before anything else touches the path.
	 */
	public Path() {
		
	}
	
	public void addCoord(float x, float y)
	{
		CGPoint p = new CGPoint(); 
		p.set(x, y);
		coords.add(p);
		lastPathPosition++;
	}
	
	/**
	 * Puts a point right after the current position, making it the new sub-target. In
	 * collision-avoid mode it swaps out the existing sub-target, so repeated avoidance keeps a
	 * single detour point instead of stacking them.
	 */
	public void insertCoord(float x, float y)
	{
		CGPoint p = new CGPoint(); 
		p.set(x, y);
		if(!onCollisionAvoid)
		{
			coords.add(currentPathPosition+1, p);
			this.lastPathPosition++;
		}
		else
		{
			coords.remove(currentPathPosition+1);
			coords.add(currentPathPosition+1, p);
		}
	}
	
	public void setOnCollisionAvoid()
	{
		onCollisionAvoid = true;
	}
	
	/**
	 * Returns false without advancing when the sub-target is already the last point. For example,
	 * with 3 points lastPathPosition is 3: from position 0 the index moves to 1 and the method
	 * returns true, and from 1 it returns false because 1 >= 3-2.
	 */
	public boolean nextCurrentPathPosition()
	{
         boolean endOfPath = false;
		 if (currentPathPosition >= lastPathPosition-2)
		 {
		     endOfPath = true;
		 }
		 else
		 {
			 currentPathPosition++;
			 onCollisionAvoid = false;
		 }
		 return !endOfPath;
	}
	
	public CGPoint getCurrentSubTarget()
	{
		return coords.get(currentPathPosition + 1);
	}
	
	/**
	 * Clamped to the final point, so near the end this returns the same point as
	 * getCurrentTarget().
	 */
	public CGPoint getNextSubTarget()
	{
		return coords.get(Math.min(currentPathPosition + 2, lastPathPosition - 1));
	}
	
	public CGPoint getCurrentTarget()
	{
		return coords.get(lastPathPosition - 1);
	}
	
	public void update()
	{
		 boolean subPositionReached = false;
		 boolean finalPositionReached = false;
		 
		 float distanceX = getCurrentSubTarget().x - parent.position.x;
		 float distanceY = getCurrentSubTarget().y - parent.position.y;
		 // Compared against a squared distance, so the sub-target counts as reached within 10
		 // units.
		 float distanceMax = 100f;
		 //check if current subposition of path is roughly reached; then go to next position
		 if (!(distanceX * distanceX + distanceY * distanceY < distanceMax) && !allowSkipping)
		 {
             // For owner 1 during collision avoidance, the goal can still be met by being within
             // 48 units of the final point, even when the sub-target is blocked.
             if (parent.parentManager.owner == 1 && parent.isOnCollissionAvoid)
             {
                   distanceX = getCurrentTarget().x - parent.position.x;
			       distanceY = getCurrentTarget().y - parent.position.y;
			       distanceMax = 48 * 48f;
                   if (distanceX * distanceX + distanceY * distanceY < distanceMax )
                   {
		        	   finalPositionReached = true;
                   }
             }
		 }
		 else
		 {
                 // On the call that advances or finishes, no movement vector is set; steering
                 // toward the new sub-target starts on the next update().
                 if (nextCurrentPathPosition()) 
                 {
                     subPositionReached = true;
                 }
                 else
                 {
                     finalPositionReached = true;
                 }
                 allowSkipping = false;
        }
		 
		 //otherwise set velocity vector towards current subposition of path
		 if (!subPositionReached && !finalPositionReached)
		 {
             // Both owner branches steer toward the same current sub-target.
             if (parent.parentManager.owner == 0)
             {
            	 parent.setMovementVector(getCurrentSubTarget().x, getCurrentSubTarget().y);
             }
             else
             {
            	 parent.setMovementVector(getCurrentSubTarget().x, getCurrentSubTarget().y);
             }
		 }
		 
         //you have reached the destination and start to idle at it
		 if (finalPositionReached && parent != null)
		 {
			 parent.targetReached = true;
		 }
	}
	
	/**
	 * Writes the annotated fields first, then coords as one flat array of alternating x and y
	 * values.
	 */
	public void save(NSDictionary dict)
	{
		Util.saveClassData(this, dict);
		dict.addKey("coords");
		dict.addArray();
		for (int i = 0; i < coords.size();i++)
		{
			dict.addData(coords.get(i).x);
			dict.addData(coords.get(i).y);
		}
		dict.closeArray();
	}
	
	public void load(NSDictionary dict, GameObjectUnit parent)
	{
		this.parent = parent;
		Util.loadClassData(this, dict);
		this.coords = new ArrayList<CGPoint>();
		// Reads the flat array back two values at a time, x then y, so it needs an even number of
		// entries.
		ArrayList<Float> coords = (ArrayList<Float>)dict.objectForKey("coords");
		for (int i = 0; i < coords.size();i+=2)
		{
			this.coords.add(CGPointExtension.ccp(coords.get(i).floatValue(),coords.get(i+1).floatValue()));
		}
	}
}

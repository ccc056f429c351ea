package dy.android.at.flowerdefense.collision;

import com.dy.android.cocos2d.CCTMXLayer;

import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;

import java.util.ArrayList;

/**
 * Holds the collision shapes of the current map and tests them against each other and against
 * the map's "collision" tile layer (any non-zero gid blocks; outside the map is free). All shapes
 * sit in one list, so moving shapes need no re-sorting.
 */
public class CollisionManager
{
	private static CollisionManager sharedInstance;

	private BackgroundMap map;
	private ArrayList<CollisionObject> objects = new ArrayList<CollisionObject>();

	public static CollisionManager sharedInstance()
	{
		if (sharedInstance == null)
			sharedInstance = new CollisionManager();
		return sharedInstance;
	}

	/** The map's collision layer is read later: the map assigns it after this call. */
	public void setup(BackgroundMap map)
	{
		this.map = map;
		objects.clear();
	}

	public void addObject(CollisionObject o)
	{
		if (!objects.contains(o))
			objects.add(o);
	}

	public void removeObject(CollisionObject o)
	{
		objects.remove(o);
	}

	/** Called when an object moved; the single list needs no update. */
	public void updateSectors(CollisionObject o)
	{
	}

	/**
	 * Reports every overlap of a moving object (collisionFlag set) to both owners, the moving one
	 * as initiator, and every overlap with the collision layer to the moving owner.
	 */
	public void resolveCollisions(float dt)
	{
		ArrayList<CollisionObject> list = new ArrayList<CollisionObject>(objects);
		for (CollisionObject o : list)
		{
			if (!o.owner.collisionFlag || !objects.contains(o))
				continue;
			for (CollisionObject other : list)
			{
				if (other.owner != o.owner && o.overlaps(other, 0, 0))
				{
					o.owner.onCollide(other.owner, true, dt);
					other.owner.onCollide(o.owner, false, dt);
				}
			}
			if (o.overlapsMap(this, 0, 0))
				o.owner.onMapCollide(dt);
		}
	}

	/** True if o, moved by (dx, dy), hits the map or a solid object. */
	public boolean checkCollision(CollisionObject o, float dx, float dy)
	{
		return checkCollisionWithMap(o, dx, dy) != null || checkCollissionForObject(o, dx, dy) != null;
	}

	/** The first solid object (not o's owner) that o, moved by (dx, dy), overlaps, or null. */
	public GameObject checkCollissionForObject(CollisionObject o, float dx, float dy)
	{
		for (CollisionObject other : objects)
		{
			if (other.owner != o.owner && other.owner.isSolidObject() && o.overlaps(other, dx, dy))
				return other.owner;
		}
		return null;
	}

	/** o if it, moved by (dx, dy), hits a blocked tile; null if free. */
	public CollisionObject checkCollisionWithMap(CollisionObject o, float dx, float dy)
	{
		return o.overlapsMap(this, dx, dy) ? o : null;
	}

	/** True if a circle at (x, y) hits the map or a solid object that never moves. */
	public boolean isStaticBlocked(float x, float y, float r)
	{
		for (CollisionObject o : objects)
		{
			if (!o.owner.canChangePosition && o.owner.isSolidObject() && o.overlaps(x, y, r))
				return true;
		}
		return circleOnBlockedTile(x, y, r);
	}

	boolean circleOnBlockedTile(float x, float y, float r)
	{
		CCTMXLayer layer = map.collisionLayer();
		float tw = map.tileSize().width, th = map.tileSize().height;
		int w = (int) map.mapSize().width, h = (int) map.mapSize().height;
		if (x + r < 0 || y + r < 0)
			return false;
		for (int tx = Math.max(0, (int) ((x - r) / tw)); tx <= Math.min(w - 1, (int) ((x + r) / tw)); tx++)
		{
			for (int ty = Math.max(0, (int) ((y - r) / th)); ty <= Math.min(h - 1, (int) ((y + r) / th)); ty++)
			{
				if (layer.tileGIDAt(tx, h - 1 - ty) == 0)
					continue;
				// nearest point of the tile to the circle centre
				float nx = Math.max(tx * tw, Math.min(x, (tx + 1) * tw));
				float ny = Math.max(ty * th, Math.min(y, (ty + 1) * th));
				if ((nx - x) * (nx - x) + (ny - y) * (ny - y) <= r * r)
					return true;
			}
		}
		return false;
	}

	public void dispose()
	{
		objects.clear();
		map = null;
		sharedInstance = null;
	}
}

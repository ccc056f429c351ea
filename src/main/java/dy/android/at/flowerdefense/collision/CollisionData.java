package dy.android.at.flowerdefense.collision;

/**
 * A collision circle of a map object: radius against units and against the map, and the offset
 * of its centre from the object's position.
 */
public class CollisionData
{
	public int radiusOnUnits;
	public int radiusOnMap;
	public int offsetX;
	public int offsetY;

	public CollisionData(int radius, int offsetX, int offsetY)
	{
		this.radiusOnUnits = radius;
		this.radiusOnMap = radius;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}

package dy.android.at.flowerdefense.collision;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDrawingPrimitives;

import dy.android.at.flowerdefense.objects.GameObject;

/**
 * A circle: radiusOnUnits against other objects, radiusOnMap against the collision layer.
 */
public class CollisionObjectCircle extends CollisionObject
{
	private int radius;
	private int radiusOnMap;

	public static CollisionObjectCircle createWithRadius(GameObject owner, int radius)
	{
		return createWithRadius(owner, radius, radius);
	}

	public static CollisionObjectCircle createWithRadius(GameObject owner, int radiusOnUnits, int radiusOnMap)
	{
		CollisionObjectCircle c = new CollisionObjectCircle();
		c.owner = owner;
		c.radius = radiusOnUnits;
		c.radiusOnMap = radiusOnMap;
		return c;
	}

	public int radius()
	{
		return radius;
	}

	float centerX()
	{
		return owner.position.x + offsetX;
	}

	float centerY()
	{
		return owner.position.y + offsetY;
	}

	@Override
	boolean overlaps(CollisionObject other, float dx, float dy)
	{
		return other.overlaps(centerX() + dx, centerY() + dy, radius);
	}

	@Override
	boolean overlaps(float x, float y, float r)
	{
		float vx = x - centerX(), vy = y - centerY();
		return vx * vx + vy * vy < (radius + r) * (radius + r);
	}

	@Override
	boolean overlapsMap(CollisionManager manager, float dx, float dy)
	{
		return manager.circleOnBlockedTile(centerX() + dx, centerY() + dy, radiusOnMap);
	}

	@Override
	public void debugDraw()
	{
		CCDrawingPrimitives.ccFillCircleDroid(CGGeometry.CGPointMake(
				owner.contentSize().width * owner.anchorPoint().x + offsetX,
				owner.contentSize().height * owner.anchorPoint().y + offsetY), radius, 0, 16);
	}
}

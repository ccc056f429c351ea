package dy.android.at.flowerdefense.collision;

import dy.android.at.flowerdefense.objects.GameObject;

/**
 * A collision shape attached to a game object, offset from the object's position. The
 * CollisionManager tests the shapes it holds and reports hits to the owners.
 */
public abstract class CollisionObject
{
	public GameObject owner;
	protected float offsetX, offsetY;

	public void setOffset(float x, float y)
	{
		offsetX = x;
		offsetY = y;
	}

	public float offsetX()
	{
		return offsetX;
	}

	public float offsetY()
	{
		return offsetY;
	}

	/** True if this shape, moved by (dx, dy), overlaps other. */
	abstract boolean overlaps(CollisionObject other, float dx, float dy);

	/** True if this shape overlaps a circle at (x, y) with radius r. */
	abstract boolean overlaps(float x, float y, float r);

	/** True if this shape, moved by (dx, dy), overlaps a blocked tile of the collision layer. */
	abstract boolean overlapsMap(CollisionManager manager, float dx, float dy);

	/** Draws the shape in the owner's local space. */
	public abstract void debugDraw();
}

package dy.android.at.flowerdefense.fx;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;

import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;

/**
 * Debris of a dying unit: one piece per frame is thrown up from the unit, falls back to the
 * ground, then fades out and removes itself.
 */
public class FxDeathParticleManager
{
	private static final float GRAVITY = 400;
	private static final float LIFETIME = 1.5f;

	private GameObjectUnit unit;
	private ArrayList<CCSpriteFrame> frames;
	private CCSprite[] pieces;
	private float[] x, y, height, vx, vy, vh;

	public FxDeathParticleManager(GameObjectUnit unit, ArrayList<CCSpriteFrame> frames)
	{
		this.unit = unit;
		this.frames = frames;
	}

	public void start(float dt)
	{
		int n = frames.size();
		pieces = new CCSprite[n];
		x = new float[n]; y = new float[n]; height = new float[n];
		vx = new float[n]; vy = new float[n]; vh = new float[n];
		for (int i = 0; i < n; i++)
		{
			x[i] = unit.position.x;
			y[i] = unit.position.y;
			vx[i] = (CGGeometry.rand.nextFloat() - 0.5f) * 120;
			vy[i] = (CGGeometry.rand.nextFloat() - 0.5f) * 60;
			vh[i] = 100 + CGGeometry.rand.nextFloat() * 100;
			pieces[i] = CCSprite.spriteWithSpriteFrame(frames.get(i));
			BackgroundMap.currentMap().addChild(pieces[i], (int) (10000 - y[i]) + 1);
			pieces[i].runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, LIFETIME),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
					CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "removePiece")));
		}
		update(dt);
	}

	/** Moves the pieces until they are back on the ground. */
	public void update(float dt)
	{
		for (int i = 0; i < pieces.length; i++)
		{
			if (height[i] > 0 || vh[i] > 0)
			{
				x[i] += vx[i] * dt;
				y[i] += vy[i] * dt;
				height[i] = Math.max(0, height[i] + vh[i] * dt);
				vh[i] -= GRAVITY * dt;
				pieces[i].setRotation(pieces[i].rotation() + vx[i] * 4 * dt);
			}
			pieces[i].setPosition(x[i], y[i] + height[i]);
		}
	}

	public void removePiece(CCNode piece)
	{
		piece.removeFromParentAndCleanup(true);
	}
}

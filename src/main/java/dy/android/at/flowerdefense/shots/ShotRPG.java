/*
 * Sets up a rocket shot that turns to face its direction of flight, accelerates from a start speed
 * to an end speed, and leaves a trail of smoke puffs behind it. update counts a timer down and,
 * every 0.1 s of game time, spawns a smoke sprite on the current map when the frame was fast
 * enough. Each puff plays its five frames once through startExplosionAnimation, then
 * endSimpleAnimation removes it from the map.
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;

/**
 * ShotRPG.java
 * Flower Defense
 *
 * Rocket shot that leaves a smoke trail.
 *
 */

@Annotation.SavedObject
public class ShotRPG extends Shot
{
	/**
	 * Starts at 0, so the first update already reaches the spawn branch.
	 */
	private float nextSmokeTimer;
	/**
	 * Filled by initDustAnimationFramesWithName and shared by every smoke puff this rocket
	 * creates.
	 */
	private ArrayList<CCSpriteFrame> smokeAnimationFrames;

	@Override
	protected void initShot(GameObjectUnit sourceUnit, Object target, boolean createsMuzzleSmoke)
	{
		super.initShot(sourceUnit, target, createsMuzzleSmoke);

		initWithSpriteFrameName("bullets_red_crocodilebuster.png");
		initExplosionAnimationFramesWithName("sfx_explosion_small", new int[] { 0, 1, 2, 3, 4, 5 });
		initDustAnimationFramesWithName("sfx_bullet_smoke", new int[] { 0, 1, 2, 3, 4 });
		this.updateVisualDirection = true;
		
		if (sourceUnit != null)
		{
			// Flight time limit and its second argument are applied only when a source unit
			// exists, as in the other shots.
			this.setMaxTime(0.5f, 80);
		}
		
		// Start speed 0.75 and end speed 2, so the rocket speeds up during flight.
		this.shotStartSpeed = 0.75f;
		this.shotEndSpeed = 2;
	}

	@Override
	public void update(float deltaTime)
	{
		super.update(deltaTime);

		nextSmokeTimer -= deltaTime;

		if (nextSmokeTimer <= 0)
		{
			// Adding the interval instead of resetting keeps the cadence steady. Example: timer
			// 0.02 and dt 0.05 gives -0.03, then 0.07 until the next puff.
			nextSmokeTimer += 0.1f;

			// On a slow frame the timer is still rearmed but no puff is created, so that puff is
			// skipped, not delayed.
			if (deltaTime < 0.025f)
			{
				createSmoke();
			}
		}
	}

	public void initDustAnimationFramesWithName(String name, int[] frames)
	{
		smokeAnimationFrames = new ArrayList<CCSpriteFrame>();

		CCSpriteFrame frame;

		for (int i = 0; i < frames.length; i++)
		{
			// Each index is shifted by one, so index 0 becomes "sfx_bullet_smoke_1.png" and index
			// 4 becomes "sfx_bullet_smoke_5.png".
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_" + (frames[i] + 1) + ".png");

			smokeAnimationFrames.add(frame);
		}
	}

	/**
	 * The puff is added to the map rather than to the rocket, so it stays where the rocket was
	 * when it was emitted.
	 */
	public void createSmoke()
	{
		CCSprite c = new CCSprite();
		CCAnimation a = new CCAnimation();
		c.initWithSpriteFrame(smokeAnimationFrames.get(0));

		BackgroundMap.currentMap().addChild(c, 1);

		float px = this.position.x;
		float py = this.position.y;

		startExplosionAnimation(c, a, px, py, 0.05f, smokeAnimationFrames);
	}
	
	@Override
	public void startExplosionAnimation(CCSprite sprite, CCAnimation theAnimation, float positionX, float positionY,
			float delay, ArrayList<CCSpriteFrame> frames)
	{
		// The passed CCAnimation is replaced here by one built from the frames; with five smoke
		// frames at 0.05 s each, a puff lasts 0.25 s.
		theAnimation = CCAnimation.animationWithFrames(CCAnimation.class, frames);
		theAnimation.setDelay(delay);

		CCActionInterval.CCRepeat repeat = CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class, (FxAnimation.CCAnimateEx) FxAnimation.CCAnimateEx
				.actionWithAnimation(FxAnimation.CCAnimateEx.class, theAnimation), 1);

		// After a single playback the sequence calls endSimpleAnimation on this shot, passing the
		// animated sprite as sender.
		CCActionInterval.CCSequence action = CCActionInterval.CCSequence.actions(repeat, CCActionInstant.CCCallFuncN.actionWithTarget(
				CCActionInstant.CCCallFuncN.class, this, "endSimpleAnimation"), null);

		sprite.setPosition(positionX, positionY);
		sprite.setVisible(true);

		sprite.runAction(action);
	}

	/**
	 * Detaches the finished puff from the map and cleans it up.
	 */
	public void endSimpleAnimation(CCNode sender)
	{
		sender.removeFromParentAndCleanup(true);
	}

}

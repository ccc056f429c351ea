package dy.android.at.flowerdefense.fx;

import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;

import java.util.ArrayList;

/**
 * Loops a list of frames on a sprite. It runs as an endless action on the sprite, so it pauses
 * and stops with the sprite's actions; the frames and the delay can change while it runs.
 */
public class FxAnimation
{
	/** A CCAnimate that leaves the last frame shown when it stops. */
	public static class CCAnimateEx extends CCActionInterval.CCAnimate
	{
		@Override
		public void initWithAnimation(CCAnimation anim, boolean restoreOriginalFrame)
		{
			super.initWithAnimation(anim, false);
		}
	}

	private static final int TAG = 0x7f0a11;

	private CCSprite target;
	private ArrayList<CCSpriteFrame> frames;
	private float delay;
	private float elapsed;
	private int frame;
	private CCAction ticker;

	public FxAnimation(CCSprite target, ArrayList<CCSpriteFrame> frames, float delay)
	{
		this.target = target;
		this.frames = frames;
		this.delay = delay;
		ticker = new CCAction()
		{
			@Override
			public boolean isDone()
			{
				return false;
			}

			@Override
			public void step(float dt)
			{
				tick(dt);
			}
		};
		ticker.init();
		ticker.setTag(TAG);
	}

	/** Switches to another loop, starting at its first frame. */
	public void setFrames(ArrayList<CCSpriteFrame> frames)
	{
		this.frames = frames;
		frame = 0;
		elapsed = 0;
		target.setDisplayFrame(frames.get(0));
	}

	public void setDelay(float delay)
	{
		this.delay = delay;
	}

	/** Starts the loop unless it runs already. */
	public void start()
	{
		if (CCActionManager.sharedManager().getActionByTag(TAG, target) == null)
		{
			target.setDisplayFrame(frames.get(frame));
			target.runAction(ticker);
		}
	}

	private void tick(float dt)
	{
		elapsed += dt;
		if (elapsed >= delay && delay > 0)
		{
			elapsed %= delay;
			frame = (frame + 1) % frames.size();
			target.setDisplayFrame(frames.get(frame));
		}
	}
}

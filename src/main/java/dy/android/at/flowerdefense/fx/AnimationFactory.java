package dy.android.at.flowerdefense.fx;

import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Builds the building animations by name from the frames <prefix>1.png, <prefix>2.png, ... that
 * are in the sprite frame cache.
 */
public class AnimationFactory
{
	/** One run through the frames, for use in CCRepeatForever. */
	public static CCActionInterval createAnimationAction(String name)
	{
		return FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, createAnimation(name));
	}

	public static CCAnimation createAnimation(String name)
	{
		String prefix;
		float delay = 0.15f;
		switch (name)
		{
		case "tentSmoke": prefix = "building_tent_"; break;
		case "factorySmoke": prefix = "building_factory_smoke_"; break;
		case "barnhouseSmoke": prefix = "building_barn-house_smoke_"; break;
		case "factoryLight": prefix = "building_factory_"; delay = 0.1f; break;
		default: prefix = "building_manor_smoke_"; // manorSmoke1, manorSmoke2
		}

		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		CCSpriteFrame frame;
		for (int i = 1; (frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(prefix + i + ".png")) != null; i++)
			frames.add(frame);
		return CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
	}
}

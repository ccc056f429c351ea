package dy.android.at.flowerdefense.fx;

import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSpriteFrame;

import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;

import java.util.ArrayList;

/**
 * A one-shot effect on the map (e.g. an explosion): it adds itself at (x, y), sorted with the
 * units, plays its frames once and removes itself.
 */
public class FxGameObjectSingleAnimation extends GameObject
{
	public static FxGameObjectSingleAnimation createWithFrames(float x, float y, ArrayList<CCSpriteFrame> frames)
	{
		FxGameObjectSingleAnimation s = new FxGameObjectSingleAnimation();
		s.initWithSpriteFrame(frames.get(0));
		s.setPosition(x, y);
		BackgroundMap.currentMap().addChild(s, (int) (BASE_DRAW_ORDER_VALUE - y));

		CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.08f);
		s.runAction(CCActionInterval.CCSequence.actions(
				FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, animation),
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, s, "onAnimationEnd")));
		return s;
	}

	public void onAnimationEnd(CCNode node)
	{
		dispose();
		removeFromParentAndCleanup(true);
	}
}

/*
 * Plays a one-time explosion animation for a Bomb. When the animation ends, it tells that bomb to
 * remove itself. The nine frames run 0.1 s apart, about 0.9 s in total, and then the bomb's
 * removeFromBattlefield is called by method name. The class has no saved-object annotation.
 */
package dy.android.at.flowerdefense.crates;

import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.objects.GameObject;

import java.util.ArrayList;

public class BombExplosion extends GameObject
{
	/**
	 * The bomb whose removal is triggered once the animation finishes.
	 */
	private Bomb bombParent;
	private ArrayList<CCSpriteFrame> explosionAnimationFrames;
	
	public static BombExplosion create(Bomb bomb)
	{
		BombExplosion b = new BombExplosion();
		b.initBombExplosion(bomb);
		
		return b;
	}
	
	public void initBombExplosion(Bomb bomb)
	{
		init();
		this.bombParent = bomb;
		
		initWithSpriteFrameName("sfx_explosion_medium_1.png");
		initExplosionAnimationFramesWithName("sfx_explosion_medium", new int[] {0,1,2,3,4,5,6,7,8});
		setOpacity(255);
		setAnchorPoint(0.5f, 0.5f);
		
		CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, explosionAnimationFrames);
		animation.setDelay(0.1f);
		
		this.runAction(CCActionInterval.CCSequence.actions(
				FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, animation),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, bombParent, "removeFromBattlefield")
		));
	}
	
	public void initExplosionAnimationFramesWithName(String spriteFrameName, int[] frameIndexes)
	{
		explosionAnimationFrames = new ArrayList<CCSpriteFrame>();
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		
		for(int i = 0; i < frameIndexes.length; i++)
		{
			int index = frameIndexes[i];
			// Frame names are 1-based. Index 0 loads the frame named with suffix "_1".
			CCSpriteFrame frame = frameCache.spriteFrameByName(spriteFrameName + "_" + (index + 1) + ".png");
			explosionAnimationFrames.add(frame);
		}
	}
}

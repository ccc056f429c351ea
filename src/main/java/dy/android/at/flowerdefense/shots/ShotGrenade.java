/*
 * Sets up a grenade shot that plays a four-frame looping sprite animation in flight and carries a
 * six-frame small explosion for impact. All setup happens in initShot, which first lets the base
 * Shot initialise from the source unit and target and then replaces the sprite and animations. The
 * flight time limit is applied only when a source unit exists, while the height limit is always
 * set.
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;

/**
 * ShotGrenade.java
 * Flower Defense
 *
 * Animated grenade shot with a small explosion on impact.
 *
 */
@Annotation.SavedObject
public class ShotGrenade extends Shot
{

	/**
	 * Filled in initShot with the four in-flight frames that feed shotAnimation.
	 */
	public ArrayList<CCSpriteFrame> shotFrames;
	public CCAnimation shotAnimation;

	@Override
	protected void initShot(GameObjectUnit sourceUnit, Object target, boolean createsMuzzleSmoke) {
		super.initShot(sourceUnit, target, createsMuzzleSmoke);
		// Gives the sprite its first flight frame so it shows something before the looping
		// animation starts.
		initWithSpriteFrameName("bullets_red_pig_1.png");
		
		// Indices 0 to 5 are handed to the inherited frame loader, which builds the explosion
		// shown when ShotManager calls createExplosion on impact.
		initExplosionAnimationFramesWithName("sfx_explosion_small", new int[]{0,1,2,3,4,5});
		
		shotFrames = new ArrayList<CCSpriteFrame>();
		
		// Runs for i = 1 to 4 inclusive, so the frames are "bullets_red_pig_1.png" through
		// "bullets_red_pig_4.png".
		for (int i=1;i<=4;i++)
		{
			shotFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bullets_red_pig_"+i+".png"));
		}
		
		shotAnimation = CCAnimation.animationWithFrames(CCAnimation.class, shotFrames); 
		// At 0.1 s per frame, one pass through the four frames takes 0.4 s.
		shotAnimation.setDelay(0.1f); 
		FxAnimation.CCAnimateEx animateAction = ( FxAnimation.CCAnimateEx )FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, shotAnimation); 
		
		// Repeating forever keeps the flight animation running until ShotManager removes and
		// cleans up the shot.
		CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, animateAction);
		this.runAction(repeat); 
		
		// The RPG and tank shell set this flag to true; the grenade turns it off.
		this.updateVisualDirection = false;
		
		// A shot without a source unit is removed by ShotManager on its first update, so it gets
		// no time limit.
		if (sourceUnit != null)
		{
			this.setMaxTime(0.6f, 0.0f);
		}
		
		// Applied whether or not a source unit is present.
		this.setMaxHeight(100.0f);
		
	}

	
}

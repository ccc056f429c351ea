/*
 * Plays a one-shot burst of star sprites from the node's origin and then removes itself. Each star
 * waits a staggered delay, flies a random distance in a random direction while fading in, growing
 * and spinning, and then removes itself. About half of the stars also carry a shine sprite that
 * pops up and shrinks. All cleanup goes through remove, which the actions call by name. A final
 * timer on the effect itself detaches the whole node one second after totalDuration.
 */
package dy.android.at.flowerdefense.menu;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;

/**
 * The star effect is a flying effect with sparks and 
 * star sprites used for unlocking effects in the game.
 */
public class UnlockStarEffect extends CCNode {
	
	/**
	 * The returned node is already running its actions, so the caller only needs to add it to a
	 * parent.
	 */
	public static UnlockStarEffect createWithStars(
			int amountOfStars, 
			float starScale, 
			float totalDuration,
			float effectWidth) {
		UnlockStarEffect obj = new UnlockStarEffect();
		obj.initWithStars(amountOfStars, starScale, totalDuration, effectWidth);
		return obj;
	}

	public void initWithStars(int amountOfStars, float starScale, float totalDuration, float effectWidth) {
		init();
		
		// Start offset between stars. For example, 10 stars over 2 seconds start 0.2 s apart, so
		// the last one starts at 1.8 s and ends at 2.6 s. With zero stars the loop does not run
		// and no value is used.
		final float singleDuration = totalDuration / amountOfStars;
		
		for (int i=0;i<amountOfStars;i++) {
			// How far the star really moves
			final float moveDistance = effectWidth * (0.75f + CGGeometry.rand.nextFloat() * 0.5f);
			// The whole number is passed straight to sin and cos, which use radians, so only its
			// randomness sets the direction.
			float moveRotation = CGGeometry.rand.nextInt(360); 
			float moveX = (float) (Math.sin(moveRotation) * moveDistance);
			float moveY = (float) (-Math.cos(moveRotation) * moveDistance);
			
			// How much the star rotates
			float rotation = CGGeometry.rand.nextInt(360) - 180;
			
			CCSprite s = CCSprite.spriteWithSpriteFrameName(
					"level_unlock-star.png");
			s.setScale(starScale/2);
			// Jitters the start by -4 to 3 pixels on each axis so the stars do not all stack
			// exactly on the origin.
			s.setPosition(CGGeometry.rand.nextInt(8)-4,CGGeometry.rand.nextInt(8)-4);
			s.setOpacity(0);
			
			// Star i waits i × singleDuration and stays invisible (opacity 0) until its fade-in
			// starts.
			CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, i * singleDuration);
			
			// The run action moves the star, scales it up and rotates accordingly,
			// also we need to care about the opacity
			CCActionInterval.CCSpawn run = CCActionInterval.CCSpawn.actions(
					CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.8F, moveX, moveY),
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25F),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.8F, starScale),
					CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 0.8F, rotation)
					);
			
			// CCCallFuncN passes the node running the action, so each star detaches only itself.
			CCActionInstant.CCCallFuncN remove = CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "remove");
			
			// Add a sparkling: Do with a 50% chance
			if (CGGeometry.rand.nextInt(2)==0) {
				// Need a sparkle action
				CCSprite sAdd = CCSprite.spriteWithSpriteFrameName("level_unlock-star_shine.png");
				// The shine starts 0.1 s after its star and lasts 0.6 s, so it removes itself at
				// 0.7 s. That is before its parent star finishes at 0.8 s.
				CCActionInterval.CCDelayTime delayAdd = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, i*singleDuration + 0.1f);
				CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.4f, 1.0f);
				CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 0.1f);
				CCActionInstant.CCCallFuncN removeAdd = CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "remove");
				sAdd.setScale(0.0f);
				CCActionInterval.CCSequence seqAdd = CCActionInterval.CCSequence.actions(delayAdd,scaleUp,scaleDown,removeAdd);
				sAdd.runAction(seqAdd);
				sAdd.setPosition(s.contentSize().width/2,s.contentSize().height/2);
				s.addChild(sAdd);
			}
			
			// Delay, then the parallel flight, then removal. The star's z-order equals its index,
			// so later stars draw above earlier ones.
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay,run,remove);
			s.runAction(seq);
			addChild(s,i);
		}
		
		// The effect node removes itself one second after totalDuration. With 10 stars over 2 s
		// that is at 3.0 s, after the last star has finished at 2.6 s.
		runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class,totalDuration+1),
				CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class,this,"remove")
				));
	}
	
	/**
	 * Cleanup target for every CCCallFuncN above; it is called by its name, so the signature must
	 * stay a public method taking a CCNode.
	 */
	public void remove(CCNode node) {
		node.removeFromParentAndCleanup(true);
	}
}

/*
 * Bullet shot that shows a fixed sprite and, when it has a source, takes its flight time from
 * setMaxTime(0.15, 80).
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.cocos2d.CCDirector;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;

@Annotation.SavedObject
public class ShotBullet extends Shot {

	protected void initShot(GameObjectUnit source, Object target, boolean muzzleSmoke)
	{
		super.initShot(source, target, muzzleSmoke);
		
		boolean tooSlow = false;
		updateVisualDirection = false;
		
		Director d = (Director)CCDirector.sharedDirector();
		// When the last frame took over 0.04 s, the bullet is hidden and marked as neither
		// changing position nor reordering.
		if(d.deltaTime() > 0.04f)
			tooSlow = true;
		
		if (tooSlow)
		{
			setVisible(false);
			forceReorder = false;
			canChangePosition = false;
		}
		else
		{
			initWithSpriteFrameName("bullets_red_wolf.png");
		}
		
		if (source != null)
		{
			setMaxTime(0.15f,80f);
		}
	}
}

/*
 * Sets up a tank shell that rotates to face its direction of flight and carries a six-frame small
 * explosion, with a flight time limit applied only when a source unit is given.
 */
package dy.android.at.flowerdefense.shots;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;

/**
 * ShotTankShell.java
 * Flower Defense
 *
 * Tank shell shot with a small explosion on impact.
 *
 */
@Annotation.SavedObject
public class ShotTankShell extends Shot
{

	@Override
	protected void initShot(GameObjectUnit sourceUnit, Object target, boolean createsMuzzleSmoke) {
		super.initShot(sourceUnit, target, createsMuzzleSmoke);
		initWithSpriteFrameName("bullets_red_crocodile.png");		
		initExplosionAnimationFramesWithName("sfx_explosion_small", new int[]{0,1,2,3,4,5});
		this.updateVisualDirection = true;
		
		if (sourceUnit != null)
		{
			// A shorter limit than the RPG's 0.5 s, with the same second argument of 80.
			this.setMaxTime(0.25f, 80);
		}
		
	}

	
}

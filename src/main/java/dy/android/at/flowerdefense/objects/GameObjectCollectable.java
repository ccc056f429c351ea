/*
 * Serves as the base for non-solid pickups collected when a unit collides with them. Subclasses
 * supply the collect rule and the hooks for entering and leaving the battlefield.
 */
package dy.android.at.flowerdefense.objects;

import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;

public abstract class GameObjectCollectable extends GameObject {

	@Annotation.Save
	protected boolean isCollected;
	
	@Override
	public boolean isSolidObject() {
		return false;
	}
	
	@Override
	public void onCollide(GameObject other, boolean isInitiator, float dt) {
		if (!isCollected) {
			if (other instanceof GameObjectUnit) {
				// A false result leaves the item collectable by later collisions.
				isCollected = onCollect((GameObjectUnit) other);
			}			
		}
	}	
	
	protected abstract void onEnterBattlefield();
	
	protected abstract boolean onCollect(GameObjectUnit unit);
	
	protected abstract void onLeaveBattlefield();
}

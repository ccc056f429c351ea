package dy.android.at.flowerdefense.unitAbilitys;

import dy.android.at.flowerdefense.units.GameObjectUnit;

/**
 * Every healInterval seconds, heals the owner's soldiers (not vehicles) within healRange over
 * time: healPower hit points per second for healDuration seconds.
 */
public class HealAura extends UnitAbility {

	public float healRange;
	public float healInterval;
	public float healPower;
	public float healDuration;
	float healTimer;

	public HealAura(GameObjectUnit owner, float range, float interval, float power, float duration) {
		super(owner);
		healRange = range;
		healInterval = interval;
		healPower = power;
		healDuration = duration;
		healTimer = interval;
	}

	public void addHealRange(float range) {
		healRange += range;
	}

	public void decreaseHealInterval(float time) {
		healInterval -= time;
		healTimer = Math.min(healTimer, healInterval);
	}

	@Override
	public void onMultipliedWithDamageModifier(float modifier) {
		healPower *= modifier;
	}

	@Override
	public void update(float dt) {
		if (owner.isDying || owner.isDead || owner.isReachingBase) {
			return;
		}
		healTimer -= dt;
		if (healTimer > 0) {
			return;
		}
		healTimer += healInterval;
		for (GameObjectUnit u : owner.parentManager.units) {
			if (u.turret == null && !u.isDying && !u.isReachingBase && u.getSquareDistance(owner) < healRange * healRange) {
				u.setHot(1, healPower, healDuration, false);
			}
		}
	}
}

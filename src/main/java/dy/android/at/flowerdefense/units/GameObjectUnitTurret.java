package dy.android.at.flowerdefense.units;

import dy.android.at.flowerdefense.fdsound.Sound;

/**
 * The turret of a vehicle: a child sprite of the body (parentUnit) that turns toward the body's
 * attack target with its own inertia, or back along the body when it has none. The vehicle fires
 * only once the turret is aligned. Frames "<name>_<1..9>a.png" and "<name>_<1..9>sa.png" (shooting).
 */
public class GameObjectUnitTurret extends GameObjectUnit {

	// time left showing the shooting frame
	float shootTimer;

	public void initWithUnit(GameObjectUnit unit, String name, float offsetY) {
		initWithUnitManager(unit.parentManager);
		parentUnit = unit;
		shootingDirections = 16;
		inertia = 20;
		shootingSound = unit.shootingSound;
		initStandingFramesWithName(name, shootingDirections / 2 + 1, 0, 1);
		initShootingFramesWithName(name, shootingDirections / 2 + 1);
		currentMovementAngle = unit.currentMovementAngle;
		setPosition(unit.contentSize().width / 2, unit.contentSize().height / 2 + offsetY);
		unit.addChild(this, 3);
	}

	@Override
	public void update(float dt) {
		GameObjectUnit target = parentUnit.primaryAttackTarget;
		if (target != null) {
			requestedMovementAngle = getAnimationAngle(target.position.x - parentUnit.position.x,
					-(target.position.y - parentUnit.position.y));
		} else {
			requestedMovementAngle = parentUnit.currentMovementAngle;
		}
		currentMovementAngle = getNewDirectionForTurning(currentMovementAngle, requestedMovementAngle, inertia, dt);
		alignedToTarget = currentMovementAngle == requestedMovementAngle;
		animDirection = getAnimationDirectionByAngle(currentMovementAngle, shootingDirections);

		// same frame layout as the units: right half from the frames, left half flipped
		shootTimer -= dt;
		int half = shootingDirections / 2;
		boolean flip = animDirection > half;
		int frame = flip ? animDirection - half : half - animDirection;
		setSpriteFrame((shootTimer > 0 ? unitShootingFrames : unitStandingFrames)[frame].get(0));
		setFlipX(flip);
	}

	@Override
	public void shoot(float dt) {
		shootTimer = parentUnit.shootAnimationTime;
		if (parentUnit.screenPresence > 0) {
			shootingSound.setVolume(parentUnit.screenPresence, parentUnit.screenPresence);
			Sound.startSound(shootingSound);
		}
	}
}

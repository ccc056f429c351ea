package dy.android.at.flowerdefense.units;

import com.dy.android.R;

import dy.android.at.flowerdefense.collision.CollisionData;
import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.shots.Weapon;

/**
 * Defaults shared by the concrete unit classes (frames, collision, timers, sounds).
 * Frame names: "<name>_<1..9><a..>.png" move/stand, "<name>_<1..9>sa.png" shoot
 * (16 directions, the left half drawn flipped).
 */
final class UnitSetup {

	static final int[] HEAL_FRAMES = { 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 };

	/** Soldier: 4 walking frames, no death animation (fades out). */
	static void infantry(GameObjectUnit u, String name) {
		u.movingDirections = u.standingDirections = u.shootingDirections = 16;
		u.initMovingFramesWithName(name, 9, 0, 4);
		u.initStandingFramesWithName(name, 9, 0, 1);
		u.initShootingFramesWithName(name, 9);
		u.initHealFramesWithName("crate_fx_heal", HEAL_FRAMES);
		u.initHitAnimationFramesWithName("sfx_bullet_smoke", new int[] { 0, 1, 2, 3, 4 });
		u.collisionObj = CollisionObjectCircle.createWithRadius(u, 10);
		u.objectData = new GameConfig.ObjectData(new CollisionData(10, 0, 0), 24, 32);

		u.acceleration = 300;
		u.deacceleration = 600;
		u.inertia = 10;
		u.animationSpeed = 0.015f;
		u.shootAnimationTime = 0.3f;
		u.volleysize = 1;
		u.startRemoveAtDeathTimer = 0.3f;
		u.endRemoveAtDeathTimer = 1.0f;
		u.maxDeathTime = 1.1f;
		u.blobSpawnDelay = 1.0f;
		u.shootingChancePer100msRegular = 5;
	}

	/** Vehicle body with a turret; explodes on death. */
	static void tank(GameObjectUnit u, String name) {
		u.movingDirections = u.standingDirections = u.shootingDirections = 16;
		u.initMovingFramesWithName(name, 9, 0, 2);
		u.initStandingFramesWithName(name, 9, 0, 1);
		u.initHealFramesWithName("crate_fx_repair", HEAL_FRAMES);
		u.initHitAnimationFramesWithName("sfx_bullet_smoke", new int[] { 0, 1, 2, 3, 4 });
		u.initDeathAnimationFramesWithName("sfx_explosion_big", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
		u.initSmokeAnimationFramesWithName("sfx_muzzlesmoke", new int[] { 0, 1, 2, 3, 4 });
		u.collisionObj = CollisionObjectCircle.createWithRadius(u, 18);
		u.objectData = new GameConfig.ObjectData(new CollisionData(18, 0, 0), 48, 40);

		u.acceleration = 100;
		u.deacceleration = 200;
		u.inertia = 40;
		u.needsBodyCorrectionForMovement = true;
		u.maxAllowedTurningDistanceWithoutStopping = 45;
		u.animationSpeed = 0.02f;
		u.shootAnimationTime = 0.3f;
		u.volleysize = 1;
		u.movementSound = R.raw.movement_tank_engine_sound_loop;
		u.addDeathAnimationAtDeathTimer = 0;
		u.startRemoveAtDeathTimer = 0.4f;
		u.endRemoveAtDeathTimer = 0.4f;
		u.maxDeathTime = 1.3f;
		u.specificArmor[Weapon.DAMAGE_TYPE_BALLISTIC] = 80;
		u.specificArmor[Weapon.DAMAGE_TYPE_FIRE] = 50;
		u.threatValue = 3;
		u.blobSpawnDelay = 2.5f;
		u.shootingChancePer100msRegular = 3;
	}

	/** Sets the unit's sounds; call before the turret is created (it shares the shooting sound). */
	static void sounds(GameObjectUnit u, int shooting, int explosion, int[] selection, int[] victory, int[] death) {
		u.shootingSound = sound(shooting);
		u.explosionSound = sound(explosion);
		u.selectionSound = sounds(selection);
		u.victorySound = sounds(victory);
		u.deathSound = sounds(death);
	}

	private static AudioPlayer[] sounds(int[] ids) {
		AudioPlayer[] players = new AudioPlayer[ids.length];
		for (int i = 0; i < ids.length; i++) {
			players[i] = sound(ids[i]);
		}
		return players;
	}

	private static AudioPlayer sound(int id) {
		return AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx, id);
	}
}

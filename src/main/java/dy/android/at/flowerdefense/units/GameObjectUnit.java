/*
 * A movable combat unit sprite. Each frame it steers along a path or toward a drag point,
 * accelerates, brakes and turns with inertia, and recovers when it collides with units or the map.
 * It also fires in volleys, animates direction-mapped frame sets, shows a lagging health bar,
 * applies damage and healing over time, and plays death or base-reached sequences. update is the
 * hub that calls most other methods in a fixed order: bookkeeping, health bar, cooldowns, path
 * update, shooting, state timelines, then move or brake, timed effects, sound and collision flag.
 * Collision callbacks rewind to the start-of-frame position and then run collissionAvoid or
 * stopAfterCollission. Owner 0 units use NodeManager pathfinding and skills, while owner 1 units
 * walk a waypoint queue and drop coins when they die. initWithUnitManager must run before the
 * other init and setup methods, because it allocates the arrays and manager link they rely on.
 */
package dy.android.at.flowerdefense.units;

import android.os.Message;
import android.util.Log;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.R;
import com.dy.android.cocos2d.CCAction.CCRepeatForever;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInstant.CCCallFuncN;
import com.dy.android.cocos2d.CCActionInterval.CCAnimate;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCFadeIn;
import com.dy.android.cocos2d.CCActionInterval.CCFadeOut;
import com.dy.android.cocos2d.CCActionInterval.CCFadeTo;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCRepeat;
import com.dy.android.cocos2d.CCActionInterval.CCRotateBy;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.AudioPlayer.PlayerType;
import dy.android.at.flowerdefense.fdsound.AudioPlayer.SoundType;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.fx.FxAnimation.CCAnimateEx;
import dy.android.at.flowerdefense.fx.FxDeathParticleManager;
import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.objects.GameObjectCoin;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.objects.GameObjectWaypoint;
import dy.android.at.flowerdefense.pathfinding.NodeManager;
import dy.android.at.flowerdefense.pathfinding.Path;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.shots.Weapon;
import dy.android.at.flowerdefense.skills.Skill;
import dy.android.at.flowerdefense.unitAbilitys.UnitAbility;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypeModifier;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

/**
 * Fields tagged Annotation.Save go into save dictionaries. The others (sprites, frame lists,
 * sounds, links to other objects) are rebuilt by the init methods or resolved by id and name in
 * syncStatus after loading.
 */
@Annotation.SavedObject
public class GameObjectUnit extends GameObject {

	/**
	 * Indexed by the ordinal of the unit type modifier. Index 0 is never read, because
	 * setSpecialMarkerForTypeModifier only looks up values above 0.
	 */
	public static final String[] SPECIAL_MARKER_FOR_UNIT_TYPES = { "", "elite_fx.png", "boss_fx.png", };
	
	/**
	 * Counted in update calls, not seconds: a short avoidance turn keeps isOnCollissionAvoid set
	 * for five frames.
	 */
	public static final int MAX_COLLISSION_AVOID_COUNTER = 5;
	/**
	 * Length of the hitAnimation and hitSprite arrays allocated in initWithUnitManager; dispose
	 * walks the same count.
	 */
	public static final int MAX_HIT_SPRITES = 5;
	/**
	 * Enemy units switch to jump or step-back recovery in stopAfterCollission once
	 * failsOnReachingNextWaypoint exceeds this value, which happens on the seventh failed attempt.
	 */
	public static final int MAX_FAILS_ON_FINDING_NEXT_WAYPOINT = 6;
	
	/**
	 * Modes passed to setAnimation; each one selects its own frame set (moving, standing or
	 * shooting) and its own frame delay.
	 */
	public static final int ANIMATION_MODE_MOVE = 0;
	public static final int ANIMATION_MODE_STOP = 1;
	public static final int ANIMATION_MODE_SHOOT = 2;
	
	/**
	 * Pixels above the object dimensions at which update places both health bar sprites.
	 */
	public static final int HEALTH_BAR_OFFSET_Y = 28;
	/**
	 * Hit points per second by which visualHitPoints chases hitPoints; at dt 0.02 the bar moves 5
	 * points per frame.
	 */
	public static final int HEALTH_BAR_CHANGE_SPEED = 250;
	/**
	 * Bar width kept at zero health. The rest of the empty bar, minus this border on both sides,
	 * scales with the health fraction.
	 */
	public static final int HEALTH_BAR_BORDER = 10;
	
	/**
	 * Vertical offset of the heal and morale preview sprites above the unit's centre.
	 */
	public static final int HOT_SPRITE_HEIGHT = 48;
	
	/**
	 * Squared distances: 9216 is 96 squared, 1024 is 32 squared and 256 is 16 squared, the same
	 * thresholds written as literals in stopAfterCollission, onCollide and updateMoveSpeed.
	 */
	public static final int MIN_DISTANCE_TO_SKIP_TARGET = 9216;
	public static final int MIN_DISTANCE_TO_STOP_COLIDING = 1024;
	public static final int MIN_DISTANCE_TO_TARGET_FOR_DRAGGING = 256;
	
	/**
	 * Multipliers on dt for draining smokeTimer: moving drains 1.5, a speed change drains 3 more,
	 * and the constant drain in update uses 0.75, all scaled by smokeFrequencyMultiplier.
	 */
	public static final float SMOKE_CREATION_ON_MOVE_FACTOR = 1.5f;
	public static final float SMOKE_CREATION_ON_ACCELARATE_FACTOR = 3.f;
	public static final float SMOKE_CREATION_ON_TIME_FACTOR = 0.75f;
	
	public static final float MAX_PROTECTION_TIME = 2.5f;
	
	//SPRITE PROPERTYS
	public int framesX;
	public int framesY;
	public int frameHeight;
	public int frameWidth;
	/**
	 * Direction bucket from getAnimationDirectionByAngle, from 0 to directions - 1.
	 */
	@Annotation.Save
	public int animDirection;
	@Annotation.Save
	public int lastAnimDirection;
	
	//ANIMATION
	public FxAnimation animation;
	
	public int directions[];
	/**
	 * Bucket counts for each frame set; initWithUnitManager sets all three to 8, and
	 * updateAnimationForDirection mirrors the upper half with flipX.
	 */
	public int movingDirections;
	public int shootingDirections;
	public int standingDirections;
	/**
	 * Base walking frame delay. setAnimation divides it by speed / 600, so faster units animate
	 * faster, capped at 0.2 seconds per frame.
	 */
	public float animationSpeed;
	
	public float baseDamage;
	public float baseArmor;
	
	public float threatValue;
	
	public Weapon weapon;
	public float attackRange;
	
	public ArrayList<UnitAbility> abilitys;
	
	public GameObject lastDamageDealer;
	public UnitManager parentManager;
	
	//Factory & Path
	public GameObjectFactory pushedFactory;
	/**
	 * Set together with pushedFactory and cleared by removePath. While set, a player unit pushes
	 * idle player units it touches (factoryPushCheck) and stopAfterCollission skips re-pathing.
	 */
	@Annotation.Save
	public boolean pushedFromFactory;
	
	//hp
	@Annotation.Save
	public float hitPoints;
	@Annotation.Save
	public float maxHitPoints;
	/**
	 * Displayed health that moves toward hitPoints at HEALTH_BAR_CHANGE_SPEED, so the bar slides
	 * instead of jumping.
	 */
	@Annotation.Save
	public float visualHitPoints;
	/**
	 * Latch so the bar fade-out starts only once, when the displayed value reaches zero or the
	 * unit reaches a base.
	 */
	@Annotation.Save
	public boolean visualHitPointsDown;
	
	/**
	 * Copy of maxHitPoints taken at the end of postInit, after skill upgrades; syncStatus uses it
	 * to rescale loaded player units.
	 */
	public float maxHitPointsIncludingUpgrades;
	@Annotation.Save
	public boolean isProtected;
	
	//dynamic states for pathfinding
	@Annotation.Save
	public float prevPosX, prevPosY;
	/**
	 * Seconds the unit has stayed overlapping after a rewind; setPreviousPosition resets it as
	 * soon as the unit is free.
	 */
	public float stuckTime;
	/**
	 * Counters for stopAfterCollission: repeated stalls near the path start, failed enemy waypoint
	 * attempts, and pathfinding pauses, which are limited to three.
	 */
	@Annotation.Save
	public int failsOnPathfinding;
	@Annotation.Save
	public int failsOnReachingNextWaypoint;
	@Annotation.Save
	public int failsOnResumePath;
	
	//SELECTION
	public CCSprite selectedCircle;
	public CCSprite selectedAttackRange;
	public GameObjectTargetPosition targetPositionSprite;
	
	public boolean isSelected;
	public boolean isTargeted;
	public boolean isFirstTarget;//if It is the first Unit targeted
	/**
	 * While set, update steers toward UnitManagerCollection.lastDragPosition, and onCollide uses
	 * its own avoidance branch.
	 */
	public boolean isInDragMode;
	
	//DEATH ANIMATION
	@Annotation.Save
	public boolean isDead;
	@Annotation.Save
	public float deathTimer;
	@Annotation.Save
	public boolean removeAtDeathTriggered;
	/**
	 * Each Triggered flag makes its death step happen once, even though updateDeathState runs
	 * every frame.
	 */
	@Annotation.Save
	public boolean particlesAtDeathTriggered;
	@Annotation.Save
	public boolean deathAnimationTriggered;
	public CCSprite deathSprite;
	public CCAnimation deathAnimation;
	public float deathAnimationOffsetY;
	public FxDeathParticleManager deathParticles;
	
	public int costs;
	public Faction faction;
	public int score;
	
	//move and bullets
	@Annotation.Save
	public boolean followMovementVector;
	@Annotation.Save
	public boolean forceRemove;
	
	/**
	 * Shots fired in the current volley; triggerShot resets it to 0 on reaching volleysize.
	 */
	@Annotation.Save
	public int currentVolleyBullet;
	/**
	 * Cooldown between shots inside a volley; reloadTime applies after a full volley.
	 */
	public float volleyrate;
	public int volleysize;
	public float reloadTime;
	/**
	 * Counts down in update; once below zero, readyToFire is set.
	 */
	@Annotation.Save
	public float nextShotCooldown;
	
	/**
	 * Pixels per second along the movement vector, clamped to maxSpeed times
	 * temporarySpeedModifier. update only keeps collisionFlag on while this is non-zero.
	 */
	@Annotation.Save
	public float currentSpeed;
	/**
	 * acceleration is added per second in updateMoveSpeed and deacceleration is subtracted per
	 * second in brakeMove.
	 */
	public float acceleration;
	public float deacceleration;
	/**
	 * Zero makes turning instant. Otherwise getNewDirectionForTurning turns by dt * 100 / (inertia
	 * / 30) degrees per update.
	 */
	public float inertia;
	/**
	 * Sum of |dx| + |dy| moved. When the unit comes to rest after more than 1 pixel, a player unit
	 * queues EVENT_UNIT_MOVED and the sum resets.
	 */
	public float distanceRun;
	private CGPoint screenPosCache = new CGPoint();
	@Annotation.Save
	public float maxSpeed;
	
	/**
	 * Set by initSmokeAnimationFramesWithName; enables smoke creation in update and the extra
	 * drain in move.
	 */
	public boolean hasSmokeEffects;
	
	@Annotation.Save
	public float smokeTimer;
	@Annotation.Save
	public float smokeFrequencyMultiplier;
	/**
	 * Base distance behind the unit at which createSmoke spawns puffs, plus up to a quarter more
	 * at random.
	 */
	@Annotation.Save
	public float smokeOutputRange;
	
	/**
	 * Unit length when set by setMovementVector or collissionAvoid. Callers pass -movementVectorY
	 * to getAnimationAngle, so angle 0 means moving toward +y, matching the (sin, cos) vectors
	 * built in collissionAvoid.
	 */
	@Annotation.Save
	public float movementVectorX,movementVectorY;
	/**
	 * Degrees left between the current and requested angle, written by getNewDirectionForTurning.
	 * update stops the unit when this exceeds maxAllowedTurningDistanceWithoutStopping while
	 * needsBodyCorrectionForMovement is set.
	 */
	@Annotation.Save
	public float currentTurningDistance;
	/**
	 * Angles in degrees within [0, 360). The current angle chases the requested one, either
	 * snapping or turning with inertia.
	 */
	@Annotation.Save
	public float currentMovementAngle,requestedMovementAngle;
	public float maxAllowedTurningDistanceWithoutStopping;
	/**
	 * updateAnimationForDirection writes this only for turret units (true once the current angle
	 * equals the requested one), and collissionAvoid sets it directly. Turret units fire only when
	 * this and turret.alignedToTarget both hold.
	 */
	@Annotation.Save
	public boolean alignedToTarget;
	public boolean needsBodyCorrectionForMovement; 
	/**
	 * Row index into the frame arrays. setAnimation swaps frames only when the requested row, flip
	 * or mode differs from the current one.
	 */
	@Annotation.Save
	public int currentUnitAnimation;
	@Annotation.Save
	public int requestedUnitAnimation;
	@Annotation.Save
	public boolean currentFlipX;
	@Annotation.Save
	public int currentUnitAnimationMode;
	@Annotation.Save
	public int requestedUnitAnimationMode;
	@Annotation.Save
	public boolean requestedFlipX;
	@Annotation.Save
	public boolean isDying;
	/**
	 * Seconds on the deathTimer timeline: fade between startRemove and endRemove (instant when
	 * they are equal), death animation and particles at their own marks, and isDead after
	 * maxDeathTime.
	 */
	public float startRemoveAtDeathTimer;
	public float endRemoveAtDeathTimer;
	public float addDeathAnimationAtDeathTimer;
	public float addParticlesAtDeathTimer;
	public float maxDeathTime;
	
	/**
	 * One player per sound id, shared by every unit using that id. Units request a volume in
	 * update, and updateMovementSounds applies the requests.
	 */
	public static HashMap<Integer,AudioPlayer> movementSounds = new HashMap<Integer, AudioPlayer>();
	
	/**
	 * 0 means the unit has no movement sound.
	 */
	public int movementSound;
	/**
	 * Set in postInit. With it, updateAnimationForDirection only changes the displayed direction
	 * on frames whose move count matches the previous frame's, unless a new direction is forced.
	 */
	public boolean turningNoiseReduction;
	
	//path & position
	public Path path;
	@Annotation.Save
	public boolean pathIsSet;
	@Annotation.Save
	public boolean pathIsInterrupted;
	/**
	 * Set by stopAfterCollission; holds movement for resumePathfindingTimer seconds, after which
	 * update clears it and queues EVENT_TUTORIAL_UNIT_MOVED.
	 */
	@Annotation.Save
	public boolean pausePathfinding;
	/**
	 * Consumed in update, which tells parentManager once and clears the flag.
	 */
	@Annotation.Save
	public boolean targetReached;
	@Annotation.Save
	public boolean isReachingBase;
	
	//unit turret
	public GameObjectUnitTurret turret;
	public GameObjectUnitHead head;
	/**
	 * Recomputed on each update: it starts true and is cleared while moving without a turret,
	 * without a primary target, or while dying.
	 */
	@Annotation.Save
	public boolean isCombatReady;
	
	//proximity searching
	public float enemysInRangeCounter;
	
	//attacking
	public GameObjectUnit primaryAttackTarget;
	@Annotation.Save
	public float damage;
	
	public float combatAnimationCounter;
	public boolean hasHitAnimation;
	public float lastHitTimer;
	public CCAnimation[] hitAnimation;
	public CCSprite[] hitSprite;
	public ArrayList<CCSpriteFrame> hitAnimationFrames;
	public ArrayList<CCSpriteFrame> deathHitAnimationFrames;
	public ArrayList<CCSpriteFrame> deathAnimationFrames;
	public ArrayList<CCSpriteFrame>[] unitMovingFrames;
	public ArrayList<CCSpriteFrame>[] unitStandingFrames;
	public ArrayList<CCSpriteFrame>[] unitShootingFrames;
	public ArrayList<CCSpriteFrame> unitHealFrames;
	/**
	 * Four percentages indexed by damage type in setDot; a value of 100 blocks all damage over
	 * time of that type.
	 */
	public float[] specificArmor;
	
	public Random rnd;
	
	/**
	 * Weights parallel to Level.bases, used by setDestinationBase.
	 */
	public float[] baseChances;
	public GameObjectBase destinationBase;
	public GameObjectWaypoint destinationWaypoint;
	public GameObjectWaypoint sourceWaypoint;
	/**
	 * Waypoints after destinationWaypoint; index 0 is the next one. stopAfterCollission pops it
	 * when skipping and pushes to it when stepping back.
	 */
	public ArrayList<GameObjectWaypoint> destinationWaypointQueue;
	/**
	 * While set, update holds the unit still until stopAfterCollissionCounter runs out.
	 */
	@Annotation.Save
	public boolean stopAfterCollission;
	@Annotation.Save
	public float stopAfterCollissionCounter;
	@Annotation.Save
	public float stopAfterCollissionCounterMax;
	/**
	 * Anchor point and progress for setLastCollissionLocation's count of repeated collisions at
	 * one spot.
	 */
	@Annotation.Save
	public float lastStopAfterCollissionX,lastStopAfterCollissionY;
	@Annotation.Save
	public float lastStopAfterCollissionSameLocationCounter;
	@Annotation.Save
	public float lastStopDistance;
	
	/**
	 * Loaded from stopForShootingCounterMax on each shot; while positive, the unit does not follow
	 * its path.
	 */
	@Annotation.Save
	public float stopForShootingCounter;
	@Annotation.Save
	public float stopForShootingCounterMax;
	
	/**
	 * While set, updateAnimationForDirection snaps the angle instead of turning with inertia.
	 */
	@Annotation.Save
	public boolean isOnCollissionAvoid;
	@Annotation.Save
	public int collissionAvoidCounter;
	
	@Annotation.Save
	public float shootingChanceCounter;
	public float shootingChancePer100msRegular;
	public float shootingChancePer100msWhenBlocked;
	
	public float shootingChanceSuccessRate;
	public float shootingChanceRollFails;
	
	/**
	 * postInit sets minAverageCash to a quarter of averageCash when it is still zero, for example
	 * 40 gives 10.
	 */
	public float averageCash;
	public float minAverageCash;
	
	public CCAnimation baseReachedAnimation;
	public ArrayList<CCSpriteFrame> baseReachedAnimationFrames;
	public CCSprite baseReachedSprite;
	/**
	 * With the defaults from initWithUnitManager (0.4 and 1), updateReachingBaseState hides the
	 * unit at 0.4 seconds and sets forceRemove after 1 second.
	 */
	@Annotation.Save
	public float baseReachedTimer;
	@Annotation.Save
	public boolean hideAtBaseTriggered;
	public float removeAtBaseReachedTimer;
	public float maxBaseReachedTimer;
	
	public float blobSpawnDelay;
	
	//smoke
	public ArrayList<CCSpriteFrame> smokeAnimationFrames;
	
	//LIFETIME
	@Annotation.Save
	public float lifeTime;
	
	/**
	 * Calls to move in the previous and current update, compared in updateAnimationForDirection.
	 */
	@Annotation.Save
	public int previousMovesOnFrame;
	@Annotation.Save
	public int movesOnFrame;
	@Annotation.Save
	public float resumePathfindingTimer;
	
	public GameObjectUnit parentUnit;
	
	/**
	 * Recomputed in every update from the morale buff: 1 without it, and 1 + value / 100 with it,
	 * so a value of 20 gives 1.2 for all three.
	 */
	@Annotation.Save
	public float temporaryReloadTimeModifier;
	@Annotation.Save
	public float temporarySpeedModifier;
	@Annotation.Save
	public float temporaryDamageModifier;
	/**
	 * Counts down only while not in frenzy; updateFrenzy sets it from the weapon when frenzyTime
	 * runs out.
	 */
	@Annotation.Save
	public float frenzyCooldown;
	@Annotation.Save
	public float frenzyTime; // < this one is remaining frenzy time
	@Annotation.Save
	public boolean inFrenzyMode;
	@Annotation.Save
	public boolean shootAnywhereInFrenzy;

    //Health Bar
    public CCSprite healthBarEmpty;
    public CCSprite healthBarFull;
	
	public CCSprite dotSprite;
	
	/**
	 * Seconds of damage over time left, and hit points lost per second while it runs.
	 */
	@Annotation.Save
	public float dotCounter;
	@Annotation.Save
	public float dotValue;
	@Annotation.Save
	public float dotDamageTimer;
	@Annotation.Save
	public float dotDamage;
	
	/**
	 * Vertical offset of the burning sprite above the unit's centre.
	 */
	public float dotOffsetY;
	
	public boolean hasDeathParticles;
	public boolean hasDeathAnimation;
	
	public CGRect impactArea;
	
	public float splashDamageRange;
	public float splashDamageMinCap;
	
	//enemy volley stuff
	@Annotation.Save
	public boolean readyToFire;
	/**
	 * Starts at Integer.MAX_VALUE so a new unit counts as not having fired recently, both for the
	 * standing animation in brakeMove and for the 0.2 second gate on the shot sound.
	 */
	@Annotation.Save
	public float timeSinceLastShot;
	public float shootAnimationTime;
	/**
	 * Only way for owner 1 units to fire. It makes non-turret units stop, and triggerShot clears
	 * it after a volley, or after every shot unless the weapon fires volleys as one shot.
	 */
	@Annotation.Save
	public boolean triggerShootingOnDemand;
	
	//hot
	public CCSprite hotSprite;
	public CCAnimation healAnimation;
	/**
	 * Heal-over-time counterpart of the dot fields: seconds left and hit points gained per second.
	 */
	@Annotation.Save
	public float hotCounter;
	@Annotation.Save
	public float hotValue;
	/**
	 * Keeps healing running at full health; cleared once hotCounter has run out.
	 */
	@Annotation.Save
	public boolean overHeal;
	
	@Annotation.Save
	public float moralBuffValue;
	/**
	 * Seconds of morale buff left. It keeps falling below zero, and any value at or below zero
	 * means no buff.
	 */
	@Annotation.Save
	public float moralBuffCounter;
	public CCSprite previewMoraleBoostSprite;
	
	//sound
	protected AudioPlayer shootingSound;
	protected AudioPlayer explosionSound;
	protected AudioPlayer[] selectionSound;
	protected AudioPlayer[] deathSound;
	protected AudioPlayer[] victorySound;
	
	/**
	 * Written by Util.getScreenPresence in each update; used both as a sound volume and as an
	 * on-screen test (> 0).
	 */
	@Annotation.Save
	public float screenPresence;
	
	public CCSprite specialMarkerSprite;
	/**
	 * Ordinal stored by setPermanentModifiers and re-applied as a marker in syncStatus.
	 */
	@Annotation.Save
	public int unitTypeModifier;
	
	@Annotation.Save
	public boolean flameGrilledOnly;
	
	/**
	 * Builds a player unit from a map dictionary (keys unit, x, y, width, height, tutorial) at the
	 * centre of its rectangle. Width and height are ints, so halving truncates: x 100 and width 33
	 * give 116.
	 */
	public static void createFromDictionary(NSDictionary dict, Level level, BackgroundMap map){
		
		UnitTypes unit = UnitTypes.valueOf(dict.getStringValue("unit"));
		// The concrete subclass comes from the player faction, so the same unit key can build
		// different classes.
		Class<? extends GameObjectUnit> unitClass =  Level.sharedInstance().playerFraction.getUnitClass(unit);
		
		GameObjectUnit newUnit = NSObject.alloc(unitClass);
		UnitManager playerManager = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		// Init must precede createUnit, which receives the unit fully set up with its manager
		// link.
		newUnit.initWithUnitManager(playerManager);
		playerManager.createUnit(newUnit, dict.getFloatValue("x") + dict.getIntValue("width") / 2, dict.getFloatValue("y") + dict.getIntValue("height") / 2);
		
		//Mark this unit for a quick tutorial
		if (UserProfile.currentProfile().tutorialAvailable(1) && dict.getBooleanValue("tutorial")) {

            CCNode qt = QuickTutorialBox.createWithGameEvent(100, R.string.T_QUICK_TIP_SELECT_UNIT, false, "textbox_button_x.png");
            qt.setPosition(newUnit.position.x, newUnit.position.y + 8);
            ((QuickTutorialBox) qt).attachToObject(newUnit);
            BackgroundMap.currentMap().hooverLayer().addChild(qt);
		}
	}
	
	/**
	 * Resets a unit to defaults and links its manager; loadObject and createFromDictionary call it
	 * before createUnit. It allocates hitSprite, hitAnimation, specificArmor, rnd and
	 * destinationWaypointQueue, which the frame init methods, setDot and dispose depend on.
	 */
	public void initWithUnitManager(UnitManager unitManager){
		// super.init runs first so the defaults below are not overwritten by the base class.
		super.init();
		
		canChangePosition = true;
		forceReorder = true;
		
		parentManager = unitManager;
		
		path = null;
		pathIsSet = false;
		targetReached = false;
		
		shootingDirections = 8;
		movingDirections = 8;
		standingDirections = 8;
		
		currentVolleyBullet = 0;
		nextShotCooldown = 0;
		// neutral until update sets them: a shot in the first frame must not divide by 0
		temporaryDamageModifier = temporaryReloadTimeModifier = temporarySpeedModifier = 1;
		baseDamage = 1;
		threatValue = 1;
		
		abilitys = new ArrayList<UnitAbility>();
		
		
		// Makes a fresh unit look as if it has not shot for a long time (see the field comment).
		timeSinceLastShot = Integer.MAX_VALUE;
		
		
		//default directions
		movementVectorX = 0;
		// Default heading toward -y; postInit turns this into an initial angle of 180 degrees.
		movementVectorY = -1;
		
		hitAnimation = new CCAnimation[MAX_HIT_SPRITES];
		hitSprite = new CCSprite[MAX_HIT_SPRITES];

		// One armor percentage per damage type used by setDot; all start at 0.
		specificArmor = new float[4];
		
		rnd = new Random();
		
		destinationWaypointQueue = new ArrayList<GameObjectWaypoint>();
		// Scale for the enemy stop after a collision: (2 + random) * 2 / 3 gives 1.33 to 2
		// seconds.
		stopAfterCollissionCounterMax = 2;
		shootingChancePer100msRegular = 0;
		shootingChancePer100msWhenBlocked = 100;
		shootingChanceCounter = 1;
		
		baseReachedTimer = 0;
		removeAtBaseReachedTimer = 0.4f;
		maxBaseReachedTimer = 1;
		hideAtBaseTriggered = false;
		
		smokeFrequencyMultiplier = SMOKE_CREATION_ON_MOVE_FACTOR;
		smokeOutputRange = 12;
		
		smokeTimer = 1.0f;
		
		baseArmor = 50;
		isProtected = false;
		
		lifeTime = 0;
		
	
		lastHitTimer = 0;
		
		shootingChanceSuccessRate = 1;
		
		// Rectangle relative to the unit position: 12 wide, 16 high, centred horizontally.
		impactArea = CGGeometry.CGRectMake(-6, 0, 12, 16);
		
		
		flameGrilledOnly = true;
		
	}
	
	/**
	 * Adds a pulsing, half-fading marker behind the unit (z -1) for modifier ordinals above 0. The
	 * sprite is created once and is shared with setMoralBuff, which creates the same field if it
	 * is missing.
	 */
	public void setSpecialMarkerForTypeModifier(int unitModifier){
		if (unitModifier > 0){
			if (specialMarkerSprite == null){
				specialMarkerSprite = CCSprite.spriteWithSpriteFrameName(SPECIAL_MARKER_FOR_UNIT_TYPES[unitModifier]);
				specialMarkerSprite.setColor(255, 255, 0);  
				specialMarkerSprite.setPosition(contentSize().width / 2, contentSize().height/2);
				specialMarkerSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class,0.3f, 1.75f),
						CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.5f), null)));
				specialMarkerSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(CCFadeTo.actionWithDuration(CCFadeTo.class,0.5f, 127),
						CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 255), null)));
				addChild(specialMarkerSprite,-1);
			} 
			// The rotation is added on every call with 2, whether or not the sprite was just
			// created.
			if (unitModifier == 2){//boss units get a rotating marker
				specialMarkerSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCRotateBy.actionWithDuration(CCRotateBy.class,3, 360)));
			}
		}
	}
	
	/**
	 * Should be Called after Construction on Creation of Unit. (Difficulty)
	 * @param hpMod 			modifies max. Life
	 * @param speedModifier 	modifies moving speed
	 * @param scoreMod			scoreMod
	 * @param damageMod			damageMod
	 * @param baseDamageMod		modifies the damage dealt to bases
	 * @param unitMod			type modifier of the unit
	 */
	public void setPermanentModifiers(float hpMod,float speedModifier, float scoreMod,float damageMod,float baseDamageMod, UnitTypeModifier unitMod){
		// All modifiers multiply the values already set, so they should be applied once per unit.
		// score is an int, so score *= scoreMod truncates: 15 * 1.5 gives 22.
		maxHitPoints *= hpMod;
		maxSpeed *= speedModifier;
		score *= scoreMod;
		damage *= damageMod;
		
		dotDamage *= damageMod;
		baseDamage *= baseDamageMod;
		unitTypeModifier = unitMod.ordinal();//Just store information about that.
		//update Abilitys if they have a specific.
		if (abilitys != null){
			for (UnitAbility unitAbility : abilitys) {
				// Abilities are told about the damage multiplier so they can scale their own
				// damage values.
				unitAbility.onMultipliedWithDamageModifier(damageMod);
			}
		}
		
		// Refills health to the new maximum, so a unit spawned with hpMod 2 starts at full doubled
		// health.
		hitPoints = maxHitPoints;
		
		// Inverse of the speed factor: speedModifier 2 halves blobSpawnDelay.
		blobSpawnDelay *= 1.f / speedModifier;
		
		setSpecialMarkerForTypeModifier(unitTypeModifier);
	}
	
	/**
	 * Registers the collision object with the global collision manager; until then other objects
	 * cannot collide with it.
	 */
	public void onSpawn(){
		if (collisionObj != null) {
			CollisionManager.sharedInstance().addObject(collisionObj);
			collisionFlag = true;
		}
	}
	
	/**
	 * Releases scene and global references: the selection slot, target marker, hit sprites and
	 * collision registration.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Clears the shared selection so nothing keeps pointing at a disposed unit.
		if (UnitManagerCollection.sharedInstance().unitSelected == this){
			UnitManagerCollection.sharedInstance().unitSelected = null;
		}
		
		if (targetPositionSprite != null) {
			targetPositionSprite.removeFromParentAndCleanup(true);
			targetPositionSprite = null;
		}
		
		// Stops the actions on each hit sprite as well as detaching it.
		for (int i = 0; i < MAX_HIT_SPRITES; i++) {
			if (hitSprite[i] != null) {
				hitSprite[i].removeFromParentAndCleanup(true);
				CCActionManager.sharedManager().removeAllActionsFromTarget(hitSprite[i]);
				hitSprite[i] = null;
			}
		}
		
		if (collisionObj != null){
			CollisionManager.sharedInstance().removeObject(collisionObj);
			collisionObj = null;
		}
		
	}
	
	/**
	 * Applies a frame's texture, rect and display frame together so sprite sheets with different
	 * textures switch cleanly.
	 */
	public void setSpriteFrame(CCSpriteFrame frame) {
		setTexture(frame.texture());
		setTextureRect(frame.rect());
		setDisplayFrame(frame);
	}
	
	/**
	 * Loads frameY frames per direction named filename_<direction+1><letter>.png, where letters
	 * start at 'a' + frameX. For example, "tank", frameX 0 and frameY 2 give tank_1a.png and
	 * tank_1b.png. The unit then shows the first frame of direction 1.
	 */
	public void initMovingFramesWithName(String filename, int directionCount, int frameX, int frameY) {
		unitMovingFrames = new ArrayList[directionCount];
		
		for (int i = 0; i < directionCount; i++) {
			unitMovingFrames[i] = new ArrayList<CCSpriteFrame>();
			for (int k = 0; k < frameY; k++) {
				char letter = (char) ((char)k + 'a' + (char)frameX);
				CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (i+1) + letter + ".png");
				unitMovingFrames[i].add(frm);
			}
		}
		
		setSpriteFrame(unitMovingFrames[0].get(0));
	}
	
	/**
	 * Same naming scheme as initMovingFramesWithName, stored as standing frames; the first
	 * standing frame becomes the displayed one.
	 */
	public void initStandingFramesWithName(String filename, int directionCount, int frameX, int frameY) {
		
		unitStandingFrames = new ArrayList[directionCount];
		
		for (int i = 0; i < directionCount; i++) {
			unitStandingFrames[i] = new ArrayList<CCSpriteFrame>();
			for (int k = 0; k < frameY; k++) {
				char letter = (char) ((char)k + 'a' + (char)frameX);
				CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (i+1) + letter + ".png");
				unitStandingFrames[i].add(frm);
			}
		}
		
		setSpriteFrame(unitStandingFrames[0].get(0));
	}
	
	/**
	 * One frame per direction, named filename_<direction+1>sa.png, for example tank_3sa.png for
	 * the third direction.
	 */
	public void initShootingFramesWithName(String filename, int directionCount) {
		unitShootingFrames = new ArrayList[directionCount];
		
		for (int i = 0; i < directionCount; i++) {
			unitShootingFrames[i] = new ArrayList<CCSpriteFrame>();
			for (int k = 0; k < 1; k++) {
				char letter = (char) ((char)k + 'a');
				CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (i+1) + "s" + letter + ".png");
				unitShootingFrames[i].add(frm);
			}
		}
	}
	
	/**
	 * frames holds zero-based ids, while file names are one-based: {0, 2} loads filename_1.png and
	 * filename_3.png.
	 */
	public void initHealFramesWithName(String filename, int[] frames) {
		unitHealFrames = new ArrayList<CCSpriteFrame>();
		
		for (int i = 0; i < frames.length; i++) {
			int id = frames[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (id + 1) + ".png");
			unitHealFrames.add(frm);
		}
	}
	
	/**
	 * Besides loading the frames, prepares MAX_HIT_SPRITES sprites on the first frame; needs
	 * hitSprite from initWithUnitManager.
	 */
	public void initHitAnimationFramesWithName(String filename, int[] frames) {
		hitAnimationFrames = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < frames.length; i++) {
			int id = frames[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (id + 1) + ".png");
			hitAnimationFrames.add(frm);
		}
		for (int i = 0; i < MAX_HIT_SPRITES; i++) {
			hitSprite[i] = new CCSprite();
			hitSprite[i].initWithSpriteFrame(hitAnimationFrames.get(0));
		}
		
		hasHitAnimation = true;
	}

	/**
	 * Loads death-hit frames with the same one-based naming as the other loaders.
	 */
	public void initDeathHitAnimationFramesWithName(String filename, int[] frames) {
		deathHitAnimationFrames = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < frames.length; i++) {
			int id = frames[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (id + 1) + ".png");
			deathHitAnimationFrames.add(frm);
		}
	}
	
	/**
	 * Also creates deathSprite on the first frame and enables the death animation step in
	 * updateDeathState.
	 */
	public void initDeathAnimationFramesWithName(String filename, int[] frames) {
		deathAnimationFrames = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < frames.length; i++) {
			int id = frames[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (id + 1) + ".png");
			deathAnimationFrames.add(frm);
		}
		deathSprite = new CCSprite();
		deathSprite.initWithSpriteFrame(deathAnimationFrames.get(0));
		
		hasDeathAnimation = true;
		
	}
	
	/**
	 * Also creates baseReachedSprite on the first frame.
	 */
	public void initBaseReachedAnimationFramesWithName(String filename, int[] frames) {
		baseReachedAnimationFrames = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < frames.length; i++) {
			int id = frames[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (id + 1) + ".png");
			baseReachedAnimationFrames.add(frm);
		}
		baseReachedSprite = new CCSprite();
		baseReachedSprite.initWithSpriteFrame(baseReachedAnimationFrames.get(0));
	}
	
	/**
	 * Enables smoke; createSmoke then reads these frames.
	 */
	public void initSmokeAnimationFramesWithName(String filename, int[] frames) {
		smokeAnimationFrames = new ArrayList<CCSpriteFrame>();
		for (int i = 0; i < frames.length; i++) {
			int id = frames[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filename + "_" + (id + 1) + ".png");
			smokeAnimationFrames.add(frm);
		}
		
		hasSmokeEffects = true;
	}
	
	
	
	/**
	 * Plays the frames once at the given position, then calls endSimpleAnimation by method name
	 * with the sprite. Renaming that method breaks the callback.
	 */
	public void startSimpleAnimation(CCSprite sp, CCAnimation icurAnimation, float x, float y, float duration, ArrayList<CCSpriteFrame> animatioFrames) {
		CCAnimation curAnimation = CCAnimation.animationWithFrames(CCAnimation.class, animatioFrames);
		curAnimation.setDelay(duration);
		
		CCRepeat rp = CCRepeat.actionWithAction(CCRepeat.class, CCAnimateEx.actionWithAnimation(CCAnimateEx.class, curAnimation), 1);
		CCActionInstant cFunc = CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "endSimpleAnimation");
		CCSequence sqFx = CCSequence.actions(rp, cFunc, null);

		sp.setPosition(x, y);
		sp.setVisible(true);
		sp.runAction(sqFx);
	}
	
	/**
	 * Hides and detaches the sprite passed by CCCallFuncN.
	 */
	public void endSimpleAnimation(CCNode obj) {
		obj.setVisible(false);
		obj.removeFromParentAndCleanup(true);
	}
	
	
	/**
	 * Spawns a smoke puff on the map behind the unit, rotated to face backwards. With range 12 and
	 * angle 0, sin(180) is 0 and cos(180) is -1, so the puff lands 12 to 15 pixels toward -y.
	 */
	public void createSmoke() {
		
		CCSprite s = new CCSprite();
		CCAnimation smokeAnimation = new CCAnimation();
		
		s.initWithSpriteFrame(smokeAnimationFrames.get(0));
		s.setRotation(currentMovementAngle + 180);
		
		// Added to the map, not to the unit, so the puff stays where it was emitted.
		BackgroundMap.currentMap().addChild(s, 1);
  
		float hitPositionX = position.x;
		float hitPositionY = position.y;
		// x and y use independent random extras, so the puff can sit slightly off the backward
		// line.
		float addX = (float)Math.sin((currentMovementAngle + 180) * Math.PI / 180) * (smokeOutputRange + (rnd.nextFloat() * (smokeOutputRange / 4)));
		float addY = (float)Math.cos((currentMovementAngle + 180) * Math.PI / 180) * (smokeOutputRange + (rnd.nextFloat() * (smokeOutputRange / 4)));
		
        startSmokeAnimation(s, smokeAnimation, hitPositionX + addX, hitPositionY + addY, 0.1f, smokeAnimationFrames);
	}
	
	/**
	 * Same one-shot playback as startSimpleAnimation, but it ends through endSmokeAnimation, which
	 * only detaches.
	 */
	public void startSmokeAnimation(CCSprite sp, CCAnimation icurAnimation, float x, float y, float duration, ArrayList<CCSpriteFrame> animatioFrames) {
		CCAnimation curAnimation = CCAnimation.animationWithFrames(CCAnimation.class, animatioFrames);
		curAnimation.setDelay(duration);
		
		CCRepeat rp = CCRepeat.actionWithAction(CCRepeat.class, CCAnimateEx.actionWithAnimation(CCAnimateEx.class, curAnimation), 1);
		CCMoveBy moveUpAction = CCMoveBy.actionWithDuration(CCMoveBy.class, 1f,CGGeometry.CGPointMake(0, 24));
		CCActionInstant cFunc = CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "endSmokeAnimation");
		CCSequence sqFx = CCSequence.actions(rp, cFunc, null);

		sp.setPosition(x, y);
		sp.setVisible(true);
		sp.runAction(sqFx);
	}
	
	/**
	 * Detaches the finished smoke sprite and cleans up its actions.
	 */
	public void endSmokeAnimation(CCNode obj) {
		obj.removeFromParentAndCleanup(true);
	}
	
	
	/**
	 * Per-frame driver; steps run in a fixed order, and later steps can override movement
	 * decisions made by earlier ones.
	 */
	@Override
	public void update(float dt) {
		// Saves the start-of-frame position before anything moves, so collision handlers can
		// rewind to it.
		prevPosX = position.x;
		prevPosY = position.y;
		previousMovesOnFrame = movesOnFrame;
		movesOnFrame = 0;
		
		// lastHitTimer only grows here; nothing in this class resets it.
		lifeTime += dt;
		lastHitTimer += dt;
		
		// Base update and abilities run before this unit's own logic.
		super.update(dt);
		for (UnitAbility ability : abilitys) {
			ability.update(dt);
		}
		
		// The range sprite follows the unit and is dropped once another unit becomes the
		// selection.
		if (selectedAttackRange != null) {
			selectedAttackRange.setPosition(position.x, position.y);
			if (this != UnitManagerCollection.sharedInstance().unitSelected) {
				selectedAttackRange.removeFromParentAndCleanup(true);
				selectedAttackRange = null;
			}
		}
		
		// The circle stays while the unit is either selected or targeted.
		if (selectedCircle != null) {
			if (this != UnitManagerCollection.sharedInstance().unitTargeted && this != UnitManagerCollection.sharedInstance().unitSelected) {
				selectedCircle.removeFromParentAndCleanup(true);
				selectedCircle = null;
			}
		}
		
		
		
		// Moves the displayed health toward the real value, clamping so it cannot overshoot.
		if (visualHitPoints != hitPoints){
			if (visualHitPoints < hitPoints){
				visualHitPoints += HEALTH_BAR_CHANGE_SPEED * dt;
				if (visualHitPoints > hitPoints) visualHitPoints = hitPoints;
			}
			if (visualHitPoints > hitPoints){
				visualHitPoints -= HEALTH_BAR_CHANGE_SPEED * dt;
				if (visualHitPoints < hitPoints) visualHitPoints = hitPoints;
			}
			//Update health bar width
			float size = HEALTH_BAR_BORDER + (healthBarEmpty.contentSize().width - HEALTH_BAR_BORDER * 2) * (visualHitPoints / maxHitPoints);
			// Width is border plus the scaled inner part: an empty bar 60 wide with border 10 at
			// half health gives 10 + 40 * 0.5 = 30.
			healthBarFull.setTextureRect(CGGeometry.CGRectMake(CGGeometry.CGPointMake(0, 0), CGGeometry.CGSizeMake(size, healthBarEmpty.contentSize().height)));
		}
		
		// Bars appear and fade in over 0.3 seconds as soon as the unit is damaged, and are removed
		// once it is back at full health.
		if (hitPoints < maxHitPoints  && !children().contains(healthBarFull)) {
			addChild(healthBarEmpty, 1);
			addChild(healthBarFull,2);
			
			healthBarEmpty.setPosition(contentSize().width / 2 - healthBarEmpty.contentSize().width / 2, contentSize().height * 0.5f + objectData.objectDimensions.size.height + HEALTH_BAR_OFFSET_Y);
			healthBarFull.setPosition(contentSize().width / 2 - healthBarEmpty.contentSize().width / 2, contentSize().height * 0.5f + objectData.objectDimensions.size.height + HEALTH_BAR_OFFSET_Y);
			
			healthBarFull.setVisible(true);
			healthBarFull.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, 0.3f));
			healthBarEmpty.setVisible(true);
			healthBarEmpty.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, 0.3f));
		}

		if (hitPoints >= maxHitPoints && children().contains(healthBarFull)) {
			healthBarFull.removeFromParentAndCleanup(true);
			healthBarEmpty.removeFromParentAndCleanup(true);
		}
		
		
		// When the bar empties or the unit reaches a base, both bars fade out once, guarded by
		// visualHitPointsDown.
		if (visualHitPoints <= 0|| isReachingBase) {
			if (!visualHitPointsDown) {
				visualHitPointsDown = true;
				
				healthBarFull.runAction(CCRepeat.actionWithAction(CCRepeat.class, CCSequence.actions(CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f), null), 1));
				healthBarEmpty.runAction(CCRepeat.actionWithAction(CCRepeat.class, CCSequence.actions(CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f), null), 1));
			}
		}
		
		
		//MOVEMENT 
		followMovementVector = false;
		
		
		//Wait Avoid Collission
		isCombatReady = true;
		// The counter is frame-based; see MAX_COLLISSION_AVOID_COUNTER.
		if (isOnCollissionAvoid){
			collissionAvoidCounter--;
			
			if (collissionAvoidCounter <= 0){
				isOnCollissionAvoid = false;
			}
		}
		
		
		// Dragging always follows the drag point; a turret-less unit cannot fight while dragged,
		// and any path target marker is removed.
		if (isInDragMode) {
			followMovementVector = true;
			if (turret == null)isCombatReady = false;
			if (targetPositionSprite != null) {
				targetPositionSprite.removeFromParentAndCleanup(true);
				targetPositionSprite = null;
			}
		}
		
		// Constant smoke drain; move adds more while driving.
		if (hasSmokeEffects && !isDying && !isDead){
			smokeTimer -= smokeFrequencyMultiplier * dt * SMOKE_CREATION_ON_TIME_FACTOR;
			if (smokeTimer <= 0){
				// The next interval is 0.5 to 1 second, doubled when dt is above 0.025. At dt 0.03
				// the interval becomes 1 to 2 seconds.
				float next = rnd.nextFloat() * 0.5f + 0.5f;
				if (dt > 0.025f) next *= 2;
				smokeTimer += next;
				//only create smoke on regular frames, not on long catch-up updates
				if (dt < 0.04f){
					createSmoke();
				}
			}
		}
		
		// timeSinceLastShot keeps growing until a shot resets it to 0.
		nextShotCooldown -= dt;
		timeSinceLastShot += dt;
		
		if (nextShotCooldown < 0){
			readyToFire = true;
		}
		
		
		// Paths advance only when not dragged, not stopped after a collision, and not forced to
		// shoot. Any unfinished path makes the unit move and keeps a turret-less unit out of
		// combat.
		if (pathIsSet) {
			if (path != null && !isInDragMode && !stopAfterCollission && !triggerShootingOnDemand) {
				path.update();
				if (!targetReached) {
					followMovementVector = true;
					if (turret == null)isCombatReady = false;
				}
			}
		}
		
		// Reaching the target is reported to the manager exactly once per set flag.
		if (targetReached) {
			parentManager.targetReached(this);
			targetReached = false;
		}
		
		if (primaryAttackTarget == null || isDying || isDead) {
			isCombatReady = false;
		}
		boolean overwriteMovementByAttack = false;
		
		// Frenzy runs down while active; otherwise the cooldown falls.
		if (this.inFrenzyMode) {
				updateFrenzy(dt);
		}else {
			if (frenzyCooldown > 0) {
				frenzyCooldown -= dt;
			}
		}
		
		// Player units (owner 0) fire whenever ready; enemy units fire only when
		// triggerShootingOnDemand is set.
		if (isCombatReady && readyToFire && (triggerShootingOnDemand || parentManager.owner == 0)) {
			
			// Turret units fire without stopping, but only once both the turret and the body face
			// their targets.
			if (turret != null) {
				if (turret.alignedToTarget && alignedToTarget) {
					turret.shoot(dt);
					if (head != null) head.shoot(dt);
					if (primaryAttackTarget != null) {
						triggerShot(primaryAttackTarget);
					}
					timeSinceLastShot = 0;
				}
			} else {
				
				// Turret-less units fire only at speed 0, and on-demand fire forces that stop.
				if (triggerShootingOnDemand) currentSpeed = 0;
				if (currentSpeed == 0) {
					
					if (primaryAttackTarget != null) {
						setMovementVector(primaryAttackTarget.position.x, primaryAttackTarget.position.y);
						updateAnimationForDirection(movementVectorX, -movementVectorY, shootingDirections, dt, true);
						triggerShot(primaryAttackTarget);
					} else {

						// Without a target, the unit fires at a point attackRange ahead of it.
						float unitX = position.x;
						float unitY = position.y;
						
						// Converts the movement vector to radians on the same (sin, cos)
						// convention: for (0, -1), atan2(1, 0) + pi/2 gives pi, and sin pi = 0,
						// cos pi = -1, so the point lies straight ahead toward -y.
						float mAngle = (float)(Math.atan2(-movementVectorY, movementVectorX) + (90 * Math.PI / 180F));
						
						float distToCheck = attackRange;
						// nextInt(2) is 0 or 1, so the aim is turned by +0.1 or -0.1 radians.
						mAngle += 0.1f - (rnd.nextInt(2) * 0.2f);
						unitX += (float)Math.sin(mAngle) * distToCheck;
						unitY += (float)Math.cos(mAngle) * distToCheck;
						
						setMovementVector(unitX,unitY);
						updateAnimationForDirection(movementVectorX, -movementVectorY, shootingDirections, dt, true);
						CGPoint p = new CGPoint();
						p.x = unitX;
						p.y = unitY;
						
						triggerShot(p);
	
					}
					shoot(dt);
					timeSinceLastShot = 0;
					// A shot this frame replaces move or brake, so the unit stays in place facing
					// its target.
					overwriteMovementByAttack = true;
				}
			}
			
		} else if (isInDragMode) {
			
			setMovementVector(UnitManagerCollection.sharedInstance().lastDragPosition.x, UnitManagerCollection.sharedInstance().lastDragPosition.y);
		}
		
		// A turn wider than the allowed distance halts the unit until it has turned enough.
		if (!alignedToTarget && needsBodyCorrectionForMovement) {
			if (currentTurningDistance > maxAllowedTurningDistanceWithoutStopping) {
				currentSpeed = 0;
				followMovementVector = false;
			}
		}
		
		// Death and base sequences advance every frame until they finish.
		if (isDying && !isDead) {
			updateDeathState(dt);
		}
		
		if (isReachingBase) {
			updateReachingBaseState(dt);
		}
			
		
		// The collision stop holds movement until its counter runs out.
		if (stopAfterCollission) {
			followMovementVector = false;
			stopAfterCollissionCounter -= dt;
			if (stopAfterCollissionCounter <= 0) {
				stopAfterCollission = false;
			}
		}
		
		if (stopForShootingCounter > 0) {
			stopForShootingCounter -= dt;
			followMovementVector = false;
		}
		
		// When the pause ends, pathing resumes and a tutorial event is queued.
		if (pausePathfinding) {
			resumePathfindingTimer -= dt;
			if (resumePathfindingTimer < 0) {
				pausePathfinding = false;
				GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_TUTORIAL_UNIT_MOVED, this);
			}
		}
		
		// Movement happens only while following the vector and not dying, reaching a base or
		// paused; otherwise the unit brakes, which still drifts it while speed remains.
		if (!overwriteMovementByAttack) {
			if (followMovementVector && !isDying && !isReachingBase && !pausePathfinding) {
				move(dt);
			} else {
				brakeMove(dt);
			}
		}
		
		// Reports a finished move once, when the unit has stopped after covering more than 1
		// pixel.
		if (currentSpeed <= 0 && distanceRun > 1) {
			if (parentManager.owner == 0) {
				GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_UNIT_MOVED, this);
			}
			distanceRun = 0;
		}
		
		if (turret != null) {
			turret.update(dt);
		}
		
		if (head != null) {
			head.update(dt);
		}
		
		// Damage over time subtracts dotValue per second with no floor, so hitPoints can drop
		// below 0 here; the burning sprite goes once the counter has run out.
		if (dotCounter > 0){
			hitPoints -= dotValue * dt;
			dotCounter -= dt;
		}else{
			if (dotSprite != null){
				removeDot();
			}
		}
		
		// Healing is capped at maxHitPoints. Without overHeal, reaching the cap ends the heal at
		// once; with it, the heal runs until the counter ends.
		if (hotCounter > 0) {
			hitPoints += hotValue * dt;
			hotCounter -= dt;
			if (hitPoints > maxHitPoints) {
				hitPoints = maxHitPoints;
				if (!overHeal){
					hotCounter = 0;
				}
			}
		} else {
			overHeal = false;
		}
		
		// The buff percentage becomes a factor: value 20 gives 1.2 for damage, reload and speed.
		// Without a buff, all three return to 1 on every frame.
		moralBuffCounter -= dt;
		if (moralBuffCounter > 0){
			temporaryDamageModifier = 1 + ((moralBuffValue * 0.01f) * 1);
			temporaryReloadTimeModifier = 1 + ((moralBuffValue * 0.01f) * 1);
			temporarySpeedModifier = 1 + ((moralBuffValue * 0.01f) * 1);
		}else{
			temporaryDamageModifier = 1;
			temporaryReloadTimeModifier = 1;
			temporarySpeedModifier = 1;
			
			// A player unit without a buff loses specialMarkerSprite, which is also the sprite
			// used for the type marker.
			if (parentManager.owner == 0 && specialMarkerSprite != null){
				specialMarkerSprite.removeFromParentAndCleanup(true);
				specialMarkerSprite = null;
			}
			
		}
		
			// Presence drives volume; only moving, visible units request their movement sound.
			screenPresence = Util.getScreenPresence(position.x, position.y);
	    	
			if (movementSound != 0){
				if (screenPresence > 0 && currentSpeed > 0){
					AudioPlayer moveSound = movementSounds.get(movementSound);
					if (moveSound != null) {
						moveSound.requestVolume(screenPresence);
					}
				}
			}
		
		
		// Only moving units with a collision object are flagged for collision checks this frame.
		if (currentSpeed != 0 && collisionObj != null){
			collisionFlag = true;
		}else{
			collisionFlag = false;
		}
	}
	
	
	
	/**
	 * Counts frenzy down; when it runs out, the weapon's goFrenzyCooldown starts the cooldown.
	 */
	public void updateFrenzy(float dt){
		frenzyTime-= dt;
		if (frenzyTime < 0){
			inFrenzyMode = false;
			frenzyCooldown = weapon.goFrenzyCooldown;
		}
	}
	
	
	/**
	 * Completes setup after the frame init calls. It needs parentManager, so it runs after
	 * initWithUnitManager.
	 */
	@Override
	public void postInit() {
		super.postInit();
		
		// Bars start invisible at opacity 0 and are anchored at their left edge, so shrinking the
		// texture rect in update trims them from the right.
		healthBarEmpty = CCSprite.spriteWithFile("fx/energybar_unit_empty.png");
		healthBarEmpty.setAnchorPoint(0, 0.5f);
		
		healthBarEmpty.setOpacity(0);
		healthBarEmpty.setVisible(false);
		
	
		healthBarFull = CCSprite.spriteWithFile("fx/energybar_unit_full.png");
		healthBarFull.setAnchorPoint(0, 0.5f);
		healthBarFull.setOpacity(0);
		healthBarFull.setVisible(false);
		
		
		// Starts at full health, with the displayed value matching.
		hitPoints = maxHitPoints;
		visualHitPoints = hitPoints;
		
		// Turret-less enemies pause 1 second after each shot and player units pause for their
		// shoot animation time. Turret units keep 0, so they never pause.
		if (turret == null) {
			if (parentManager.owner == 1) {
				stopForShootingCounterMax = 1;
			}
			if (parentManager.owner == 0) {
				stopForShootingCounterMax = shootAnimationTime;
			}
		}
		
		// Initial angle from the current movement vector; the default (0, -1) gives 180 degrees.
		requestedMovementAngle = this.getAnimationAngle(movementVectorX,-movementVectorY);
		currentMovementAngle = requestedMovementAngle;
		
		turningNoiseReduction = true;
		
		// The shared player for this sound id is created only on first use.
		if (movementSound != 0){
			AudioPlayer moveSound = movementSounds.get(movementSound);
			if (moveSound == null) {
				moveSound = AudioPlayer.createWithSound(PlayerType.MediaPlayer,SoundType.Sfx,movementSound);
				movementSounds.put(movementSound, moveSound);
			}
		}
		
		if (parentManager.owner == 0) {
			// Skill upgrades apply to player units before the upgraded maximum is recorded.
			for (Skill s : UserProfile.currentProfile().skills()) {
				s.upgradeUnitEffect(this);
			}
		}
		
		maxHitPointsIncludingUpgrades = maxHitPoints;
		
		if (minAverageCash == 0){
			minAverageCash = averageCash * 0.25f;
		}
		
	}
	
	/**
	 * Selection is forwarded to the manager after the base handling.
	 */
	@Override
	public void onSelect() {
		super.onSelect();
		parentManager.selectUnit(this);
	}

	@Override
	public void onDeselect() {
		super.onDeselect();
		parentManager.deselectUnit(this);
	}

	/**
	 * Points the unit toward (x, y) as a unit vector, but only when the target is more than 2
	 * pixels away (squared distance above 4); otherwise the old heading stays. A target 3 right
	 * and 4 up gives d 25, length 5, vector (0.6, 0.8).
	 */
	public void setMovementVector(float x, float y) {
		float vx = x - position.x;
		float vy = y - position.y;
		
		float d = vx * vx + vy * vy;

		if (d > 4) {
			d = (float)Math.sqrt(d);
			//only normalize when the target is not too close, to avoid dividing by a tiny length
			movementVectorX = vx / d;
			movementVectorY = vy / d;

		}
	}
	
	/**
	 * Advances the death timeline by dt; update calls it each frame while isDying and not isDead.
	 */
	public void updateDeathState(float dt) {
		deathTimer += dt;
		
		// The death animation plays on top of the unit (z 4), with the explosion sound at the
		// current presence volume.
		if (hasDeathAnimation && !deathAnimationTriggered && deathTimer > addDeathAnimationAtDeathTimer) {	
			startSimpleAnimation(deathSprite, deathAnimation, contentSize().width / 2, contentSize().height / 2 + deathAnimationOffsetY, 0.1f, deathAnimationFrames);
			addChild(deathSprite, 4);
			deathAnimationTriggered = true;

			explosionSound.setVolume(screenPresence, screenPresence);
			Sound.startSound(explosionSound);
		}
		
		if (deathTimer > startRemoveAtDeathTimer && !removeAtDeathTriggered) {
			// Equal start and end times hide the unit and its parts at once; otherwise they fade
			// over the gap.
			if (startRemoveAtDeathTimer == endRemoveAtDeathTimer) {
				setOpacity(0);
				if (turret != null) {
					turret.setOpacity(0);
				}
				if (head != null) {
					head.setOpacity(0);
				}
			} else {
				runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, endRemoveAtDeathTimer - startRemoveAtDeathTimer));
				if (turret != null) {
					turret.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, endRemoveAtDeathTimer - startRemoveAtDeathTimer));
				}
				if (head != null) {
					head.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class,endRemoveAtDeathTimer - startRemoveAtDeathTimer));
				}
			}
			
			// Timed effects are cleared so no burning, healing or buff visuals outlive the unit.
			removeDot();
			removeHot();
			moralBuffCounter = 0;
			
			if (specialMarkerSprite != null){
				specialMarkerSprite.removeFromParentAndCleanup(true);
			}
			
			removeAtDeathTriggered = true;
			
			// bounty & coin stuff
			if (parentManager.owner == 1) {
				// Enemy deaths keep dropping as long as the level allows. Each drop spawns one
				// coin, or two when the bonus roll succeeds.
				while (Level.sharedInstance().canDropCoin()) {
					Level.sharedInstance().dropCoin();
					int numberOfCoins = 1;
					if (CGGeometry.rand.nextFloat() < Level.sharedInstance().bonusCoinChance) {
						numberOfCoins++;
					}
					GameObjectCoin c;
					for (int i = 0; i < numberOfCoins; i++) {
						c = GameObjectCoin.createWithSprite();
						c.setPosition(position.x, position.y);
						CoinManager.sharedInstance().add(c);
						BackgroundMap.currentMap().addChild(c, 1);
					}
				}
			}

		}
		
		// Particles start once at their mark and then update on every later frame.
		if (hasDeathParticles && !particlesAtDeathTriggered && deathTimer > addParticlesAtDeathTimer) {
			deathParticles.start(dt);
			particlesAtDeathTriggered = true;
		}
		if (hasDeathParticles && deathParticles != null && particlesAtDeathTriggered) {
			deathParticles.update(dt);
		}

		if (deathTimer > maxDeathTime) {
			isDead = true;
		}
	}
	
	/**
	 * Hides the unit and its parts once removeAtBaseReachedTimer passes, then sets forceRemove
	 * after maxBaseReachedTimer.
	 */
	public void updateReachingBaseState(float dt) {
		baseReachedTimer += dt;
		if (baseReachedTimer > removeAtBaseReachedTimer && !hideAtBaseTriggered) {
			
			setOpacity(0);
			
			if (turret != null) {
				turret.setOpacity(0);
			}
			if (head != null) {
				head.setOpacity(0);
			}
			hideAtBaseTriggered = true;
		}
		
		if (baseReachedTimer > maxBaseReachedTimer) {
			forceRemove = true;
		}
	}
	
	/**
	 * Enemy units get a one-point straight path. Player units get a NodeManager path (radius 0)
	 * that is only marked set when it has more than one coordinate. A shorter result still
	 * replaces path while pathIsSet keeps its previous value.
	 */
	public void setTargetPosition(float x, float y, boolean showSprite) {
		
		if (parentManager.owner == 1) {
			path = new Path(this);
			path.addCoord(x, y);
			pathIsSet = true;
		}
		
		if (parentManager.owner == 0 && position != null) {
			path = NodeManager.sharedInstance().findPath(this,x,y,0);
			
			if (path.coords.size() > 1) {
				pathIsSet = true;
				if (showSprite) {
					addShowTargetPosition(x,y);
				}
			}
		}
	}
	
	/**
	 * Replaces any existing marker. The z order 10000 - y draws lower markers in front: y 300
	 * gives 9700.
	 */
	public void addShowTargetPosition(float x, float y) {
		if (targetPositionSprite != null) {
			targetPositionSprite.removeFromParentAndCleanup(true);
			targetPositionSprite = null;
		}
		targetPositionSprite = new GameObjectTargetPosition();
		targetPositionSprite.setPosition(x, y);
		targetPositionSprite.scheduleUpdate();
				
		BackgroundMap.currentMap().addChild(targetPositionSprite, (int)(10000 - y));
	}
	
	/**
	 * Sets a new target position and shows the target sprite.
	 * @param x
	 * @param y
	 */
	public void setTargetPosition(float x, float y) {
		setTargetPosition(x, y, true);
	}
	
	/**
	 * Remembers the factory so collisions can pass the push on (see factoryPushCheck).
	 */
	public void setPushedFromFactory(GameObjectFactory factory) {
		pushedFactory = factory;
		pushedFromFactory = true;
	}
	
	/**
	 * Handles a collision with a solid object: rewind to the start-of-frame position, then pick an
	 * avoidance turn or a stop.
	 */
	@Override
	public void onCollide(GameObject other, boolean isInitiator, float dt) {
		
		if (other.isSolidObject()) {
			
			
			// Dragged units always rewind and turn 10 degrees away from the obstacle. The side
			// comes from the obstacle's angle relative to the heading, with 180-degree wrap:
			// heading 90 and obstacle at 60 give +10. If the angles are equal, direction stays 0
			// and collissionAvoid does nothing.
			if (isInDragMode) {
				setPreviousPosition(prevPosX, prevPosY, dt);
				
				float vX = other.position.x + other.collisionObj.offsetX() - (position.x + collisionObj.offsetX());
				float vY = other.position.y + other.collisionObj.offsetY() - (position.y + collisionObj.offsetY());
				float angle = getAnimationAngle(vX, -vY);
				
				float direction = 0;
				if ((angle < currentMovementAngle && currentMovementAngle - angle < 180) || (angle > currentMovementAngle && (angle - currentMovementAngle) > 180)) {
					direction = 10;
				}
				if ((angle > currentMovementAngle && (angle - currentMovementAngle) < 180) || (angle < currentMovementAngle && (currentMovementAngle - angle) > 180)) {
					direction = -10;
				}
				
				collissionAvoid(direction, dt, false, 120, 1);
			}
			
			if (!isInDragMode) {
				
				boolean stopMovement = false;
				// Outside drag mode, only the initiator of the collision reacts.
				if (isInitiator) {
					setPreviousPosition(prevPosX, prevPosY, dt);
					boolean continueSliding = true;
					// A successful factory push makes this unit stop instead of sliding.
					if (factoryPushCheck(other)) {
						continueSliding = false;
						stopMovement = true;
					}
					
					if (parentManager.owner == 0 && path != null) {
						//if collides with target and range < 32
						float vX = path.getCurrentTarget().x - position.x;
						// A player unit that is within 32 pixels of its current target and whose
						// remaining path there is blocked stops instead of sliding.
						float vY = path.getCurrentTarget().y - position.y;
						float dist = vX * vX + vY * vY;
						
						if (dist < 1024) {
							if (CollisionManager.sharedInstance().checkCollissionForObject(collisionObj, vX, vY) != null) {
								continueSliding = false;
								stopMovement = true;
							}
						}
					}
					
					if (continueSliding) {
						
						
						
						// Same side test as the drag branch, but the default turn is +10, so equal
						// angles still try to slide.
						float vX = other.position.x + other.collisionObj.offsetX() - (position.x + collisionObj.offsetX());
						float vY = other.position.y + other.collisionObj.offsetY() - (position.y + collisionObj.offsetY());
						float angle = getAnimationAngle(vX, -vY);
						
						float direction = 10;
						if ((angle > currentMovementAngle && (angle - currentMovementAngle) < 180) || (angle < currentMovementAngle && (currentMovementAngle - angle) > 180)) {
							direction = -10;
						}
						int avoidanceAngle = 120;
						
						boolean otherIsOtherFractionUnit = false;
						// When the obstacle's circle overlaps the current sub-target (squared
						// distance below r1 squared plus r2 squared, 288 for two radius-12
						// circles), the path may skip that sub-target.
						if ((path != null && path.pathMadeByPathfinding)
								 && (other.collisionObj instanceof CollisionObjectCircle && collisionObj instanceof CollisionObjectCircle)) {
							CollisionObjectCircle c1 = (CollisionObjectCircle)collisionObj;
							CollisionObjectCircle c2 = (CollisionObjectCircle)other.collisionObj;
							float c1Range = c1.radius();
							float c2Range = c2.radius();
							
							float vX2 = other.position.x + other.collisionObj.offsetX() - path.getCurrentSubTarget().x;
							float vY2 = other.position.y + other.collisionObj.offsetY() - path.getCurrentSubTarget().y;
	
							float dist = vX2 * vX2 + vY2 * vY2;
							if (dist < c1Range * c1Range + c2Range * c2Range) {
								path.allowSkipping = true;
							}
						}
						
						// More than 4 repeated collisions at nearly the same spot turn the slide
						// into a stop, and the count restarts.
						if (parentManager.owner == 0 && setLastCollissionLocation(4, dt)) {
							stopMovement = true;
							lastStopAfterCollissionSameLocationCounter = 0;
						}
						
						if (parentManager.owner == 1 && setLastCollissionLocation(4, dt)) {
							stopMovement = true;
							lastStopAfterCollissionSameLocationCounter = 0;
						}
						
						if (!stopMovement) {
							if (parentManager.owner == 1) {
								if (other instanceof GameObjectUnit) {
									GameObjectUnit u = (GameObjectUnit)other;
									if (u.parentManager.owner != parentManager.owner) {
										otherIsOtherFractionUnit = true;
									}
								}
								if (!otherIsOtherFractionUnit) {
									avoidanceAngle = 120;
								} else {
									avoidanceAngle = 120;
								}
							
							}
							
							// Tries turns of up to 120 degrees on one side with a one-pixel
							// look-ahead.
							collissionAvoid(direction, dt, false, avoidanceAngle, 1);
						}
					}
				}
				
				// The stop logic runs once after the slide decision.
				if (stopMovement) {
					stopAfterCollission(dt, true);
				}
			}
		}
	}
	
	/**
	 * Map collisions rewind, then try both sides in 5-degree steps up to 80 degrees; if nothing is
	 * free, the collision stop runs.
	 */
	@Override
	public void onMapCollide(float dt) {
		setPreviousPosition(prevPosX, prevPosY, dt);
		
		if (!collissionAvoid(5, dt, true, 80, 1)) {
			stopAfterCollission(dt, false);
		}
	}
	
	
	/**
	 * Slows the unit by deacceleration per second while it keeps drifting along its vector. It
	 * also picks the standing or shooting animation, showing shooting while the last shot is still
	 * within shootAnimationTime.
	 */
	public void brakeMove(float dt) {
		if (primaryAttackTarget != null && turret == null) {
			if (timeSinceLastShot <= shootAnimationTime) {
				setAnimation(ANIMATION_MODE_SHOOT, dt);
			} else {
				setAnimation(ANIMATION_MODE_STOP, dt);
			}
		} else if (timeSinceLastShot > shootAnimationTime || turret != null) {
			setAnimation(ANIMATION_MODE_STOP, dt);
		}
		currentSpeed -= deacceleration * dt;
		// Also clamps speed down when the cap has dropped, for example after a speed buff ends.
		if (currentSpeed > maxSpeed * temporarySpeedModifier) {
			currentSpeed = maxSpeed * temporarySpeedModifier;
		}
		if (currentSpeed < 0) currentSpeed = 0;

		if (currentSpeed != 0) {
			forceReorder = true;
		}
		float x = position.x + movementVectorX * currentSpeed * dt;
		float y = position.y + movementVectorY * currentSpeed * dt;
		
		setPosition(x, y);
		
		// The manager corrects the position against the playfield after every position change.
		parentManager.playfieldCorrection(this);
	}
	
	/**
	 * Returns the next speed without writing currentSpeed. Within 16 pixels of the drag point,
	 * speed halves and acceleration is skipped. Otherwise speed 40 with acceleration 100 and dt
	 * 0.1 gives 50, then the result is capped at maxSpeed times the modifier and floored at 0.
	 */
	public float updateMoveSpeed(float speed, float dt) {
		boolean allowAcceleration = true;
		
		if (isInDragMode) {
			float vX = position.x - UnitManagerCollection.sharedInstance().lastDragPosition.x;
			float vY = position.y - UnitManagerCollection.sharedInstance().lastDragPosition.y;
			
			if (vX * vX + vY * vY < 256) {
				speed /= 2;
				allowAcceleration = false;
			}
		}
		if (allowAcceleration)
			speed += acceleration * dt;
		
		if (speed > maxSpeed * temporarySpeedModifier) {
			speed = maxSpeed * temporarySpeedModifier;
		}
		
		if (speed < 0) {
			speed = 0;
		} 
		return speed;
	}
	
	public void setTargetWaypoint(GameObjectWaypoint wp) {
		
	}
	
	
	/**
	 * Rewinds to (x, y). If the unit still overlaps something for more than 0.5 seconds, it
	 * searches for a free nearby spot.
	 */
	public void setPreviousPosition(float x, float y, float dt) {

		setPosition(x, y);
		
		if (CollisionManager.sharedInstance().checkCollision(collisionObj, 0, 0)) {
			
			float minStuckTime = 0.5f;
			
			stuckTime += dt;
			
			if (stuckTime > minStuckTime) {
				if (GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)System.out.println("Try unstuck for collision at :" + x + "/" + y + " stuckTime:" + stuckTime);
				boolean foundNewPosition = false;
			
				// Tries 12 directions 30 degrees apart, starting from a random angle, which covers
				// the full circle.
				int tryOutAngle = CGGeometry.rand.nextInt(360);
				int trys = 0;
				// The search radius grows with time stuck: 0.75 seconds gives 1 + 0.25 * 4 = 2
				// pixels. A failed search leaves stuckTime growing, so the next attempt reaches
				// farther.
				float modifier = 1 + (stuckTime - minStuckTime) * 4;
				float xChange = 0;
				float yChange = 0;
				while (!foundNewPosition && trys < 12) {
					xChange = (float)Math.sin(tryOutAngle * Math.PI * 2 / 360) * modifier;
					yChange = (float)Math.cos(tryOutAngle * Math.PI * 2 / 360) * modifier;
					
					if (!CollisionManager.sharedInstance().checkCollision(collisionObj, xChange, yChange)) {
						foundNewPosition = true;
						break;
					}
					trys++;
					tryOutAngle += 30;
				}
				
				if (foundNewPosition) {
					setPosition(x + xChange, y + yChange);
					
					stuckTime = 0;
				}
			}
			
		} else {
			stuckTime = 0;
		}
	}
	
	
	/**
	 * Counts collisions that keep happening near one anchor point and reports whether the count
	 * exceeds counter. The radius is frame-scaled: at dt 1/60 the squared limit is 16, about 4
	 * pixels.
	 */
	public boolean setLastCollissionLocation(float counter, float dt) {
		
		if (lastStopAfterCollissionSameLocationCounter == 0) {
			lastStopAfterCollissionX = position.x;
			lastStopAfterCollissionY = position.y;
			lastStopAfterCollissionSameLocationCounter++;
			lastStopDistance = 0;
		} else {
			float vX = lastStopAfterCollissionX - position.x;
			float vY = lastStopAfterCollissionY - position.y;
			float dist = vX * vX + vY * vY;
			
			if (dist < 16 * (60 * dt) * 1) {
				// The count only grows when the unit has drifted back closer to the anchor than
				// last time; leaving the radius moves the anchor and restarts the count at 1.
				if (dist < lastStopDistance) {
					lastStopAfterCollissionSameLocationCounter++;
				}
				
				lastStopDistance = dist;
			} else {
				lastStopAfterCollissionX = position.x;
				lastStopAfterCollissionY = position.y;
				lastStopAfterCollissionSameLocationCounter = 1;
				lastStopDistance = 0;
			}
		}
		return (lastStopAfterCollissionSameLocationCounter > counter);
	}
	
	
	/**
	 * Recovery after a blocked move. Player units retry pathfinding or pause; enemy units skip a
	 * waypoint, jump free, step back, sidestep or wait.
	 */
	public void stopAfterCollission(float dt, boolean allowPathfinding) {
		if (parentManager.owner == 0) {
				if (path != null && !pausePathfinding && !pushedFromFactory) {
				
				// The old target is captured before stop() clears the path, so a new path can aim
				// at the same point.
				float oldPathTargetX = path.getCurrentTarget().x;
				float oldPathTargetY = path.getCurrentTarget().y;
				
				float oldPathStartingX = path.coords.get(0).x;
				float oldPathStartingY = path.coords.get(0).y;
				
				float dist = (oldPathStartingX - position.x) * (oldPathStartingX - position.x)
						+ (oldPathStartingY - position.y) * (oldPathStartingY - position.y);
				
				boolean oldPathIsShortPath = path.pathIsShortPath;
				
				boolean checkForActivatePausePathfinding = false;
				// The unit has barely left its path start (frame-scaled, 4 pixels at 60 fps). On
				// the second such stall, distance is measured to the target instead, re-pathing is
				// disabled and a pause is considered.
				if (dist < 16 * (60 * dt)) {
					failsOnPathfinding++;
					if (failsOnPathfinding > 1) {
						dist = (position.x - path.getCurrentTarget().x) * (position.x - path.getCurrentTarget().x)
							 + (position.y - path.getCurrentTarget().y) * (position.y - path.getCurrentTarget().y);
						allowPathfinding = false;
						failsOnPathfinding = 0;
						checkForActivatePausePathfinding = true;
					}
				} else {
					checkForActivatePausePathfinding = true;
					failsOnPathfinding = 0;
				}
				
				
				
				
				if (checkForActivatePausePathfinding && path.pathfindingAfterCollission) {
					// Pauses for 3 seconds when the squared distance is larger than one tile width
					// squared, at most three times per unit.
					if (dist > BackgroundMap.currentMap().tileSize().width * BackgroundMap.currentMap().tileSize().width &&
							failsOnResumePath < 3) {
						failsOnResumePath++;
						pausePathfinding = true;
						resumePathfindingTimer = 3;
					}
				}
				
				// Without a pause, the unit stops, which also clears its path.
				if (!pausePathfinding) stop();
				
				if (allowPathfinding) {
					// Path width defaults to 24 unless the collision object is a circle with its
					// own radius.
					int radius = 24;
					if (collisionObj instanceof CollisionObjectCircle) {
						CollisionObjectCircle circle = (CollisionObjectCircle) collisionObj;
						radius = circle.radius();
					}
					
					path = NodeManager.sharedInstance().findPath(this,oldPathTargetX, oldPathTargetY, radius);
				
					if (path.coords.size() > 1) {
						pathIsSet = true;
						addShowTargetPosition(oldPathTargetX,oldPathTargetY);
						
						// If both the old and the new path are short, the unit stops rather than
						// walking a short detour.
						if (oldPathIsShortPath && path.pathIsShortPath) stop();
					} else {
						stop();
					}
				}
			}
		}
		
		
		if (parentManager.owner == 1) {
			
			boolean skipWaypoint = false;
			
			float dist;
			float xChange,yChange, cDist;
			if (path != null) {
				// Every enemy collision stop counts as a failed attempt at the next waypoint.
				failsOnReachingNextWaypoint++;
					// Skipping is only considered within 96 pixels of the current target and never
					// when the current waypoint is the destination base.
					float distUnitTOldX = path.getCurrentTarget().x - position.x;
					float distUnitTOldY = path.getCurrentTarget().y - position.y;
					//if next waypoint new target closer then old and no collission then skip waypoint
					if (distUnitTOldX * distUnitTOldX + distUnitTOldY * distUnitTOldY < 96 * 96) {
						GameObjectWaypoint currentWaypoint = destinationWaypoint;
						//take care not to reach base in skip
						if (currentWaypoint != destinationBase) {
							GameObjectWaypoint next = null;
							if (destinationWaypointQueue.size() > 0) 
								next = destinationWaypointQueue.get(0);
							
							if (next != null) {
								float distTOldTNextX = currentWaypoint.position.x - next.position.x;//what is the dist of old t new t
								float distTOldTNextY = currentWaypoint.position.y - next.position.y;
								float distTOldTNext = distTOldTNextX * distTOldTNextX + distTOldTNextY * distTOldTNextY;
								
								float distUnitTNextX = position.x - next.position.x;//what is the dist of unit tto next t
								float distUnitTNextY = position.y - next.position.y;
								float distUnitTNext = distUnitTNextX * distUnitTNextX + distUnitTNextY * distUnitTNextY;
								
								//check if would be better to walk new dir and also check collission on the way
								if (distUnitTNext < distTOldTNext) {
									// The unit is closer to the next waypoint than the current
									// waypoint is. The straight line to the next waypoint is then
									// walked in 1-pixel steps, and any map collision on the way
									// cancels the skip.
									dist = (float)Math.sqrt(distUnitTNext);
									
									xChange = 0;
									yChange = 0;
									cDist = 0;
									
									skipWaypoint = true;
								
									while (cDist < dist) {
										if (CollisionManager.sharedInstance().checkCollisionWithMap(collisionObj, xChange, yChange) != null) {
											skipWaypoint = false;
											break;
										}
										xChange -= distUnitTNextX / dist;
										yChange -= distUnitTNextY / dist;
										cDist++;
									}
									if (skipWaypoint) {
										// The skip retargets to the next waypoint, shifts source
										// and destination forward and pops the queue.
										setTargetPosition(next.position.x,next.position.y, false);
										setMovementVector(next.position.x,next.position.y);
										followMovementVector = true;
										
										sourceWaypoint = currentWaypoint;
										destinationWaypoint = next;
										
										destinationWaypointQueue.remove(0);
										Log.i("stuck", "==> SKIP WAYPOINT");
									} else {
										
										Log.i("stuck", " ");
									}
								}
							}
						}
					}
			}
	
			
			//CHECK
			if (!skipWaypoint) {
				//OFTEN the unit is stuck on a Corner.
				// WE check if we could jump towards our destination Target 
				// in 5 pixel Steps 
				if (failsOnReachingNextWaypoint > MAX_FAILS_ON_FINDING_NEXT_WAYPOINT) {
					
					int stepSize = 5;
					
					dist = stepSize;
					//instant try jump to destinantion x,y modifing in small steps on collision but only up to 25pixel range
					float requestedX = destinationWaypoint.position.x - position.x;
					float requestedY = destinationWaypoint.position.y - position.y;
					float distReq = (float)Math.sqrt(requestedX * requestedX + requestedY * requestedY + 1);
					requestedX = requestedX / distReq;
					requestedY = requestedY / distReq;
					
					boolean jumped = false;
					// Tries jumps of 5, 10, 15, 20 and 25 pixels.
					while (!jumped && dist <= 25) {
							if (!CollisionManager.sharedInstance().checkCollision(collisionObj, dist * requestedX, dist * requestedY)) {
							Log.w("stuck", "....   JUMP OUT: " + (dist * requestedX) + "/" + (dist * requestedY) + " dist:" + dist);
							// prevPosX and prevPosY move with the jump, so a later rewind this
							// frame keeps the new spot.
							prevPosX = position.x + dist * requestedX;
							prevPosY = position.y + dist * requestedY;
							//try jumping out
							setPosition(prevPosX, prevPosY);
							failsOnReachingNextWaypoint = 0;
							jumped = true;
							break;
						}
						dist += stepSize;
					}
					
					//if still not jumped then go step back by step if possible (only allow step back only when all positions not colliding with units)
					if (!jumped) {
						// If no jump worked, the unit may walk back to the source waypoint, but
						// only when no unit blocks the tested positions along that line; map hits
						// are ignored here.
						float distLastX = position.x - sourceWaypoint.position.x;//what is the dist of unit tto old
						float distLastY = position.y - sourceWaypoint.position.y;
						float distLast = distLastX * distLastX + distLastY * distLastY;
						
						dist = (float)Math.sqrt(distLast);
						
						xChange = 0;
						yChange = 0;
						cDist = 0;
						
						boolean allowReturn = true;
						GameObject col;
						
						int stepSize1 = 3;
						while (cDist < dist) {
							xChange = xChange - distLastX / dist;
							yChange = yChange - distLastY / dist;
							col = CollisionManager.sharedInstance().checkCollissionForObject(collisionObj, xChange, yChange);
							if (col != null && col instanceof GameObjectUnit) {
								allowReturn = false;
								break;
							}
							cDist += stepSize1;
						}
						
						if (allowReturn) {
							// Swaps direction: the old destination goes back to the queue front
							// and becomes the new source, and the source becomes the destination.
							destinationWaypointQueue.add(0, destinationWaypoint);
							setTargetPosition(sourceWaypoint.position.x,sourceWaypoint.position.y, false);
							setMovementVector(sourceWaypoint.position.x,sourceWaypoint.position.y);
							followMovementVector = true;
							
							//changeWaypoints
							destinationWaypoint = sourceWaypoint;
							sourceWaypoint = destinationWaypointQueue.get(0);
							
							failsOnReachingNextWaypoint = 0;
							Log.w("stuck", " ");
						} else {
							// Halves the fail count so the escalation repeats sooner: 7 becomes 3.
							failsOnReachingNextWaypoint /= 2;
							Log.w("stuck", " ");
						}
						
					}
					
				} else {
					boolean stopRequested = false;
					
					// At or below the fail limit, a coin flip either waits or tries a wider
					// sidestep.
					int r = rnd.nextInt(2);
					if (r == 0) {
						stopRequested = true;
					}
					
					if (stopRequested) {
						Log.i("stuck", " ");
					}
					
					if (!stopRequested) {
						
						lastStopAfterCollissionSameLocationCounter = 0;
						// The wide sidestep tries both sides in 10-degree steps up to 180 degrees
						// with a 32-pixel look-ahead, which inserts a path point.
						if (!collissionAvoid(10, dt, true, 180, 32)) {
							stopRequested = true;
							
							Log.i("stuck", " ");
						} else {
							Log.i("stuck", " ");
						}
					}
					
					
					if (stopRequested) {
						currentSpeed = 0;
						stopAfterCollission = true;
						// Waits (2 + random) * max / 3 seconds; with the default max of 2, that is
						// 1.33 to 2 seconds.
						stopAfterCollissionCounter = (2 + rnd.nextFloat()) * (stopAfterCollissionCounterMax / 3);
					}
					
				}
			}
					
		}
	}
	
	/**
	 * Drops the path and the factory push state together.
	 */
	public void removePath() {
		path = null;
		pathIsSet = false;
		pathIsInterrupted = false;
		pushedFromFactory = false;
		pushedFactory = null;
	}
	
	/**
	 * Halts immediately and clears the path, the pause and the target marker.
	 */
	public void stop() {
		currentSpeed = 0;
		
		pausePathfinding = false;
		removePath();
		
		if (targetPositionSprite != null) {
			targetPositionSprite.removeFromParentAndCleanup(true);
			targetPositionSprite = null;
		}
	}
	
	/**
	 * Switches to the shooting animation; the sound plays only on screen and not within 0.2
	 * seconds of the previous shot.
	 */
	public void shoot(float dt) {
		setAnimation(ANIMATION_MODE_SHOOT, dt);
		if (screenPresence > 0 && timeSinceLastShot > 0.2f) {
			
			shootingSound.setVolume(screenPresence, screenPresence);
			Sound.startSound(shootingSound);
		}
	}
	
	/**
	 * Accelerates and advances along the movement vector, counting the call for turning-noise
	 * reduction.
	 */
	public void move(float dt) {
		movesOnFrame++;
		if (currentSpeed > 0) {
			setAnimation(ANIMATION_MODE_MOVE, dt);
		} else {
			setAnimation(ANIMATION_MODE_STOP, dt);
		}
	
		float oldSpeed = currentSpeed;
		currentSpeed = updateMoveSpeed(currentSpeed, dt);
		
		if (hasSmokeEffects) {
			// A speed change drains extra smoke time, so accelerating units smoke more.
			if (currentSpeed != oldSpeed) {
				smokeTimer -= smokeFrequencyMultiplier * dt * SMOKE_CREATION_ON_ACCELARATE_FACTOR;
			}
			smokeTimer -= smokeFrequencyMultiplier * dt * SMOKE_CREATION_ON_MOVE_FACTOR;
		
		}
		
		
		float x = position.x + movementVectorX * currentSpeed * dt;
		float y = position.y + movementVectorY * currentSpeed * dt; 
		
		distanceRun += Math.abs(movementVectorX * currentSpeed * dt) + Math.abs(movementVectorY * currentSpeed * dt);
		
		if (currentSpeed != 0) {
			forceReorder = true;
		}
		setPosition(x, y);
		
		parentManager.playfieldCorrection(this);
		
		
		// Dragged units move the map view after each move.
		if (isInDragMode){
			BackgroundMap.currentMap().updateMapScroll(this);
		}
	}
	
	/**
	 * Searches for a free heading near the current angle, tries it at the next frame's speed and,
	 * if one is found, moves right away. Returns false at once for direction 0 or a zero vector.
	 */
	public boolean collissionAvoid(float direction, float dt, boolean tryInvertedDirection, int maxTries, int maxStepForward) {
		boolean foundNewDirection = false;
		
		if (movementVectorX == 0 && movementVectorY == 0) {
			return foundNewDirection;
		}
		
		//find a free direction by turning step by step away from the obstacle
		float xChange, yChange;
		
		float newMovementVectorX = 0, newMovementVectorY = 0;
		
		if (direction != 0) {
			int tryOutMultiplier = 0;
			float tryOutAngle = 0;
			
			int setsOfProof = 1;//if direction Up is to small - try direciton down
			if (tryInvertedDirection) setsOfProof = 2;
			
			
			// Multipliers start at 0, so the current heading is tested first. With direction 10
			// and maxTries 120, multipliers 0 to 12 give 13 angles per side; the second side is
			// tried only when tryInvertedDirection is set.
			while (Math.abs(tryOutMultiplier * direction) <= maxTries && !foundNewDirection) {
				for (int setCounter = 0; setCounter < setsOfProof && !foundNewDirection; setCounter++) {
					switch (setCounter) {
						case 0:
							tryOutAngle = (currentMovementAngle + tryOutMultiplier * direction + 360.0f) % 360.0f;
							break;
						case 1:
							tryOutAngle = (currentMovementAngle - tryOutMultiplier * direction + 360.0f) % 360.0f;
							break;
						default:
					}
					
					// Vectors use (sin, cos) of the angle in degrees, so 0 degrees points toward
					// +y.
					newMovementVectorX = (float)Math.sin(tryOutAngle * Math.PI * 2 / 360);
					newMovementVectorY = (float)Math.cos(tryOutAngle * Math.PI * 2 / 360);
					
					float nextSpeed = updateMoveSpeed(currentSpeed, dt);
					
					xChange = newMovementVectorX * nextSpeed * dt;
					yChange = newMovementVectorY * nextSpeed * dt;
					
					foundNewDirection = true;
					// Look-ahead checks after one frame's travel: a maxStepForward of 1 tests
					// offsets 0 and 1. For 32 the stride is 6, so six checks reach 30 extra
					// pixels.
					int i = 1;
					if (maxStepForward > 1) {
						i = maxStepForward / 5;
					}
					for (int j = 0; j <= maxStepForward; j += i) {
						if (CollisionManager.sharedInstance().checkCollision(collisionObj, xChange, yChange)) {
							foundNewDirection = false;
							break;
						}
						xChange += i * newMovementVectorX;
						yChange += i * newMovementVectorY;
					}
					
					if (!foundNewDirection) {
						tryOutMultiplier++;
					}
				}
			}
			
			if (foundNewDirection) {
				movementVectorX = newMovementVectorX;
				movementVectorY = newMovementVectorY;
				
				//instant angle move
				alignedToTarget = true;
			
				// A short avoidance only marks the avoid state for a few frames; a longer
				// look-ahead inserts a point into path, so path must be non-null in that case.
				if (maxStepForward == 1) {
					isOnCollissionAvoid = true;
					collissionAvoidCounter = MAX_COLLISSION_AVOID_COUNTER;
				} else {
					path.insertCoord(position.x + movementVectorX * maxStepForward, position.y + movementVectorY * maxStepForward);
					path.setOnCollisionAvoid();
				}
				// Moves at once, inside the collision callback.
				move(dt);
			} else if (maxStepForward == 1) {
				stopAfterCollission(dt, true);
			}
		}
		
		
		return foundNewDirection;
	}
	
	/**
	 * When a factory-pushed player unit bumps an idle player unit, that unit is sent 20 pixels
	 * further from the factory's create point and inherits the push, so pushes chain. Returns
	 * whether a push happened.
	 */
	public boolean factoryPushCheck(GameObject other) {
		boolean pushed = false;
		
		if (parentManager.owner == 0 && pushedFromFactory && other instanceof GameObjectUnit) {
			GameObjectUnit uc = (GameObjectUnit)other;
			
			if (uc.parentManager.owner == 0 && !uc.pathIsSet) {
				float distance = (pushedFactory.createX - uc.position.x) * (pushedFactory.createX - uc.position.x)
							   + (pushedFactory.createY - uc.position.y) * (pushedFactory.createY - uc.position.y);
				float sqrDistance = (float)Math.sqrt(distance);
				float bestVX = (uc.position.x - pushedFactory.createX) / sqrDistance;
				float bestVY = (uc.position.y - pushedFactory.createY) / sqrDistance;
				uc.setTargetPosition(uc.position.x + bestVX * 20, uc.position.y + bestVY * 20, false);
				uc.setPushedFromFactory(pushedFactory);
				pushed = true;
			}
		}
		return pushed;
	}
	
	/**
	 * Picks a base by weighted roll among alive bases reachable forward from waypoint. Chances
	 * [30, 70] give a total of 100; a roll of 45 skips the first base (45 is not below 30), drops
	 * to 15 and picks the second.
	 */
	public boolean setDestinationBase(GameObjectWaypoint waypoint) {
		destinationBase = null;
		
		int totalRoll = 0;
		for (int i = 0; i < Level.sharedInstance().bases.length; i++) {
			GameObjectBase base = Level.sharedInstance().bases[i];
			if (base.alive) {
				if (waypoint.leadsToBaseForward.get(base) != null) {
					// The compound addition to an int truncates each chance to a whole number.
					totalRoll += baseChances[i];
				}
			}
		}
		
		if (totalRoll > 0) {
			int currentRoll = rnd.nextInt(totalRoll);
			
			for (int i = 0; i < Level.sharedInstance().bases.length; i++) {
				GameObjectBase base = Level.sharedInstance().bases[i];
				if (base.alive) {
					if (waypoint.leadsToBaseForward.get(base) != null) {
						if (currentRoll < baseChances[i]) {
							destinationBase = base;
							break;
						} else {
							currentRoll -= baseChances[i];
						}
					}
				}
			}
		}
		
		if (destinationBase == null) {
			//walk the waypoints backwards to find a reachable base
			if (waypoint.previousWaypoint.size() > 0){
				// Falls back to walking first-previous links backwards, at most 100 steps. A
				// matching alive base found at a step is taken, with the last match in array order
				// winning; failing that, bases[0] is used.
				GameObjectWaypoint prev = waypoint.previousWaypoint.get(0);
				int tries = 0;
				while (prev != null && tries < 100) {
					
					for (int i = 0; i < Level.sharedInstance().bases.length; i++) {
						GameObjectBase base = Level.sharedInstance().bases[i];
						if (base.alive) {
							if (prev.leadsToBaseForward.get(base) != null) {
								destinationBase = base;
							}
						}
					}
					if (destinationBase != null)break;
					
					tries++;
					
					if (prev.previousWaypoint.size() == 0) {
						break;
					}
					prev = prev.previousWaypoint.get(0);
				}
			}
			if (destinationBase == null) 
				destinationBase = Level.sharedInstance().bases[0];
		}
		return (destinationBase != null);
	}
	
	
	/**
	 * Keeps the caller's array itself, not a copy.
	 */
	public void setBaseChanceValues(float[] propertyValues) {
		this.baseChances = propertyValues;
	}
	

	/**
	 * Overwrites the buff value and duration, whatever was there, and shows the pulsing marker if
	 * none exists.
	 */
	public void setMoralBuff(float value, float duration) {
		moralBuffValue = value;
		moralBuffCounter = duration;
		
		if (specialMarkerSprite == null) {
			
			specialMarkerSprite = CCSprite.spriteWithSpriteFrameName("crate_fx_moral.png");
			
			specialMarkerSprite.setColor(255, 255, 0);  
			
			specialMarkerSprite.setPosition(contentSize().width / 2, contentSize().height/2);
			specialMarkerSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class,0.3f, 1.75f),CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.5f), null)));
			specialMarkerSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(CCFadeTo.actionWithDuration(CCFadeTo.class,0.5f, 127),CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 255), null)));
			
			addChild(specialMarkerSprite,-1);
		}
	}
	
	/**
	 * Armor reduces each hit: armor 25 and percentDamage 40 give 30. With percent 0.5 over 4
	 * seconds the total is 60, at 15 per second. damageType must be 0 to 3.
	 */
	public void setDot(float percent,float percentDamage, float duration,int damageType) {
		float singleHitDmg = ((100 - specificArmor[damageType]) * (percentDamage)) / 100;
		float totalDmg = singleHitDmg * percent * duration;
		
		// A new effect replaces the running one only if its total beats what is left (counter
		// times value).
		if (totalDmg > dotCounter * dotValue) {
			dotCounter = duration;
			dotValue = (singleHitDmg) * percent;
		}
		
		// The burning sprite is created once, loops 4 frames and grows from 0.1 to full scale over
		// 0.5 seconds.
		if (dotSprite == null) {
			
			ArrayList<CCSpriteFrame> burnAnimationFrames = new ArrayList<CCSpriteFrame>();
			for (int i = 0; i < 4; i++) {
				CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_impact_fire_" + (i+1) + ".png");
				burnAnimationFrames.add(frm);
			}
			
			CCAnimation burnAnim = CCAnimation.animationWithFrames(CCAnimation.class, burnAnimationFrames);
			burnAnim.setDelay(0.1f);
			
			dotSprite = CCSprite.spriteWithSpriteFrameName("sfx_impact_fire_1.png");
			dotSprite.setScale(0.1f);
			dotSprite.setPosition(contentSize().width / 2, contentSize().height/2 + dotOffsetY);
			dotSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, burnAnim)));
			dotSprite.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class,0.5f, 1));
			addChild(dotSprite,100);
		}
	}
	
	/**
	 * Ends the effect and removes its sprite.
	 */
	public void removeDot() {
		dotCounter = 0;
		if (dotSprite != null) {
			dotSprite.removeFromParentAndCleanup(true);
			dotSprite = null;
		}
	}
	
	/**
	 * Briefly shows the middle heal frame, fading in and out, then calls removeHot by name. It
	 * shares hotSprite with setHot, so it only runs when no heal sprite exists.
	 */
	public void previewHot() {
		if (!isDying && !isDead) {
			if (hotSprite == null) {
				hotSprite = CCSprite.spriteWithSpriteFrame(unitHealFrames.get(unitHealFrames.size() / 2));
				hotSprite.setPosition(contentSize().width / 2, contentSize().height/2 + HOT_SPRITE_HEIGHT);
				
				hotSprite.setOpacity(0);
				
				CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, unitHealFrames, 0.1f);
				
				hotSprite.runAction(CCSequence.actions(
						CCFadeIn.actionWithDuration(CCFadeIn.class,0.5f),
						CCFadeIn.actionWithDuration(CCFadeOut.class, 0.5f),
						CCDelayTime.actionWithDuration(CCDelayTime.class, 0.2f),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeHot"),
						null));
				
				
				if (turret != null) {
					hotSprite.runAction(CCSequence.actions(CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, 360), null));
				}
				
				addChild(hotSprite, 100);
			}
		}
	}
	
	/**
	 * Starts healing only for damaged units or with overheal, and never while dying. The stronger
	 * total wins, as in setDot, and the sprite is always rebuilt.
	 */
	public void setHot(float percent, float percentDamage, float duration, boolean setoverheal) {
		if ((hitPoints < maxHitPoints || setoverheal) && !isDying && !isDead) {
			float totalDmg = percentDamage * percent * duration;
			
			if (totalDmg > hotCounter * hotValue) {
				hotCounter = duration;
				hotValue = (percentDamage) * percent;
			}
			if (hotSprite != null) {
				hotSprite.removeFromParentAndCleanup(true);
				hotSprite = null;
			}
				hotSprite = CCSprite.spriteWithSpriteFrame(unitHealFrames.get(0));
				hotSprite.setPosition(contentSize().width / 2, contentSize().height/2 + HOT_SPRITE_HEIGHT);
				
				CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, unitHealFrames, 0.1f);
				
				// Turret units get a spinning sprite; others loop the frames with a fade and a 0.3
				// second gap. Each cycle calls resetHotFrameAnimation by name.
				if (turret != null) {
					hotSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
							CCCallFunc.actionWithTarget(CCCallFunc.class, this, "resetHotFrameAnimation"),
							CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, 360),
							null)));
					hotSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
							CCAnimate.actionWithAnimation(CCAnimate.class, anim, false),
							null)));
				} else {
					hotSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
							CCCallFunc.actionWithTarget(CCCallFunc.class, this, "resetHotFrameAnimation"),
							CCAnimate.actionWithAnimation(CCAnimate.class, anim, false),
							CCFadeOut.actionWithDuration(CCFadeOut.class, 0.1f),
							CCDelayTime.actionWithDuration(CCDelayTime.class, 0.3f),
							null)));
				}
				
				addChild(hotSprite, 100);
			
			// Overheal is sticky until update clears it when the counter ends.
			overHeal |= setoverheal;
		}
	}
	
	/**
	 * Called every cycle: restarts the frames while healing continues, and removes the sprite once
	 * hotCounter has run out.
	 */
	public void resetHotFrameAnimation() {
		if (hotCounter > 0) {
			hotSprite.setDisplayFrame(unitHealFrames.get(0));
			hotSprite.setOpacity(255);
		} else {
			removeHot();
		}
	}
	
	public void removeHot() {
		if (hotSprite != null) {
			hotSprite.removeFromParentAndCleanup(true);
			hotSprite = null;
		}
	}
	
	/**
	 * Shows the in-use crate's sprite frame briefly above the unit; needs crateAreaInUse to be
	 * set.
	 */
	public void previewMoraleBoost() {
		if (!isDying && !isDead) {
			if (previewMoraleBoostSprite == null) {
				
				 previewMoraleBoostSprite = CCSprite.spriteWithSpriteFrameName(UnitManagerCollection.sharedInstance().crateAreaInUse.crate.getSpriteFrameName());
				 previewMoraleBoostSprite.setPosition(contentSize().width / 2, contentSize().height/2 + HOT_SPRITE_HEIGHT);
				 previewMoraleBoostSprite.setOpacity(0);
				 
				 previewMoraleBoostSprite.runAction(
						CCSequence.actions(
								CCFadeIn.actionWithDuration(CCFadeIn.class,0.5f),
								CCFadeIn.actionWithDuration(CCFadeOut.class, 0.5f),
								CCDelayTime.actionWithDuration(CCDelayTime.class, 0.2f),
								CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removePreviewMoralBoost"),
								null));
				 
				 addChild(previewMoraleBoostSprite,100);
			}
		}
	}
	
	public void removePreviewMoralBoost() {
		if (previewMoraleBoostSprite != null){
			previewMoraleBoostSprite.removeFromParentAndCleanup(true);
			previewMoraleBoostSprite = null;
		}
	}
	
	/**
	 * Picks a random selection sound at the current presence volume, whether or not the unit is on
	 * screen.
	 */
	public void playSelectionSound() {
		int soundNr = CGGeometry.rand.nextInt(selectionSound.length);
		selectionSound[soundNr].setVolume(screenPresence, screenPresence);
		Sound.startSound(selectionSound[soundNr]);
	}
	
	/**
	 * Defeat and victory sounds play only when the unit is on screen.
	 */
	public void playDefeatSound() {
		if (screenPresence > 0){
			int soundNr = CGGeometry.rand.nextInt(deathSound.length);
			deathSound[soundNr].setVolume(screenPresence, screenPresence);
			Sound.startSound(deathSound[soundNr]);
		}
	}
	
	public void playSuccessSound() {
		if (screenPresence > 0){
			int soundNr = CGGeometry.rand.nextInt(victorySound.length);
			victorySound[soundNr].setVolume(screenPresence, screenPresence);
			Sound.startSound(victorySound[soundNr]);
		}
	}
	
	
	/**
	 * Applies the volumes that units requested on their shared movement sound players.
	 */
	public static void updateMovementSounds() {
		
		Set<Integer> keys = movementSounds.keySet();
		
		for (Integer key : keys) {
			movementSounds.get(key).updateRequestedVolume();
		}
	}
	
	
	/**
	 * Counts one shot and fires at target if it is non-null. After a full volley it waits
	 * reloadTime plus up to 0.1, divided by the reload factor; otherwise it waits volleyrate. With
	 * size 3, rate 0.1, reload 2 and factor 1.2, shots 1 and 2 wait 0.1 and shot 3 waits about
	 * 1.67 to 1.75.
	 */
	public void triggerShot(Object target) {
		readyToFire = false;
		currentVolleyBullet++;
		
		if (target != null) {
			weapon.fireAtUnitTarget(target);
		}
		
		if (currentVolleyBullet >= volleysize) {
			currentVolleyBullet = 0;
			nextShotCooldown = reloadTime + CGGeometry.rand.nextFloat() / 10;
			nextShotCooldown /= temporaryReloadTimeModifier;
			
			triggerShootingOnDemand = false;
		} else {
			nextShotCooldown = volleyrate;
			if (!weapon.enemyFiresVolleyAsShot || parentManager.owner == 0) {
				triggerShootingOnDemand = false;
			}
		}
		
		// Every shot restarts the shooting pause and ends protection.
		stopForShootingCounter = stopForShootingCounterMax;
		isProtected = false;
	}
	
	/**
	 * Shifts by half a sector so buckets are centred on their directions. With 8 directions, 350
	 * becomes 372.5 % 360 = 12.5, which is bucket 0; 100 becomes 122.5, which is bucket 2.
	 */
	public int getAnimationDirectionByAngle(float angle, int directions) {
		float newAngle = angle + 360.0f / directions / 2.0f;
		return (int)((newAngle % 360) * directions / 360);
	}
	
	/**
	 * Returns degrees in [0, 360): (0, -1) gives 0 and (1, 0) gives 90. Callers pass
	 * -movementVectorY, so the result matches the (sin, cos) vector convention.
	 */
	public float getAnimationAngle(float xDir, float yDir) {
		float angleOffset = 90 * (float)Math.PI / 180F;
		float angle = (float)Math.atan2(yDir, xDir) + angleOffset;
		return (float)((angle + Math.PI * 2) % (Math.PI * 2) * 360 / (Math.PI * 2));
	}
	
	
	/**
	 * Turns the current angle toward the requested one, then maps it to a frame row and flip. Zero
	 * input leaves everything unchanged.
	 */
	public void updateAnimationForDirection(float locationX, float locationY, int directions, float dt, boolean alwaysShowNewDirection) {
		if (locationX != 0 || locationY != 0) {
			requestedMovementAngle = getAnimationAngle(locationX,locationY);
			
			if (inertia == 0 || isOnCollissionAvoid) {
				currentMovementAngle = requestedMovementAngle;
			}
			else{
				currentMovementAngle = getNewDirectionForTurning(currentMovementAngle, requestedMovementAngle, inertia, dt);
			}
			
			// Only turret units track body alignment here, and only an exact match counts as
			// aligned.
			if (turret != null)
			alignedToTarget = (currentMovementAngle == requestedMovementAngle);
			
			//turning noise reduction: only change the direction when the move count is stable or a new direction is forced
			if (movesOnFrame == previousMovesOnFrame || previousMovesOnFrame == 0 || !turningNoiseReduction || alwaysShowNewDirection) {
				int lastA = animDirection;
				animDirection = getAnimationDirectionByAngle(currentMovementAngle, directions);
				if (turningNoiseReduction && !alwaysShowNewDirection && lastA != animDirection && timeSinceLastShot >= shootAnimationTime) {
				}
			}
			
			if (requestedUnitAnimationMode != currentUnitAnimationMode && parentManager.owner == 0) {
				animDirection = getAnimationDirectionByAngle(currentMovementAngle, directions);
			}
			
			boolean allowShowingNewDirection = true;
			if (allowShowingNewDirection || alwaysShowNewDirection) {
				int mInt;
				boolean mBool;
				// Mirrors the upper half: with 8 directions, bucket 2 becomes row 2 unflipped and
				// bucket 6 becomes row 2 flipped, so rows 0 to 4 are needed.
				if (animDirection <= directions / 2) {
					int dir = directions / 2 - animDirection;
					mInt = dir;
					mBool = false;
				} else {
					mInt = animDirection - directions / 2;
					mBool = true;
				}
				
				requestedUnitAnimation = mInt;
				requestedFlipX = mBool;
			}
		}
	}
	
	/**
	 * Picks the frame set for mode, keeps the FxAnimation in sync without restarting it
	 * needlessly, and records the mode.
	 */
	public void setAnimation(int mode, float dt) {
		
		requestedUnitAnimationMode = mode;
		if (mode == ANIMATION_MODE_MOVE) {
			updateAnimationForDirection(movementVectorX, -movementVectorY, movingDirections, dt, false);
			
			// The animation is created once with the first frames; moving mode resets an
			// out-of-range row to 0 first.
			if (animation == null) {
				if (requestedUnitAnimation >= unitMovingFrames.length) {
					requestedUnitAnimation = 0;
				}
				animation = new FxAnimation(this, unitMovingFrames[requestedUnitAnimation], 0.2f);
			}
			
			
			if (requestedUnitAnimation != currentUnitAnimation || requestedFlipX != currentFlipX || requestedUnitAnimationMode != currentUnitAnimationMode) {
				currentUnitAnimation = requestedUnitAnimation;
				currentFlipX = requestedFlipX;
				setFlipX(currentFlipX);
				try {
					animation.setFrames(unitMovingFrames[currentUnitAnimation]);
				} catch (Exception ex) {}
			}
			// Faster units animate faster: animationSpeed 0.05 at speed 300 gives 0.05 / 0.5 =
			// 0.1. At speed 0 the tiny epsilon makes the value huge, so the 0.2 cap applies.
			animation.setDelay(Math.min(0.20F, animationSpeed / (Math.abs(currentSpeed / 600) + 0.00001f)));
			
			animation.start();

		}
		if (mode == ANIMATION_MODE_STOP) {
			// A turret-less unit with a target turns back to face it once its shoot animation has
			// finished.
			if (primaryAttackTarget != null && turret == null) {
				//face the target once the shoot animation is over
				if (timeSinceLastShot >= shootAnimationTime * 1.f) {
					setMovementVector(primaryAttackTarget.position.x, primaryAttackTarget.position.y);
				} 
				
				updateAnimationForDirection(movementVectorX, -movementVectorY, shootingDirections, dt, false);
			} else {
				updateAnimationForDirection(movementVectorX, -movementVectorY, standingDirections, dt, false);
			}
		
			if (animation == null) {
				animation = new FxAnimation(this,unitStandingFrames[requestedUnitAnimation], 0.2f);
			}
			
			if (requestedUnitAnimation != currentUnitAnimation || requestedFlipX != currentFlipX || requestedUnitAnimationMode != currentUnitAnimationMode) {
				currentUnitAnimation = requestedUnitAnimation;
				currentFlipX = requestedFlipX;
				setFlipX(currentFlipX);
				animation.setFrames(unitStandingFrames[currentUnitAnimation]);
			}
			animation.setDelay(0.2f);
			
			animation.start();
			
		}
		if (mode == ANIMATION_MODE_SHOOT) {
			
			if (primaryAttackTarget != null) {
				if (turret == null) {
					updateAnimationForDirection(movementVectorX, -movementVectorY, shootingDirections,  dt, false);
				} else {
					updateAnimationForDirection(primaryAttackTarget.position.x - position.x, -(primaryAttackTarget.position.y - position.y), shootingDirections,  dt, false);
				}	
				
			} else {
				updateAnimationForDirection(movementVectorX, -movementVectorY, standingDirections,  dt, false);
			}
		
			
			if (animation == null) {
				animation = new FxAnimation(this,unitShootingFrames[requestedUnitAnimation], 0.2f);
			}
			
			if (requestedUnitAnimation != currentUnitAnimation || requestedFlipX != currentFlipX || requestedUnitAnimationMode != currentUnitAnimationMode) {
				currentUnitAnimation = requestedUnitAnimation;
				currentFlipX = requestedFlipX;
				setFlipX(currentFlipX);
				animation.setFrames(unitShootingFrames[currentUnitAnimation]);
			}
			animation.setDelay(shootAnimationTime);
			
			animation.start();
		}
		
		currentUnitAnimationMode = requestedUnitAnimationMode;
	}
	
	/**
	 * Returns a new angle one step toward the requested angle, the short way round, and stores the
	 * remaining distance in currentTurningDistance. From 350 toward 10, the distance is 20 going
	 * up; with inertia 60 and dt 0.02 the step is 1 degree, giving 351.
	 */
	public float getNewDirectionForTurning(float normalizedDirection, float normalizedParentDirection, float inertiaTurning, float dt) {
		float turningDirection = 0;
		float turnSpeed = inertiaTurning / 30;
		
		//defines what turning angle is needed
		if (normalizedDirection < normalizedParentDirection) {
			float distanceOption1 = Math.abs((normalizedDirection + 360) - normalizedParentDirection);
			float distanceOption2 = Math.abs(normalizedDirection - normalizedParentDirection);
			
			if (distanceOption1 < distanceOption2) {
				turningDirection = -1;
				currentTurningDistance = distanceOption1;
			} else {
				turningDirection = 1;
				currentTurningDistance = distanceOption2;
			}
		}
		if (normalizedDirection > normalizedParentDirection) {
			float distanceOption1 = Math.abs((normalizedParentDirection + 360) - normalizedDirection);
			float distanceOption2 = Math.abs(normalizedDirection - normalizedParentDirection);
			
			if (distanceOption1 < distanceOption2) {
				turningDirection = 1;
				currentTurningDistance = distanceOption1;
			} else {
				turningDirection = -1;
				currentTurningDistance = distanceOption2;
			}
		}
		if (turningDirection != 0) {
			float conditionRange = 16;
			// Within 16 degrees the angle snaps; the margin drops to 1 when parentUnit itself is
			// not aligned.
			if (parentUnit instanceof GameObjectUnit) {
				if (!(((GameObjectUnit)parentUnit).alignedToTarget)) conditionRange = 1;
			}

			if (currentTurningDistance >= conditionRange) {
				float estTurningDistance = (turningDirection * dt * 100) / turnSpeed;
				// The step is clamped so it never overshoots the remaining distance.
				if (estTurningDistance > currentTurningDistance && turningDirection == 1) estTurningDistance = currentTurningDistance;
				if (-estTurningDistance > currentTurningDistance && turningDirection == -1) estTurningDistance = -currentTurningDistance;
				return (normalizedDirection + 360 + estTurningDistance) % 360;
			} else {
				return normalizedParentDirection;
			}
		}
		return normalizedDirection;
	}
	
	/**
	 * Pause and resume also reach sprite children's schedules and actions, so effects freeze with
	 * the unit.
	 */
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
			case GameEvent.EVENT_PAUSE_GAME:
				//pause the sprite children
				for (CCNode c : children()) {
					if (c != null && c instanceof CCSprite) {
						CCScheduler.sharedScheduler().pauseTarget(c);
						CCActionManager.sharedManager().pauseTarget(c);
					}
				}
				super.handleEvent(event);
				break;
			case GameEvent.EVENT_RESUME_GAME:
				//resume the sprite children
				for (CCNode c : children()) {
					if (c != null && c instanceof CCSprite) {
						CCScheduler.sharedScheduler().resumeTarget(c);
						CCActionManager.sharedManager().resumeTarget(c);
					}
				}
				super.handleEvent(event);
				break;
			case GameEvent.EVENT_SAVE_GAME:
				//collect the save data of living units
				if (hitPoints > 0 && parent() != null && parent().getClass() == CCNode.class) {
					@SuppressWarnings("unchecked")
					ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) event.obj;
					objects.add(save());
				}
				break;
			default:
				super.handleEvent(event);
				break;
		}
	}
	
	/**
	 * Chooses the manager from the saved owner, then inits and creates the unit at the saved
	 * position, the same order createFromDictionary uses.
	 */
	@Override
	protected void loadObject(NSDictionary objectData) {
		int owner = objectData.getIntValue("owner");
		UnitManager manager;
		if (owner == 0) {
			manager = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		} else {
			manager = UnitManagerCollection.sharedInstance().getEnemyManager();
		}
		
		this.initWithUnitManager(manager);
		manager.createUnit(this, objectData.getFloatValue("x"), objectData.getFloatValue("y"));
	}

	/**
	 * Saves the position so loadObject can place the unit.
	 */
	@Override
	protected void saveCocosData(NSDictionary dict) {
		super.saveCocosData(dict);
		
		dict.setObject("x", position.x);
		dict.setObject("y", position.y);
	}
	
	/**
	 * References to other objects are saved as ids, written as 0 when absent, and waypoints as
	 * names; syncStatus resolves them after every object is loaded.
	 */
	@Override
	protected void saveCustomData(NSDictionary dict) {
		super.saveCustomData(dict);

		dict.setObject("owner", parentManager.owner);
		
		
		if (targetPositionSprite != null) {
			dict.setObject("targetPositionSpriteX", targetPositionSprite.position.x);
			dict.setObject("targetPositionSpriteY", targetPositionSprite.position.y);
		}
		
		if (primaryAttackTarget != null) 
			dict.setObject("primaryAttackTarget", primaryAttackTarget.id);
		else 
			dict.setObject("primaryAttackTarget", 0);
		
		if (pushedFactory != null) 
			dict.setObject("pushedFactory", pushedFactory.id);
		else 
			dict.setObject("pushedFactory", 0);
		
		if (destinationBase != null) 
			dict.setObject("destinationBase", destinationBase.id);
		else 
			dict.setObject("destinationBase", 0);
		
		if (destinationWaypoint != null) 
			dict.setObject("destinationWaypoint", destinationWaypoint.name);
		
		if (sourceWaypoint != null) 
			dict.setObject("sourceWaypoint", sourceWaypoint.name);
		
		if (path != null) {
			NSDictionary pathDict = new NSDictionary();
			path.save(pathDict);
			dict.setObject("path", pathDict);
		}
		
		if (destinationWaypointQueue != null) {
			dict.addKey("destinationWaypointQueue");
			dict.addArray();
			for (int i = 0; i < destinationWaypointQueue.size(); i++) {
				dict.addData(destinationWaypointQueue.get(i).name);
			}
			dict.closeArray();
		}
		
		if (baseChances != null) {
			dict.addKey("baseChances");
			dict.addArray();
			for (int i = 0; i < baseChances.length; i++) {
				dict.addData(baseChances[i]);
			}
			dict.closeArray();
		}
	}
	
	/**
	 * Restores the target marker only when both saved coordinates are non-zero, so a marker on
	 * either axis line is not restored.
	 */
	@Override
	protected void loadCustomData(NSDictionary dict) {
		super.loadCustomData(dict);
		
		float targetX = dict.getFloatValue("targetPositionSpriteX");
		float targetY = dict.getFloatValue("targetPositionSpriteY");
		if (targetX != 0 && targetY != 0) {
			addShowTargetPosition(targetX, targetY);
		}
		
		NSDictionary pathDict = (NSDictionary)dict.objectForKey("path");
		if (pathDict != null) {
			path = new Path();
			path.load(pathDict, this);
		}

		// baseChances comes back as a list of Float and is copied into a new array.
		@SuppressWarnings("unchecked")
		ArrayList<Float> baseChance = (ArrayList<Float>)dict.objectForKey("baseChances");
		if (baseChance != null) {
			baseChances = new float[baseChance.size()];
			for (int i = 0; i < baseChance.size(); i++) {
				baseChances[i] = baseChance.get(i);
			}
		}
	}
	
	/**
	 * Runs once all objects exist: it rebuilds the bar width, resolves ids and waypoint names, and
	 * re-adds markers.
	 */
	@Override
	protected void syncStatus(HashMap<Integer, GameObject> objects, NSDictionary objectData) {
		float size = HEALTH_BAR_BORDER + (healthBarEmpty.contentSize().width - HEALTH_BAR_BORDER * 2) * (visualHitPoints / maxHitPoints);
		healthBarFull.setTextureRect(CGGeometry.CGRectMake(CGGeometry.CGPointMake(0, 0), CGGeometry.CGSizeMake(size, healthBarEmpty.contentSize().height)));
		
		primaryAttackTarget = (GameObjectUnit)objects.get( objectData.getIntValue("primaryAttackTarget"));
		pushedFactory = (GameObjectFactory)objects.get( objectData.getIntValue("pushedFactory"));
		destinationBase = (GameObjectBase)objects.get( objectData.getIntValue("destinationBase"));
		
		sourceWaypoint = BackgroundMap.currentMap().getWayPoint( objectData.getStringValue("sourceWaypoint") );
		destinationWaypoint = BackgroundMap.currentMap().getWayPoint( objectData.getStringValue("destinationWaypoint") );
		destinationWaypointQueue = new ArrayList<GameObjectWaypoint>();
		
		@SuppressWarnings("unchecked")
		ArrayList<String> wpQueue = (ArrayList<String>)objectData.objectForKey("destinationWaypointQueue");
		if (wpQueue != null) {
			for (int i = 0; i < wpQueue.size(); i++) {
				destinationWaypointQueue.add(BackgroundMap.currentMap().getWayPoint(wpQueue.get(i)));
			}
		}
		
		// Re-applying the buff restores its marker, using the remaining time as the duration.
		if (moralBuffValue != 0 && moralBuffCounter != 0) {
			setMoralBuff(moralBuffValue, moralBuffCounter);
		}
		
		setSpecialMarkerForTypeModifier(unitTypeModifier);
		
		
		//upgrades HP
		if (parentManager.owner == 0){
			// Scales loaded player health by the upgrade ratio: 120 / 100 gives 1.2, so 50 hit
			// points become 60.
			float ratio = maxHitPointsIncludingUpgrades/maxHitPoints;
			maxHitPoints *= ratio;
			hitPoints *= ratio;
		}
		
		
		// -1 matches no row, so the next setAnimation swaps in frames; one update of about 1/60
		// second then rebuilds the visuals.
		currentUnitAnimation = -1;
		update(0.01666f);
	}
	
	
	
	
}

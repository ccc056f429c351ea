package dy.android.at.flowerdefense.units;

import android.util.Log;

import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.objects.GameObjectSpawnpoint;
import dy.android.at.flowerdefense.objects.GameObjectWaypoint;
import dy.android.at.flowerdefense.savegame.UserProfile;

/**
 * This class manage all enemy units
 */
public class UnitManagerEnemy extends UnitManager {

	/**
	 * Creates the enemy unit manager with the given owner id
	 * @param inOwner
	 */
	public UnitManagerEnemy(int inOwner) {
		super(inOwner);
	}

	@Override
	public void init() {
	
	}

	/**
	 * Creates a new unit
	 * @param newUnit - new game object unit
	 * @param spawnPoint - spawn point to place the unit
	 */
	@Override
	public void createUnit(GameObjectUnit newUnit, GameObjectSpawnpoint spawnPoint) {
		super.createUnit(newUnit, spawnPoint.spawnPointX, spawnPoint.spawnPointY);
		
		newUnit.sourceWaypoint = spawnPoint;
		newUnit.setDestinationBase(spawnPoint);
		newUnit.isProtected = true;
		BackgroundMap.currentMap().findWayToBase(newUnit, spawnPoint);
	}

	/**
	 * Creates a new unit at the given position
	 * @param newUnit - new game object unit
	 * @param x - x position
	 * @param y - y position
	 */
	@Override
	public void createUnit(GameObjectUnit newUnit, float x, float y) {
		super.createUnit(newUnit, x, y);
	}
	
	/**
	 * This is called by application when a touch event occours
	 * @param xPos - touch x coord 
	 * @param yPos - touch y coord
	 * @return true if touch is catched from a unit; otherwise return false
	 */
	@Override
	public boolean touchBegan(float xPos, float yPos) {

		currentRangeToLook = 32;
		if ( UnitManagerCollection.sharedInstance().hasUnitTargeted == false ) {
			currentRangeToLook = 32;
		}

		GameObjectUnit foundUnit = findUnitByCoord(xPos, yPos, currentRangeToLook);
		if ( foundUnit != null ) {
			
			/* our touched unit */
			UnitManagerCollection.sharedInstance().unitTouched = foundUnit;
			
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
			
			/* Deselect factory */
			Level.sharedInstance().onFactoryRequestRemoveSelection();
		}
		
		UnitManagerCollection.sharedInstance().firstTouchPosition.set(xPos, yPos);
		
		return foundUnit != null;
	}

	/**
	 * This is called by application when a touch ends event occours
	 * @param xPos - touch x coord 
	 * @param yPos - touch y coord
	 * @return true if touch is catched from a unit; otherwise return false
	 */
	@Override
	public boolean touchEnded(float xPos, float yPos) {
		GameObjectUnit foundUnit = findUnitByCoord(xPos, yPos, currentRangeToLook);
		boolean res = foundUnit != null && foundUnit == UnitManagerCollection.sharedInstance().unitTouched;
		if ( res == true ) {
			if ( foundUnit.isTargeted == true ) {
				foundUnit.onDeselect();
			} else {
				/* select unit only if it is in players cluster */
				if ( foundUnit.parentManager.owner == 1 ) {
					if ( UnitManagerCollection.sharedInstance().unitTargeted != null ) {
						UnitManagerCollection.sharedInstance().unitTargeted.onDeselect();
					}
					foundUnit.onSelect();
				}
			}
		}
		return res;
	}

	/**
	 * Update of the enemy unit manager
	 * @param dt 
	 */
	@Override
	public void update(float dt) {
		super.update(dt);
	}
	
	@Override
	public void callLiveAction(GameObjectUnit unit, int index, float dt) {

		/* check if unit is currently protected 2.5 sec after spawning */
		if ( unit.isProtected == true && unit.lifeTime > 2.5f ) {
			unit.isProtected = false;
		}
		
		/* Test if stutter mode is on (on slower devices) */
		boolean useUpdate = true;
		if( dt > 0.04f ) {
			/* Very slow update cycle */
			if( (UnitManagerCollection.sharedInstance().tick + index)%3 != 0 ) {
				useUpdate = false;
			}
		} else if( dt > 0.025f ) {
			/* Slow update cycle */
			if( (UnitManagerCollection.sharedInstance().tick + index)%2 != 0 ) {
				useUpdate = false;
			}
		}
		
		/* search for possible target within range */
		if( useUpdate == true ) {
			findNewPrimaryTarget(unit, index, dt);
		}
		
		/* activate scope - when new target is found && scope is not currently running */
		if( unit.primaryAttackTarget != null ) {

			if( unit.triggerShootingOnDemand == false ) {
			
				float curThreatLevel = 1;
				
				/* Chance is increase when enemys are in range */
				
				/* Minimum enemys in range */
				if( unit.enemysInRangeCounter < 1 ) {
					unit.enemysInRangeCounter = 1;
				}
				/* Maximum enemys in range */
				if( unit.enemysInRangeCounter > 12 ) {
					unit.enemysInRangeCounter = 12;
				}
				
				/* When not more than four player units are in range we do an multiplication of current value */
				if( unit.enemysInRangeCounter < 4 ) {
					curThreatLevel *= (unit.enemysInRangeCounter) / 4 * 1 + 0;
				} 
				
				/* And higher numbers will use a minimum increase and scale than against high number of player units */
				else {
					curThreatLevel *= 0.25f + unit.enemysInRangeCounter / 4 * 0.75f;
				}
					
					float globalThreat = UnitManagerCollection.sharedInstance().getPlayerUnitManager().totalThreatValue;
					
					/* Clamp values to min and max to avoid overflow of values */
					if( globalThreat < Level.sharedInstance().getMinThreatUnits() ) {
						globalThreat = Level.sharedInstance().getMinThreatUnits();
					} 
					if( globalThreat > Level.sharedInstance().getMaxThreatUnits() ) {
						globalThreat = Level.sharedInstance().getMaxThreatUnits();
					}
					
					float threatValueByUnitCount = 1;
					
					/* low levels of units */
					if( globalThreat < Level.sharedInstance().getAverageThreatUnits() ) {
						threatValueByUnitCount = (globalThreat - Level.sharedInstance().getMinThreatUnits()) * (Level.sharedInstance().getAverageThreatValue() - Level.sharedInstance().getMinThreatValue() );
						if( Level.sharedInstance().getAverageThreatUnits() != Level.sharedInstance().getMinThreatUnits() ) {
							threatValueByUnitCount /= Level.sharedInstance().getAverageThreatUnits() - Level.sharedInstance().getMinThreatUnits();
						}
						threatValueByUnitCount += Level.sharedInstance().getMinThreatValue();
					} 
					else {
						
						threatValueByUnitCount = (globalThreat - Level.sharedInstance().getAverageThreatUnits()) * (Level.sharedInstance().getMaxThreatValue() - Level.sharedInstance().getAverageThreatValue() );
						if( Level.sharedInstance().getMaxThreatUnits() != Level.sharedInstance().getAverageThreatUnits() ) {
							threatValueByUnitCount /= Level.sharedInstance().getMaxThreatUnits() - Level.sharedInstance().getAverageThreatUnits();
						}
						threatValueByUnitCount += Level.sharedInstance().getAverageThreatValue();
					}
					
					curThreatLevel *= threatValueByUnitCount;
				
				unit.shootingChanceCounter -= dt * curThreatLevel;
				
				while ( unit.shootingChanceCounter <= 0.0f ) {
					unit.shootingChanceCounter += 0.1f;
					
					if( unit.triggerShootingOnDemand == false ) {
						float curShootChance = unit.shootingChancePer100msRegular;
						if( unit.stopAfterCollission == true ) {
							curShootChance = unit.shootingChancePer100msWhenBlocked;
						}
						
						if ( unit.rnd.nextFloat() * 100 < curShootChance ) {
							
							unit.triggerShootingOnDemand = true;
							
							if( curShootChance == unit.shootingChancePer100msWhenBlocked ) {
								Log.i("shots", "==> BLOCKED : SHOOT");
							} else {
								Log.i("shots", "====> FREE : SHOOT");
							}

							Log.i("shots", "   [threadLevel was:" + curThreatLevel + " enemys:" + unit.enemysInRangeCounter + " global:" + threatValueByUnitCount + "]");
						}
					}
				}
			}
		} else {
			unit.triggerShootingOnDemand = false;
		}
		
	}
	
	public void findNewPrimaryTarget(GameObjectUnit unit, int index, float dt) {
		
		unit.primaryAttackTarget = null;
		unit.enemysInRangeCounter = 0;
		float minDistance = unit.attackRange * unit.attackRange;
		float currentMinDistance = minDistance;
		
		
		for ( UnitManager um : UnitManagerCollection.sharedInstance().unitManager ) {
			if ( um.owner == 0 ) {
				for ( GameObjectUnit eu : um.units ) {
					float currentDistance = (unit.position.x - eu.position.x)
							* (unit.position.x - eu.position.x)
							+ (unit.position.y - eu.position.y)
							* (unit.position.y - eu.position.y);
		
					if ( currentDistance < minDistance ) {
						if ( eu.isDying == false && eu.isReachingBase == false && eu.isProtected == false) {
							unit.enemysInRangeCounter ++;
							if ( currentDistance < currentMinDistance ) {
								currentMinDistance = currentDistance;
								unit.primaryAttackTarget = eu;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * @see dy.android.at.flowerdefense.units.UnitManager#startDying(GameObjectUnit)
	 */
	@Override
	public void startDying(GameObjectUnit unit) {
		super.startDying(unit);
	}
	
	@Override
	public void selectUnit(GameObjectUnit unit) {
		super.selectUnit(unit);
		if ( UnitManagerCollection.sharedInstance().unitTargeted != null ) {
			UnitManagerCollection.sharedInstance().unitTargeted.isTargeted = false;
		}
		UnitManagerCollection.sharedInstance().unitTargeted = unit;		
		UnitManagerCollection.sharedInstance().hasUnitTargeted = true;
		
		unit.isTargeted = true;
		
		/* Count for user */
		UserProfile.currentProfile().countUserEvent(12);

		if ( unit.selectedCircle == null ) {
			unit.selectedCircle = CCSprite.spriteWithSpriteFrameName("hud_ring_selected_targeted.png");
			unit.selectedCircle.setAnchorPoint(0.5f, 0.5f);

			unit.selectedCircle.setColor(GameConfig.HudConfig.enemySelectedColor);
			
			unit.selectedCircle.setScale(unit.contentSize().width / 120.0f);
			unit.selectedCircle.setPosition(unit.contentSize().width / 2.0f,
					unit.contentSize().height / 2.0f);

			unit.addChild(unit.selectedCircle, -1);
			
			unit.selectedCircle.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, unit.contentSize().width / 100.0f), CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, unit.contentSize().width / 120.0f), null)));
		}
	}
	
	@Override
	public void deselectUnit(GameObjectUnit unit) {
		if ( UnitManagerCollection.sharedInstance().unitTargeted == unit ) {
			super.deselectUnit(unit);
			unit.isTargeted = false;
			UnitManagerCollection.sharedInstance().hasUnitTargeted = false;
			UnitManagerCollection.sharedInstance().unitTargeted = null;
			if (unit.selectedCircle != null) {
				unit.selectedCircle.removeFromParentAndCleanup(true);
				unit.selectedCircle = null;
			}
		}
	}
	
	/**
	 * @see dy.android.at.flowerdefense.units.UnitManager#targetReached(GameObjectUnit)
	 */
	@Override
	public void targetReached(GameObjectUnit unit) {
		GameObjectWaypoint w = unit.destinationWaypoint;
		boolean moveOn = true;
		
		/*
		 * After this target was reached reset blocked timer to wait again some
		 * time when an enemy is blocked
		 */

		unit.failsOnReachingNextWaypoint = 0;

		if ( w instanceof GameObjectBase ) {

			GameObjectBase b = (GameObjectBase)w;
			if ( b.alive == true && unit.isReachingBase == false ) {
				if( unit.isDead == false && unit.isDying == false ) {
					Level.sharedInstance().onEnemyReachedBase(unit);
					b.damageBase(unit);
					startBaseReached(unit);
				}
				moveOn = false;
			}
		}

		/*
		 * if last base was destroyed then search a new target else go on with
		 * moving
		 */
		if ( moveOn && unit.isReachingBase == false ) {

			GameObjectWaypoint cWaypoint;

			if ( unit.destinationBase.alive == false ) {
				unit.setDestinationBase(w);
				BackgroundMap.currentMap().findWayToBase(unit, w);
				cWaypoint = unit.destinationWaypoint;
				
			} else {
				
				w = unit.destinationWaypoint;
				
				if ( unit.destinationWaypointQueue.size() > 0 ) {
					/*
					 * get next waypoint in queue (list should be nearest first)
					 */
					cWaypoint = unit.destinationWaypointQueue.get(0);
					unit.destinationWaypointQueue.remove(0);
				} else {
					/* no queued waypoints left: search the way again */
					BackgroundMap.currentMap().findWayToBase(unit, w);
					return;
				}
			}

			if ( cWaypoint != null ) {

				float newPositionX = cWaypoint.position.x;
				float newPositionY = cWaypoint.position.y;

				unit.setTargetPosition(newPositionX, newPositionY, false);
				unit.followMovementVector = true;
				unit.sourceWaypoint = w;
				unit.destinationWaypoint = cWaypoint;
			} else {
				unit.forceRemove = true;
			}
		}
	}
}

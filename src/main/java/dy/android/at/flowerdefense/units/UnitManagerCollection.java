/*
 * Routes touch, D-pad key and pad-0 joystick input, plus per-frame updates, to a list of
 * UnitManager objects, and owns the single crate use area shown over the map. Touch points are
 * converted into map node space and offered in turn to coin collection, then the crate area, then
 * the managers in list order, stopping at the first one that accepts. Key and joystick handlers
 * imitate finger drags by calling touchMove on player managers with large offsets kept in
 * keyMovementX and keyMovementY. Flags such as hasCoinCollected, unitTouched and pressedDPadCenter
 * carry state from a press to its release. The lazily created singleton only receives input after
 * registerWithTouchDispatcher, and dispose drops it so the next access builds a fresh one.
 */
package dy.android.at.flowerdefense.units;

import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCTouchDelegateProtocol;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDelegate;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObjectCrateUseArea;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.savegame.UserProfile;

import java.util.ArrayList;

public class UnitManagerCollection implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, CCKeyDelegate, CCSonyJoystickDelegate {

	// singleton
	private static UnitManagerCollection sharedInstance = null;
	/**
	 * Synchronized so that concurrent first calls cannot build two instances; init runs before the
	 * instance is returned.
	 */
	public static synchronized UnitManagerCollection sharedInstance() {
		if(null == sharedInstance){
			sharedInstance = new UnitManagerCollection();
			sharedInstance.init();
		}
		return sharedInstance;
	}


	// frame counter
	public int tick;


	// vars
	public ArrayList<UnitManager> unitManager;
	public boolean hasUnitSelected;
	public boolean hasUnitTargeted;
	public boolean hasUnitDragged;
	public boolean hasCrateUseAreaDragged;
	public boolean hasMapDragged;
	public GameObjectUnit unitSelected;
	public GameObjectUnit unitTargeted;
	public GameObjectUnit unitFirstTarget;
	public GameObjectUnit unitTouched;
	public CGGeometry.CGPoint lastDragPosition;
	public GameObjectCrateUseArea crateAreaInUse;
	/**
	 * Seconds left before the crate tip boxes appear; update counts it down and parks it at
	 * Float.MAX_VALUE once the boxes are shown.
	 */
	public float crateAreaInUseShowMessageCounter;
	public boolean hasCoinCollected;
	public boolean hasCrateUseAreaTouched;
	public CGGeometry.CGPoint firstTouchPosition;

	/**
	 * Offsets added to a reference point to form a drag target far from the unit; both zero means
	 * no direction is held.
	 */
	public float keyMovementX;
	public float keyMovementY;

	/**
	 * Set when a D-pad center press starts a touch on a unit and cleared on its release; arrow
	 * keys steer only while it is set.
	 */
	boolean pressedDPadCenter = false;

	// init
	public void init() {
		// Must run before any other method, otherwise the list and points are null.
		unitManager = new ArrayList<UnitManager>();

		lastDragPosition=new CGGeometry.CGPoint();
		firstTouchPosition =new CGGeometry.CGPoint();
		tick = 0;
	}


	// crate 
	public void onCrateCreated(GameObjectCrate crate) {
		// Only one crate area exists at a time; an existing one is disposed and detached before
		// being replaced.
		if (crateAreaInUse != null) {
			crateAreaInUse.dispose();
			crateAreaInUse.removeFromParentAndCleanup(true);
		}
		crateAreaInUse = new GameObjectCrateUseArea();
		crateAreaInUse.initWithCrate(crate);

		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
		// Map coordinates derived from the map offset and scale. Example: map position.x -200,
		// scale 2, width 800 gives posX = 100 + 800 - 10 = 890 and desX = 100 + 800/2/2 = 300, the
		// centre of the visible area in map units.
		float posX = -(BackgroundMap.currentMap().position.x) / BackgroundMap.currentMap().scale()+ winSize.width - 10f;
		float posY = -(BackgroundMap.currentMap().position.y) / BackgroundMap.currentMap().scale()+ winSize.height - 40f;			
		float desX = -(BackgroundMap.currentMap().position.x) / BackgroundMap.currentMap().scale()+ winSize.width / 2.0f / BackgroundMap.currentMap().scale();
		float desY = -(BackgroundMap.currentMap().position.y) / BackgroundMap.currentMap().scale()+ winSize.height / 2.0f / BackgroundMap.currentMap().scale();
		crateAreaInUse.setPosition(posX,posY);
		crateAreaInUse.setScale(0.1f);
		// Moves from the start point to the centre while growing from 0.1 to full scale, both over
		// 0.5 seconds.
		crateAreaInUse.runAction(CCActionInterval.CCSpawn.actions(
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, desX, desY),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1f)));
		// Tip boxes appear 0.7 seconds after the area is created, counted down in update.
		crateAreaInUseShowMessageCounter = 0.7f;

		if (sharedInstance().unitSelected != null) {
			sharedInstance().unitSelected.onDeselect();
		}
		
		BackgroundMap.currentMap().hooverLayer().addChild( crateAreaInUse, 1);
	}

	/**
	 * Requires crateAreaInUse to be non-null; the tutorial event is queued while either tip 5 or
	 * tip 6 has not yet been displayed.
	 */
	public void onCrateAreaRemoved() {
		crateAreaInUse.dispose();
		crateAreaInUse.removeFromParentAndCleanup(true);
		crateAreaInUse = null;
		if(
				!UserProfile.currentProfile().tutorialDisplayed(5)
				|| !UserProfile.currentProfile().tutorialDisplayed(6)
		){
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_TUTORIAL_CRATE_AREA_MOVED);
		}
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_REMOVE_CRATE_AREA);
	}

	public void onCrateAreaUsed(){
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
		// The area is activated before being removed, because removal disposes it and sets the
		// field to null.
		if (crateAreaInUse != null) {
			crateAreaInUse.activate();
			onCrateAreaRemoved();
		}

		// Tip 6 is marked as displayed even when no crate area existed.
		if(!UserProfile.currentProfile().tutorialDisplayed(6)){
			UserProfile.currentProfile().setTutorialDisplayed(6);
		}
	}

	// public add manager
	public void addManager(UnitManager added) {
		unitManager.add(added);
	}

	// register touch dispatcher
	public void registerWithTouchDispatcher() {
		// All three dispatchers use priority -50 and swallow the events;
		// unregisterWithTouchDispatcher removes this instance from the same three.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -50, true);	
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -50, true);
		CCSonyJoystickDispatcher.sharedDispatcher().addDelegate(this, -50, true);
	}

	public void unregisterWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		CCSonyJoystickDispatcher.sharedDispatcher().removeDelegate(this);

	}

	// create player unit
	public void createPlayerUnit(GameObjectUnit u, float x, float y) {
		// Every manager with owner 0 creates the unit, so with several player managers each one
		// receives it.
		for (UnitManager um : unitManager) {
			if (um.owner == 0) {
				um.createUnit(u, x, y);
			}
		}
	}

	// get player manager (the last one owned by the player)
	public UnitManager getPlayerUnitManager() {
		// Returns null when no manager has owner 0; with several, the last match in list order
		// wins.
		UnitManager m = null;
		for (UnitManager um : unitManager) {
			if (um.owner == 0) {
				m = um;
			}
		}
		return m;
	}

	// update
	public void update(float dt) {
		// Counts update calls.
		tick++;

		for (UnitManager u : unitManager) {
			u.update(dt);
		}

		// Timer
		if(crateAreaInUse != null){
			crateAreaInUseShowMessageCounter -= dt;
			if(crateAreaInUseShowMessageCounter < 0){
				// When tip 6 is still undisplayed, spaceboxes becomes 10 and the anchors 0.08 and
				// 0.92 are used, so the tip-5 box sits 10 right and the tip-6 box 10 left of the
				// area. If tip 5 is not available, spaceboxes stays 0.
				float spaceboxes = 0f;
				if(UserProfile.currentProfile().tutorialAvailable(5)){
					QuickTutorialBox box = QuickTutorialBox.createWithGameEvent( 102, R.string.T_QUICK_TIP_CRATE_USE_2, false);
					if(!UserProfile.currentProfile().tutorialDisplayed(6)) {
						spaceboxes = 10f;
						box.setAnchorPoint(0.08f, box.anchorPoint().y);
					}
					box.setPosition( crateAreaInUse.position.x + spaceboxes, crateAreaInUse.position.y );
					box.attachToObject(crateAreaInUse);

					BackgroundMap.currentMap().hooverLayer().addChild(box);						
				}					

				if(UserProfile.currentProfile().tutorialAvailable(6) ){
					QuickTutorialBox box = QuickTutorialBox.createWithGameEvent( 102, R.string.T_QUICK_TIP_CRATE_USE_1, !UserProfile.currentProfile().tutorialDisplayed(5), "textbox_button_x.png");
					if(!UserProfile.currentProfile().tutorialDisplayed(5)) {
						box.setAnchorPoint(0.92f,box.anchorPoint().y);
					}
					box.setPosition( crateAreaInUse.position.x - spaceboxes, crateAreaInUse.position.y);
					box.attachToObject(crateAreaInUse);
					BackgroundMap.currentMap().hooverLayer().addChild(box);
				}
				// A counter at Float.MAX_VALUE cannot drop below zero again, so the boxes are
				// added once per area; a new crate resets it to 0.7.
				crateAreaInUseShowMessageCounter=Float.MAX_VALUE;
			}
		}
		// end timer

		CollisionManager.sharedInstance().resolveCollisions(dt);
	}

	// touches
	public boolean ccTouchBegan(UITouch touch) {
		// Screen point to GL coordinates, then into map node space, so map pan and zoom are taken
		// into account.
		CGGeometry.CGPoint location = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		location = BackgroundMap.currentMap().convertToNodeSpace(location);
		float x, y;
		x = location.x;
		y = location.y;

		boolean touched = false;
		// Cleared on every new touch.
		unitTouched = null;

		// coin collection is first
		touched = CoinManager.sharedInstance().touchBegan(x, y);

		// Remembered so that ccTouchEnded skips the crate area and the managers for this touch.
		hasCoinCollected = touched;

		// crate area use
		if(crateAreaInUse != null && !touched){
			touched = crateAreaInUse.touchBegan(x,y);
		}


		// Once one manager returns true, the rest are skipped, so list order sets priority. The
		// result reports whether this delegate claims the touch.
		for (UnitManager u : unitManager) {
			if (!touched) {
				touched = u.touchBegan(x, y);
			}
		}

		return touched;
	}

	public void ccTouchMoved(UITouch touch) {
		CGGeometry.CGPoint location = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		location = BackgroundMap.currentMap().convertToNodeSpace(location);
		float x, y;
		x = location.x;
		y = location.y;

		boolean touched = false;

		// crate area use
		if(crateAreaInUse != null){
			// When the crate area has stopped after a map drag, moves pan the map instead of
			// moving the area.
			if(crateAreaInUse.stoppedAfterDraggingMap){
				BackgroundMap.currentMap().ccTouchMoved(touch);
				touched = true;
			}
			else {
				touched = crateAreaInUse.touchMove(x,y);
			}
		}


		// Moves go to every player-owned manager, and only when the crate area did not take them.
		if(!touched){
			for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					u.touchMove(x, y);
				}
			}
		}
	}

	public void ccTouchEnded(UITouch touch) {
		CGGeometry.CGPoint location = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		location = BackgroundMap.currentMap().convertToNodeSpace(location);
		float x, y;
		x = location.x;
		y = location.y;

		// A touch that collected a coin ends here with only the flag reset.
		if(hasCoinCollected){
			hasCoinCollected = false;
		}
		// crate area use
		else if(crateAreaInUse != null){
			if(crateAreaInUse.stoppedAfterDraggingMap){
				BackgroundMap.currentMap().ccTouchEnded(touch);
			}
			else {
				crateAreaInUse.touchEnded(x,y);
			}
		}
		else {
			// With no crate area, every manager receives the end, whatever its owner.
			for (UnitManager u : unitManager) {
				u.touchEnded(x, y);
			}
		}
	}

	public void ccTouchCancelled(UITouch touch) {
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// Arrow cases return on their own, so this value only matters for the center key path.
		boolean touched = true;

		switch (keyCode) {

		// While center is held on a unit, an arrow sets a 5000 offset on its axis so the drag
		// target lies far beyond the unit and it keeps moving until release. The other axis is
		// kept, so diagonals combine: first touch (100,200) with up then right gives target
		// (5100,5200).
		case KeyEvent.KEYCODE_DPAD_UP:
			if(pressedDPadCenter && unitTouched!=null) {
				for (UnitManager u : unitManager) {
					if (u.owner == 0) {
						keyMovementY = +5000f;
						// move relative to the first touch position
						u.touchMove(firstTouchPosition.x+keyMovementX, firstTouchPosition.y+keyMovementY);
					}
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(pressedDPadCenter && unitTouched!=null) {
				for (UnitManager u : unitManager) {
					if (u.owner == 0) {
						keyMovementX = -5000f;
						// move relative to the first touch position
						u.touchMove(firstTouchPosition.x+keyMovementX, firstTouchPosition.y+keyMovementY);
					}
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(pressedDPadCenter && unitTouched!=null) {
				for (UnitManager u : unitManager) {
					if (u.owner == 0) {
						keyMovementX = +5000f;
						// move relative to the first touch position
						u.touchMove(firstTouchPosition.x+keyMovementX, firstTouchPosition.y+keyMovementY);
					}
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(pressedDPadCenter && unitTouched!=null) {
				for (UnitManager u : unitManager) {
					if (u.owner == 0) {
						keyMovementY = -5000f;
						// move relative to the first touch position
						u.touchMove(firstTouchPosition.x+keyMovementX, firstTouchPosition.y+keyMovementY);
					}
				}
				return true;
			}
			break;


		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Runs on every center event, including key repeats.
			sharedInstance().clearCycleStacks();

			// only handle the first press, not key repeats
			if (event.getRepeatCount() == 0) {				
				hasUnitDragged = false;

				CGGeometry.CGPoint originalLocation = new CGGeometry.CGPoint(Level.sharedInstance().cursor.position);


				CGGeometry.CGPoint location = BackgroundMap.currentMap().convertToNodeSpace(originalLocation);
				touched = false;
				float x, y;
				x = location.x;
				y = location.y;

				// coin collection is first
				touched = CoinManager.sharedInstance().touchBegan(x, y);

				hasCoinCollected = touched;

				// If the cursor is over a factory, the key is reported unhandled so other
				// delegates can take it.
				if (!touched) {
					for (GameObjectFactory o : Level.sharedInstance().factories) {
						if (o.canTouch(originalLocation)) {
							return false;
						}
					}
				}

				for (UnitManager u : unitManager) {
					// Managers are skipped entirely while a crate area is in use.
					if (!touched && crateAreaInUse == null) {
						touched = u.touchBegan(x, y);

						if (touched) {					
							pressedDPadCenter = true;
							// Only a player-owned manager hides and stops the cursor and records
							// the selection time.
							switch (u.owner) {
							case 0:
								// tell cursor to stop moving
								Level.sharedInstance().cursor.forceStop();
								Level.sharedInstance().cursor.setVisible(false);

								unitSelectedWithDPad();
								break;
							}
						}
					}
				}		
			}

			// consume the event while a unit is selected
			if (!touched && unitSelected == null) {
				return false;
			}				

			return true;
		}

		// Other keys, and arrows without a held center press, are left for other delegates.
		return false;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_UP:
			// Clears the axis only if it points in the released direction, so releasing up while
			// down is held keeps moving down. When both offsets are zero, the unit stops and
			// leaves drag mode; otherwise the target is re-aimed from the unit's current position.
			if(keyMovementY>0) keyMovementY=0f;
			if(unitTouched!=null) for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					if(keyMovementX==0f && keyMovementY==0f) {
						unitTouched.stop();
						unitTouched.isInDragMode=false;	
					} else {
						u.touchMove(unitTouched.position.x+keyMovementX, unitTouched.position.y+keyMovementY);
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Same rule as the up key, applied to the leftward X offset.
			if(keyMovementX<0) keyMovementX=0f;
			if(unitTouched!=null) for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					if(keyMovementX==0f && keyMovementY==0f) {
						unitTouched.stop();
						unitTouched.isInDragMode=false;	
					} else {
						u.touchMove(unitTouched.position.x+keyMovementX, unitTouched.position.y+keyMovementY);
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Same rule as the up key, applied to the rightward X offset.
			if(keyMovementX>0) keyMovementX=0f;
			if(unitTouched!=null) for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					if(keyMovementX==0f && keyMovementY==0f) {
						unitTouched.stop();
						unitTouched.isInDragMode=false;	
					} else {
						u.touchMove(unitTouched.position.x+keyMovementX, unitTouched.position.y+keyMovementY);
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Same rule as the up key, applied to the downward Y offset.
			if(keyMovementY<0) keyMovementY=0f;
			if(unitTouched!=null) for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					if(keyMovementX==0f && keyMovementY==0f) {
						unitTouched.stop();
						unitTouched.isInDragMode=false;	
					} else {
						u.touchMove(unitTouched.position.x+keyMovementX, unitTouched.position.y+keyMovementY);
					}
				}
			}
			break;


		case KeyEvent.KEYCODE_DPAD_CENTER:
			pressedDPadCenter = false;

			Level.sharedInstance().cursor.setVisible(true);

			if(hasCoinCollected){
				hasCoinCollected = false;
			}
			else if (hasUnitDragged) {
				// After a drag, the cursor is placed on the unit's screen position before the drag
				// ends, and selection and offsets are reset afterwards.
				float x = -10000, y = -10000;

				// set cursor to unit
				CGGeometry.CGPoint p = new CGGeometry.CGPoint();
				BackgroundMap.currentMap().screenPosition(unitTouched, CGGeometry.CGPointZero, p);
				Level.sharedInstance().cursor.setPosition(p.x, p.y);
				// end the drag far outside the map
				for (UnitManager u : unitManager) {
					if (u.owner == 0) {
						u.touchEnded(x, y);
					}
				}

				unitSelected = null;
				keyMovementX=0f;
				keyMovementY=0f;
			}
			else if (unitTouched != null) {
				// A unit was pressed but not dragged: the end is sent at the unit's own position,
				// to all managers.
				float x, y;
				x = unitTouched.position.x;
				y = unitTouched.position.y;

				for (UnitManager u : unitManager) {
					u.touchEnded(x, y);
				}
			} else {
				// No unit was pressed: the release at the cursor position, in map space, goes to
				// all managers.
				CGGeometry.CGPoint location = new CGGeometry.CGPoint(
						Level.sharedInstance().cursor.position);
				location = BackgroundMap.currentMap().convertToNodeSpace(location);
				float x, y;
				x = location.x;
				y = location.y;

				// move selected unit
				for (UnitManager u : unitManager) {
					u.touchEnded(x, y);
				}

				unitSelected = null;
			}

			// Cleared in every branch of the center release.
			unitTouched = null;

			break;
		}
	}

	@Override
	public boolean ccJoystickDown(CCSonyJoystickDispatcher.PointerData pointerData) {
		// Only pad 0 steers. The pad value 127 gives zero offset and Y is inverted: touchX 137
		// gives X +50000, and touchY 117 gives Y +50000. Returns true only when a unit is being
		// steered.
		if (pointerData.padID==0 && unitTouched!=null) {
			for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					keyMovementX = (pointerData.touchX-127f)*5000f;
					keyMovementY = -(pointerData.touchY-127f)*5000f;

					u.touchMove(firstTouchPosition.x+keyMovementX, firstTouchPosition.y+keyMovementY);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void ccJoystickMoved(CCSonyJoystickDispatcher.PointerData pointerData) {
		// Same mapping as ccJoystickDown, applied on each move while a unit is touched.
		if (pointerData.padID==0 && unitTouched!=null) {
			for (UnitManager u : unitManager) {
				if (u.owner == 0) {
					keyMovementX = (pointerData.touchX-127f)*5000f;
					keyMovementY = -(pointerData.touchY-127f)*5000f;

					u.touchMove(firstTouchPosition.x+keyMovementX, firstTouchPosition.y+keyMovementY);
				}
			}
		}
	}

	@Override
	public void ccJoystickUp(CCSonyJoystickDispatcher.PointerData pointerData) {
		// Releasing pad 0 stops the touched unit and zeroes both offsets even when no unit is
		// touched.
		if (pointerData.padID==0){
			if(unitTouched!=null) {
				unitTouched.stop();
				unitTouched.isInDragMode=false;	
			}
			keyMovementX=0f;
			keyMovementY=0f;
		}
	}

	// dispose
	public void dispose() {
		// Clears the list and unregisters; setting the singleton to null makes the next
		// sharedInstance() build and init a new instance.
		unitManager.clear();
		unregisterWithTouchDispatcher();
		sharedInstance = null;
	}

	// get enemy
	public UnitManager getEnemyManager() {
		// Returns the first manager with owner 1, or null if none, unlike getPlayerUnitManager,
		// which returns the last match.
		int n = unitManager.size();
		for (int i = 0; i < n; i++) {
			if (unitManager.get(i).owner == 1) {
				return unitManager.get(i);
			}
		}
		return null;
	}




	// check for last remote control activity
	public long lastSelectByDPad;
	public void unitSelectedWithDPad() {
		// Wall-clock milliseconds of the last unit selected with the D-pad center key.
		lastSelectByDPad = System.currentTimeMillis();
	}
	public long lastSelectByDPad() {
		return lastSelectByDPad;
	}

	public void clearCycleStacks() {
		// Calls clearCycleStack on each manager in list order.
		for (int i=0; i<unitManager.size() ; i++) {
			unitManager.get(i).clearCycleStack();
		}	
	}


}

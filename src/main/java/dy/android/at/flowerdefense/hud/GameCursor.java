/*
 * A controller-driven HUD cursor. D-pad keys and the first joystick pad set a movement vector, and
 * update() turns it into per-frame motion, scrolling the map once the cursor reaches the screen
 * border. Each frame update() also drags any crate area being placed, finds the object under the
 * cursor, tints the four corner sprites by that hover state, and animates the corners to frame the
 * object. Key handlers share metaKeyCode and metaPressedTime, so X and Z act as a tap or as a
 * modifier for L1 and R1. setPosition keeps worldPosition in sync and clamps at map edges. Input
 * and updates flow only between onEnter and onExit.
 */
package dy.android.at.flowerdefense.hud;

import static com.dy.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.dy.android.CoreGraphics.CGGeometry.CGPointZero;

import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCFadeTo;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDelegate;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher.PointerData;
import com.dy.android.cocos2d.support.CGPointExtension;

import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.manager.CoinManager;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.objects.GameObjectBase;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

public class GameCursor extends CCNode implements CCKeyDelegate, CCSonyJoystickDelegate {
	public static final String DEFAULT_FRAME = "hud_cursor.png";

	/**
	 * Upper bound for movementSpeed. It is added to the position once per update call, not scaled
	 * by dt, so it is in points per frame.
	 */
	public static final float CURSOR_MOVEMENT_SPEED_MAX = 8;

	/**
	 * Direction components: exactly -1, 0 or 1 from the D-pad, or -1..1 from the joystick. update
	 * normalizes them, so only their ratio sets the direction, and setPosition zeroes an axis at
	 * the map edge.
	 */
	public float movementVectorX;
	public float movementVectorY;
	/**
	 * Ramped up by update for key input; set directly by ccJoystickMoved while joystick scrolling
	 * is on.
	 */
	public float movementSpeed;
	/**
	 * Accumulates 3*dt per frame while keys move the cursor; movementSpeed grows with its square.
	 */
	private float accelTime;

	/**
	 * Static scratch point reused by update for the normalized corner offset and the object's
	 * screen position.
	 */
	private static CGPoint p = new CGPoint();

	/**
	 * Indices 0..3 are top-left, top-right, bottom-left and bottom-right, given their anchors. For
	 * example, anchor (1,0) makes sprite 0 extend left and up from its position.
	 */
	private CCSprite[] cursorCorners;
	/**
	 * Starts invisible. Its opacity and its count of running actions drive the enlarge sequence in
	 * update.
	 */
	private CCSprite centerCursor;
	
	private boolean enableEnlarge;
	/**
	 * Interpolation factor 0..1 from enlargeCenterPos to the hovered object's bounds.
	 * enableEnlarge resets it to 0.
	 */
	private float distance;
	private CGPoint enlargeCenterPos = new CGPoint();

	/**
	 * Holds the fade run on the last corner. Only that one is polled with isDone, while the other
	 * corners run copies of the same duration.
	 */
	private CCActionInterval.CCFadeTo fadeAction;
	/**
	 * -1 while fading out, 1 while fading in, 0 when idle. A new fade starts only from 0.
	 */
	private int fadeState = 0;
	
	/**
	 * Time of the first X/Z press. L1/R1 reset it to 0, so the later release is too long ago to
	 * count as a tap.
	 */
	private long metaPressedTime;
	
	/**
	 * True while pad 0 is held, which stops update's key acceleration from overwriting the
	 * joystick speed.
	 */
	private boolean joyPadScrollingEnabled;
	
	/**
	 * X or Z while held, else 0. L1/R1 read it to pick between cycling and zooming.
	 */
	private int metaKeyCode;

	/**
	 * init reads BackgroundMap.currentMap() through setPosition and attaches to HudLayer, so both
	 * must be ready before this is called.
	 */
	public static GameCursor create() {
		GameCursor n = (GameCursor) NSObject.alloc(GameCursor.class);
		n.init();
		return n;
	}
	
	@Override
	public void init() {
		super.init();
		
		// Starting at -1 makes the first Next land on index 0, and the first Prev wrap to the last
		// index.
		baseCycleId = -1;
		factoryCycleId = -1;
		
		centerCursor = CCSprite.spriteWithSpriteFrameName("hud_cursor_extra.png");
		centerCursor.setOpacity(0);
		addChild(centerCursor);

		cursorCorners = new CCSprite[4];

		cursorCorners[0] = CCSprite.spriteWithSpriteFrameName("hud_cursor_1.png");
		cursorCorners[0].setAnchorPoint(1, 0);
		addChild(cursorCorners[0]);

		cursorCorners[1] = CCSprite.spriteWithSpriteFrameName("hud_cursor_2.png");
		cursorCorners[1].setAnchorPoint(0, 0);
		addChild(cursorCorners[1]);

		cursorCorners[2] = CCSprite.spriteWithSpriteFrameName("hud_cursor_3.png");
		cursorCorners[2].setAnchorPoint(1, 1);
		addChild(cursorCorners[2]);

		cursorCorners[3] = CCSprite.spriteWithSpriteFrameName("hud_cursor_4.png");
		cursorCorners[3].setAnchorPoint(0, 1);
		addChild(cursorCorners[3]);

		// Corners start at the opacity the current input mode wants, so update does not start a
		// fade on the first frame.
		if (isInTouchMode()) {
			for (int i = 0, l = cursorCorners.length; i < l; i++) {
				cursorCorners[i].setOpacity(0);
			}
		} else {
			for (int i = 0, l = cursorCorners.length; i < l; i++) {
				cursorCorners[i].setOpacity(255);
			}
		}
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		setPosition(winSize.width / 2.0f, winSize.height / 2.0f);

		HudLayer.sharedInstance().addChild(this, -1);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();

		// Both dispatchers are registered with priority 50 and removed again in onExit, so input
		// reaches the cursor only while it is on stage.
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, 50, true);
		CCSonyJoystickDispatcher.sharedDispatcher().addDelegate(this, 50, true);
		
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();

		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		CCSonyJoystickDispatcher.sharedDispatcher().removeDelegate(this);

		unscheduleUpdate();
	}

	public boolean isInTouchMode() {
		return CCDirector.sharedDirector().openGLView().isInTouchMode();
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		boolean consume = true;

		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
		Level.sharedInstance().onFactoryRequestRemoveSelection();

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			if (worldPosition.x > contentSize().width / 2.0f) {
				movementVectorX = -1;
			}
		} break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (worldPosition.x < BackgroundMap.currentMap().contentSize().width - (contentSize().width / 2.0f)) {
				movementVectorX = 1;
			}
		} break;
		case KeyEvent.KEYCODE_DPAD_UP: {
			if (worldPosition.y < BackgroundMap.currentMap().contentSize().height - (contentSize().height / 2.0f)) {
				movementVectorY = 1;
			}
		} break;
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			if (worldPosition.y > contentSize().height / 2.0f) {
				movementVectorY = -1;
			}
		} break;
		// Drops the crate area being placed. It returns false so the event still propagates.
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			if (UnitManagerCollection.sharedInstance().crateAreaInUse != null) {
				UnitManagerCollection.sharedInstance().onCrateAreaUsed();
				consume = false;
			}
		} break;
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Z: {
			if (UnitManagerCollection.sharedInstance().crateAreaInUse != null) {
				UnitManagerCollection.sharedInstance().onCrateAreaRemoved();
			}
			metaKeyCode = keyCode;

			// Auto-repeat events have a repeat count above 0, so holding X/Z does not keep moving
			// the press time forward.
			if (event.getRepeatCount() == 0) {
				metaPressedTime = System.currentTimeMillis();
			}
		} break;
		case KeyEvent.KEYCODE_BUTTON_L1: {
			if (UnitManagerCollection.sharedInstance().crateAreaInUse != null) {
				UnitManagerCollection.sharedInstance().onCrateAreaRemoved();
			}
			metaPressedTime = 0;

			// With X held this steps factories backwards, with Z held bases backwards, otherwise
			// it starts zooming out until the L1 key-up.
			switch (metaKeyCode) {
			case KeyEvent.KEYCODE_BUTTON_X: { cycleFactoryPrev(); } break;
			case KeyEvent.KEYCODE_BUTTON_Z: { cycleBasePrev(); } break;
			default: { BackgroundMap.currentMap().zoomOut(true); } break;
			}
		} break;
		case KeyEvent.KEYCODE_BUTTON_R1: {
			if (UnitManagerCollection.sharedInstance().crateAreaInUse != null) {
				UnitManagerCollection.sharedInstance().onCrateAreaRemoved();
			}
			metaPressedTime = 0;

			switch (metaKeyCode) {
			case KeyEvent.KEYCODE_BUTTON_X: { cycleFactoryNext(); } break;
			case KeyEvent.KEYCODE_BUTTON_Z: { cycleBaseNext(); } break;
			default: { BackgroundMap.currentMap().zoomIn(true); } break;
			}
		} break;
		case KeyEvent.KEYCODE_BUTTON_SELECT: break;
		default: {
			consume = false;
		}
		}

		return consume;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			if (movementVectorX < 0.0f) {
				movementVectorX = 0.0f;
			}
		} break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (movementVectorX > 0.0f) {
				movementVectorX = 0.0f;
			}
		} break;
		case KeyEvent.KEYCODE_DPAD_UP: {
			if (movementVectorY > 0.0f) {
				movementVectorY = 0.0f;
			}
		} break;
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			if (movementVectorY < 0.0f) {
				movementVectorY = 0.0f;
			}
		} break;
		case KeyEvent.KEYCODE_BUTTON_X: {
			// a short tap cycles, a held key acts as modifier
			if (System.currentTimeMillis() - metaPressedTime <= 250)  {
				cycleFactoryNext();
			}
			metaKeyCode = 0;
		} break;
		case KeyEvent.KEYCODE_BUTTON_Z: { 
			if (System.currentTimeMillis() - metaPressedTime <= 250)  {
				cycleBaseNext();
			}
			metaKeyCode = 0;
		} break;
		case KeyEvent.KEYCODE_BUTTON_L1: {
			BackgroundMap.currentMap().zoomOut(false);
		} break;
		case KeyEvent.KEYCODE_BUTTON_R1: {
			BackgroundMap.currentMap().zoomIn(false);
		} break;
		case KeyEvent.KEYCODE_BUTTON_SELECT: {
			// During preparation time this asks for the speed-up once, ignored if already sped up.
			// Otherwise it presses the HUD play speed control.
			if (Level.sharedInstance().preparationTime > 0) {
				if (!Level.sharedInstance().preparationSpeedUp) {
					Level.sharedInstance().onPreparationTimerClicked(null);
				}
			} else {
				HudLayer.sharedInstance().hudSpeedControlPlay.selected();
			}
		} break;
		default: {
		}
		}
	}

	/**
	 * Cursor position in BackgroundMap node space, refreshed by every setPosition. It is read by
	 * the edge checks and by the coin and unit lookups.
	 */
	private CGPoint worldPosition = new CGPoint();

	@Override
	public void update(float dt) {
		if (fadeState != 0) {
			if (fadeAction.isDone()) {
				fadeState = 0;
			}
		}
		
		if (UnitManagerCollection.sharedInstance().crateAreaInUse != null && !isInTouchMode()) {
			// Screen to map coordinates: divide by scale and subtract the scaled map offset. For
			// example, position.x 400, map x -100, scale 2 gives 200 + 50 = 250.
			float x = (position.x / BackgroundMap.currentMap().scale()) - (BackgroundMap.currentMap().position.x / BackgroundMap.currentMap().scale());
			float y = (position.y / BackgroundMap.currentMap().scale()) - (BackgroundMap.currentMap().position.y / BackgroundMap.currentMap().scale());

			float diffX = UnitManagerCollection.sharedInstance().crateAreaInUse.position.x - x;
			float diffY = UnitManagerCollection.sharedInstance().crateAreaInUse.position.y - y;

			// Squared distance above 4, which is more than 2 units. atan2 gives degrees in
			// (-180,180], and +270 then %360 yields 0..360. A crate directly right of the cursor
			// gets 270.
			float diff = (diffX * diffX + diffY * diffY);
			if (diff > 4) {
				float a = (float) Math.atan2(-diffY, diffX);
		        a = (float) (180.0f * a / Math.PI);
		        
				UnitManagerCollection.sharedInstance().crateAreaInUse.destinationAngle = (a + 270) % 360;
				
				// Queued while either tutorial 5 or 6 is still unshown. Only 5 is marked here.
				if (!UserProfile.currentProfile().tutorialDisplayed(5) || !UserProfile.currentProfile().tutorialDisplayed(6)) {
					GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_TUTORIAL_CRATE_AREA_MOVED);

					UserProfile.currentProfile().setTutorialDisplayed(5);
					
					UnitManagerCollection.sharedInstance().crateAreaInUseShowMessageCounter = 0.5f;
				}
			}

			UnitManagerCollection.sharedInstance().crateAreaInUse.forceReorder = true;
			UnitManagerCollection.sharedInstance().crateAreaInUse.setPosition(x, y);
		}

		CGSize winSize = CCDirector.sharedDirector().winSize();
		// A cursor pushed outside the window is recentered, and its corners snap back to the
		// center.
		if (position.x < 0 || position.x > winSize.width || position.y < 0 || position.y > winSize.height) {
			setPosition(winSize.width / 2.0f, winSize.height / 2.0f);
			
			for (int i = 0, l = cursorCorners.length; i < l; i++) {
				cursorCorners[i].setPosition(0, 0);
			}
		}
		
		if (isInTouchMode()) {
			if (fadeState == 0) {
				if (cursorCorners[0].opacity() > 0) {
					fadeAction = CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 0);
					// The first three corners get copies, and the original goes to the last corner
					// so fadeAction.isDone() tracks the whole fade.
					for (int i = 0, l = cursorCorners.length - 1; i < l; i++) {
						cursorCorners[i].runAction((CCActionInterval) fadeAction.copy());
					}
					cursorCorners[cursorCorners.length - 1].runAction(fadeAction);

					fadeState = -1;
				}
			}
		} else {
			if (fadeState == 0) {
				if (cursorCorners[0].opacity() < 255) {
					fadeAction = CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 255);
					for (int i = 0, l = cursorCorners.length - 1; i < l; i++) {
						cursorCorners[i].runAction((CCActionInterval) fadeAction.copy());
					}
					cursorCorners[cursorCorners.length - 1].runAction(fadeAction);

					fadeState = 1;
				}
			}
		}

		if (!joyPadScrollingEnabled) {
			// speed = 2 + accelTime². At 60 fps accelTime grows 0.05 per frame and reaches sqrt(6)
			// ≈ 2.45 after about 0.82 s, where speed hits 8 and stays capped.
			if ((movementVectorX != 0 || movementVectorY != 0) && movementSpeed < CURSOR_MOVEMENT_SPEED_MAX) {
				accelTime += 3 * dt;
				movementSpeed = 2 + accelTime * accelTime;
				if (movementSpeed > CURSOR_MOVEMENT_SPEED_MAX) {
					movementSpeed = CURSOR_MOVEMENT_SPEED_MAX;
				}
			} else if ((movementVectorX == 0 && movementVectorY == 0) && movementSpeed > 0) {
				movementSpeed = 0;
				accelTime = 0;
			}
		}

		float stepX = 0;
		float stepY = 0;
		// Normalizing keeps diagonals at the same speed. For example, (1,1) becomes (0.707,
		// 0.707).
		float l = CGPointExtension.ccpLength(movementVectorX, movementVectorY);
		if (l != 0) {
			l = 1.0f / l;
			stepX = movementVectorX * l;
			stepY = movementVectorY * l;
		}

		float scrollFrameSize = 64;
		
		float destX = position.x + movementSpeed * stepX;
		float destY = position.y + movementSpeed * stepY;
		
		boolean mapScrollX = false;
		boolean mapScrollY = false;
		
		// near the screen border the map scrolls instead of the cursor moving
		if ((destX > scrollFrameSize || stepX >= 0) && (destX < winSize.width - scrollFrameSize || stepX <= 0)) {
		} else {
			destX = position.x;
			mapScrollX = true;
		}
		
		if ((destY > scrollFrameSize || stepY >= 0) && (destY < winSize.height - scrollFrameSize || stepY <= 0)) {
		} else {
			destY = position.y;
			mapScrollY = true;
		}
		
		setPosition(destX, destY);

		if (mapScrollX) {
			if (movementVectorX != 0 && movementSpeed != 0) {
				// Negated because the map moves opposite to the cursor's intended direction.
				BackgroundMap.currentMap().setScrollX(-stepX * movementSpeed);
			}
		}
		if (mapScrollY) {
			if (movementVectorY != 0 && movementSpeed != 0) {
				BackgroundMap.currentMap().setScrollY(-stepY * movementSpeed);
			}
		}

		// Pick radius passed to findUnitByCoord.
		int currentRangeToLook = 32;
		if (!UnitManagerCollection.sharedInstance().hasUnitSelected) {
			currentRangeToLook = 32;
		}
		
		HooverState state = HooverState.Default;
		GameObject objectUnderCursor = null;
		
		// Hover priority is coin, then own unit, then enemy unit, then factory, and none while a
		// crate area is placed. Factories are tested with the screen position, the rest with
		// worldPosition.
		if (UnitManagerCollection.sharedInstance().crateAreaInUse == null) {
			objectUnderCursor = CoinManager.sharedInstance().findCoinByCoord(worldPosition.x, worldPosition.y);
			if (objectUnderCursor != null) {
				state = HooverState.Collect;
			} else {
				objectUnderCursor = UnitManagerCollection.sharedInstance().getPlayerUnitManager().findUnitByCoord(worldPosition.x, worldPosition.y, currentRangeToLook);
				if (objectUnderCursor != null) {
					state = HooverState.Select;
				} else {
					objectUnderCursor = UnitManagerCollection.sharedInstance().getEnemyManager().findUnitByCoord(worldPosition.x, worldPosition.y, currentRangeToLook);
					if (objectUnderCursor != null) {
						state = HooverState.Attack;
					} else {
						ArrayList<GameObjectFactory> factories = Level.sharedInstance().factories;
						for (int i = 0, n = factories.size(); i < n; i++) {
							if (factories.get(i).canTouch(position)) {
								objectUnderCursor = factories.get(i);
								state = HooverState.Select;
								break;
							}
						}
					}
				}
            }
		}
		
		// Over empty ground with a unit selected, the cursor shows the move color.
		if (state == HooverState.Default) {
			if (UnitManagerCollection.sharedInstance().hasUnitSelected) {
				state = HooverState.Move;
			}
		}
		
		switch (state) {
			case Attack: {
				for (int i = 0, n = cursorCorners.length; i < n; i++) {
					cursorCorners[i].setColor(GameConfig.HudConfig.cursorAttackColor);
				}
			} break;
			case Move: {
				for (int i = 0, n = cursorCorners.length; i < n; i++) {
					cursorCorners[i].setColor(GameConfig.HudConfig.cursorMoveColor);
				}
			} break;
			case Select: {
				for (int i = 0, n = cursorCorners.length; i < n; i++) {
					cursorCorners[i].setColor(GameConfig.HudConfig.cursorHooverColor);
				}
			} break;
			case Default: {
				for (int i = 0, n = cursorCorners.length; i < n; i++) {
					cursorCorners[i].setColor(GameConfig.HudConfig.cursorDefaultColor);
				}
			} break;
			case Collect: {
				for (int i = 0, n = cursorCorners.length; i < n; i++) {
					cursorCorners[i].setColor(GameConfig.HudConfig.cursorHooverColor);
				}
			} break;
		}

		// Corner offsets come from objectData dimensions when present, otherwise from the
		// collision circle, assumed to be a CollisionObjectCircle. Without either, the default 10
		// is used.
		if (objectUnderCursor != null) {
			if (enableEnlarge) {
				float ventureX = 10;
				float ventureY = 10;
				float centeringX = 0;
				float centeringY = 0;

				if (objectUnderCursor.objectData != null) {
					CGRect r = objectUnderCursor.objectData.objectDimensions;
					centeringX = r.origin.x;
					centeringY = r.origin.y;
					ventureX = r.size.width;
					ventureY = r.size.height;
				} else {
					if (objectUnderCursor.collisionObj != null) {
						ventureX = ((CollisionObjectCircle) objectUnderCursor.collisionObj).radius();
						ventureY = ((CollisionObjectCircle) objectUnderCursor.collisionObj).radius();
						centeringX = ((CollisionObjectCircle) objectUnderCursor.collisionObj).offsetX();
						centeringY = ((CollisionObjectCircle) objectUnderCursor.collisionObj).offsetY();
					}
	
					ventureX *= BackgroundMap.currentMap().scale();
					ventureY *= BackgroundMap.currentMap().scale();

					// Normalizing (r, r) and scaling by r puts the corners on the circle's
					// diagonal. For example, radius 20 at scale 1.5 gives 30, and the offset
					// becomes (21.2, 21.2).
					CGPointExtension.ccpNormalize(ventureX, ventureY, p);
					p.mult(ventureX);
					ventureX = p.x;
					ventureY = p.y;
				}

				// Grows by 4 per second, so the corners reach the object's bounds in 0.25 s.
				distance += 4.0f * dt;
				if (distance >= 1) {
					distance = 1;
				}

				// Writes the object's screen position into the shared point p.
				BackgroundMap.currentMap().screenPosition(objectUnderCursor, CGPointZero, p);

				float toX = ((p.x - position.x + centeringX));
				float toY = ((p.y - position.y + centeringY));

				// This reduces to position minus enlargeCenterPos, which is 0 while the cursor has
				// not moved since enableEnlarge.
				float fromX = (float) (p.x - enlargeCenterPos.x + centeringX) - toX;
				float fromY = (float) (p.y - enlargeCenterPos.y + centeringY) - toY;

				// move each corner from its start towards the object's bounds
				float subDiffX = (toX - ventureX - fromX) * distance + 0;
				// For example, at distance 0.5 with from 0, toX 40 and ventureX 20, corner 0's x
				// is (40-20-0)*0.5 = 10.
				float subDiffY = (toY + ventureY - fromY) * distance + 0;
				
				cursorCorners[0].setPosition(fromX + subDiffX, fromY + subDiffY);
				
				subDiffX = (toX + ventureX - fromX) * distance + 0;
				subDiffY = (toY + ventureY - fromY) * distance + 0;
				
				cursorCorners[1].setPosition((fromX + subDiffX), (fromY + subDiffY));
				
				subDiffX = (toX - ventureX - fromX) * distance + 0;
				subDiffY = (toY - ventureY - fromY) * distance + 0;
				
				cursorCorners[2].setPosition((fromX + subDiffX), (fromY + subDiffY));
				
				subDiffX = (toX + ventureX - fromX) * distance + 0;
				subDiffY = (toY - ventureY - fromY) * distance + 0;
				
				cursorCorners[3].setPosition((fromX + subDiffX), (fromY + subDiffY));
			}

			// Set when any factory currently has its selection menu open.
			boolean hasBuyMenu = false;
			ArrayList<GameObjectFactory> factories = Level.sharedInstance().factories;
			for (int i = 0, n = factories.size(); i < n; i++) {
				GameObjectFactory factory = factories.get(i);
				if (factory.selectionMenu != null) {
					hasBuyMenu = true;
					break;
				}
			}

			// The center marker fades out after 0.25 s while a buy menu is open.
			if (hasBuyMenu && centerCursor.opacity() > 0 && CCActionManager.sharedManager().numberOfRunningActionsInTarget(centerCursor) == 0) {
				centerCursor.runAction(CCSequence.actions(
						CCDelayTime.actionWithDuration(CCDelayTime.class, 0.25f),
						CCFadeTo.actionWithDuration(CCFadeTo.class, 0.25f, 0)));
			}

			if (centerCursor.opacity() == 0 && CCActionManager.sharedManager().numberOfRunningActionsInTarget(centerCursor) == 0) {
				if (!enableEnlarge) {
					if (isInTouchMode() || hasBuyMenu) {
						// CCCallFunc reaches enableEnlarge by this name string, so renaming the
						// method requires changing these strings too.
						centerCursor.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, this, "enableEnlarge"));
					} else {
						centerCursor.runAction(CCSequence.actions(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.15f, 255),
							CCCallFunc.actionWithTarget(CCCallFunc.class, this, "enableEnlarge")));
					}
				} else {
					if (!hasBuyMenu && !isInTouchMode()) {
						centerCursor.runAction(CCSequence.actions(
								CCDelayTime.actionWithDuration(CCDelayTime.class, 0.25f),
								CCFadeTo.actionWithDuration(CCFadeTo.class, 0.25f, 255)));
					}
				}
			}
		} else {
			// The corners glide back to the center over 0.25 s. Only corner 0 is checked for its
			// position and running actions.
			enableEnlarge = false;

			if (cursorCorners[0].position.x != 0 && CCActionManager.sharedManager().numberOfRunningActionsInTarget(cursorCorners[0]) == 0) {
				cursorCorners[0].runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.25f, 0, 0));
				cursorCorners[1].runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.25f, 0, 0));
				cursorCorners[2].runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.25f, 0, 0));
				cursorCorners[3].runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.25f, 0, 0));
			}

			if (centerCursor.opacity() > 0 && CCActionManager.sharedManager().numberOfRunningActionsInTarget(centerCursor) == 0) {
				centerCursor.runAction(CCSequence.actions(
						CCDelayTime.actionWithDuration(CCDelayTime.class, 0.25f),
						CCFadeTo.actionWithDuration(CCFadeTo.class, 0.25f, 0)));
			}
		}
    }

	/**
	 * Called only through the CCCallFunc actions. It captures the start point of the corner
	 * animation and restarts the interpolation at 0.
	 */
	public void enableEnlarge() {
		enableEnlarge = true;
		enlargeCenterPos.x = position.x;
		enlargeCenterPos.y = position.y;

		distance = 0;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);

		worldPosition.set(BackgroundMap.currentMap().convertToNodeSpace(position));

		// bullet-proof cursor
		float padX = contentSize().width / 2.0f;
		if (worldPosition.x < padX && movementVectorX < 0) {
			// For example, padX 16 places x at map x 15, converted back to window space. The y
			// branch also passes through convertToGL before use.
			CGPoint p = CGPointMake(padX - 1, 0);
			p = BackgroundMap.currentMap().convertToWindowSpace(p);
			super.setPosition(p.x, position.y);
			movementVectorX = 0;
		} else if (worldPosition.x > (BackgroundMap.currentMap().contentSize().width - padX) && movementVectorX > 0) {
			CGPoint p = CGPointMake(BackgroundMap.currentMap().contentSize().width - padX + 1, 0);
			p = BackgroundMap.currentMap().convertToWindowSpace(p);
			super.setPosition(p.x, position.y);
			movementVectorX = 0;
		}
		
		float padY = contentSize().height / 2.0f;
		if (worldPosition.y < padY && movementVectorY < 0) {
			CGPoint p = CGPointMake(0, padY - 1);
			p = BackgroundMap.currentMap().convertToWindowSpace(p);
			p = CCDirector.sharedDirector().convertToGL(p);
			super.setPosition(position.x, p.y);
			movementVectorY = 0;
		} else if (worldPosition.y > (BackgroundMap.currentMap().contentSize().height - padY) && movementVectorY > 0) {
			CGPoint p = CGPointMake(0, BackgroundMap.currentMap().contentSize().height - padY + 1);
			p = BackgroundMap.currentMap().convertToWindowSpace(p);
			p = CCDirector.sharedDirector().convertToGL(p);
			super.setPosition(position.x, p.y);
			movementVectorY = 0;
		}
	}

	@Override
	public boolean ccJoystickDown(PointerData data) {
		boolean consume = false;

		if (data.padID == 0) {
			consume = true;
			joyPadScrollingEnabled = true;
		}
		
		return consume;
	}

	@Override
	public void ccJoystickMoved(PointerData data) {
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
		Level.sharedInstance().onFactoryRequestRemoveSelection();

		if (data.padID == 0) {
			// pad values range 0..254 with 127 as the center
			float x = data.touchX - 127;
			// The y value is inverted so pushing up gives positive y. For example, touchX 190
			// gives x 63.
			float y = 127 - data.touchY;

			if ((worldPosition.x < contentSize().width / 2.0f && x < 0) || 
					(worldPosition.x > BackgroundMap.currentMap().contentSize().width - (contentSize().width / 2.0f) && x > 0)) {
				x = 0;
			}
			if ((worldPosition.y < contentSize().height / 2.0f && y < 0) || 
					(worldPosition.y > BackgroundMap.currentMap().contentSize().height - (contentSize().height / 2.0f) && y > 0)) {
				y = 0;
			}
			
			float l = CGPointExtension.ccpLength(x, y);
			// For example, x 63 and y 0 give speed 63/127*8 ≈ 3.97 and a vector of (0.496, 0).
			movementSpeed = l / 127.0f * CURSOR_MOVEMENT_SPEED_MAX;

			movementVectorX = x / 127.0f;
			movementVectorY = y / 127.0f;
		}
	}

	@Override
	public void ccJoystickUp(PointerData data) {
		// Stops all motion and resets acceleration, so later key input starts from speed 2 again.
		if (data.padID == 0) {
			joyPadScrollingEnabled = false;
			movementSpeed = 0;
			movementVectorX = 0;
			movementVectorY = 0;
			accelTime = 0;
		}
	}

	/**
	 * Last visited indices into the bases array and the factories list, kept between calls for
	 * wrap-around cycling.
	 */
	private int baseCycleId;
	private int factoryCycleId;
	
	/**
	 * Delegates to the first unit manager whose owner is 0.
	 */
	public void cycleUnitNext() {
		ArrayList<UnitManager> unitManager = UnitManagerCollection.sharedInstance().unitManager;
		for (int i = 0, l = unitManager.size(); i < l; i++) {
			if (unitManager.get(i).owner == 0) {
				unitManager.get(i).cycleUnitNext();
				break;
			}
		}
	}
	
	public void cycleUnitPrev() {
		ArrayList<UnitManager> unitManager = UnitManagerCollection.sharedInstance().unitManager;
		for (int i = 0, l = unitManager.size(); i < l; i++) {
			if (unitManager.get(i).owner == 0) {
				unitManager.get(i).cycleUnitPrev();
				break;
			}
		}
	}

	/**
	 * Runs only while basesLeft > 0. A base that is not alive is skipped by recursing to the next
	 * index, and each recursion step also counts the user event.
	 */
	public void cycleBaseNext() {
		if (Level.sharedInstance().basesLeft > 0) {
			GameObjectBase[] bases = Level.sharedInstance().bases;
			
			baseCycleId++;
			if (baseCycleId >= bases.length) {
				baseCycleId = 0;
			}
			
			if (bases[baseCycleId].alive) {
				bases[baseCycleId].centerOnScreen();
			} else {
				cycleBaseNext();
			}
			
			UserProfile.currentProfile().countUserEvent(10);
		}
	}
	
	public void cycleBasePrev() {
		if (Level.sharedInstance().basesLeft > 0) {
			GameObjectBase[] bases = Level.sharedInstance().bases;
			
			baseCycleId--;
			if (baseCycleId < 0) {
				baseCycleId = bases.length - 1;
			}
			
			if (bases[baseCycleId].alive) {
				bases[baseCycleId].centerOnScreen();
			} else {
				cycleBasePrev();
			}
			
			UserProfile.currentProfile().countUserEvent(10);
		}
	}

	/**
	 * Wraps the index at the list size, then centers the view on that factory.
	 */
	public void cycleFactoryNext() {
		ArrayList<GameObjectFactory> factories = Level.sharedInstance().factories;
		if (factories.size() > 0) {
			factoryCycleId++;
			if (factoryCycleId >= factories.size()) {
				factoryCycleId = 0;
			}
			
			factories.get(factoryCycleId).centerOnScreen();
			
			UserProfile.currentProfile().countUserEvent(11);
		}
	}
	
	public void cycleFactoryPrev() {
		ArrayList<GameObjectFactory> factories = Level.sharedInstance().factories;
		if (factories.size() > 0) {
			factoryCycleId--;
			if (factoryCycleId < 0) {
				factoryCycleId = factories.size() - 1;
			}
			
			factories.get(factoryCycleId).centerOnScreen();
			
			UserProfile.currentProfile().countUserEvent(11);
		}
	}

	/**
	 * Clears movement and acceleration without touching joyPadScrollingEnabled.
	 */
	public void forceStop() {
		movementVectorX = 0;
		movementVectorY = 0;
		movementSpeed = 0;
		accelTime = 0;
	}

	/**
	 * Chosen each frame in update to pick the corner tint. Select and Collect share the hover
	 * color.
	 */
	private static enum HooverState {
        Default,
        Select,
        Move,
        Attack,
        Collect
    }
}

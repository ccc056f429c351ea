/*
 * A map building that sells units to the player. Touching it, or releasing the centre key with the
 * cursor on it, opens a menu of the unit types from its level data that are not locked, fanned
 * over an arc and showing prices. Picking an item creates a unit and, if cash covers its cost,
 * sets spawnNewUnit. Each frame, update then tries to place that pending unit at the spawn point
 * below the building, charging for it only when the spot is free. Until it can place the unit,
 * update pushes blocking player units aside. Touches that drag away from the building are handed
 * on to the map. destroy clears allowProduction and unregisters the touch and key delegates.
 */
package dy.android.at.flowerdefense.objects;

import static com.dy.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.dy.android.CoreGraphics.CGGeometry.CGPointZero;

import android.util.Log;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTouchDelegateProtocol;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.collision.CollisionObjectCircle;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;
import dy.android.at.flowerdefense.wave.WaveConfig;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypes;

import java.util.HashMap;

/**
 * Of its fields, only units and allowProduction carry Annotation.Save; syncStatus reacts to the
 * allowProduction value once objects are synced.
 */
@Annotation.SavedObject
public class GameObjectFactory extends GameObjectAmbient implements CCTouchDelegateProtocol.CCTargetedTouchDelegate,
		CCKeyDelegate {

	// Default raw res to be used when the Factory is purchased
	private final static int FACTORY_PURCHASE_SOUND = R.raw.generic_buy_unit;
	/**
	 * Both sound ids are loaded into the AudioPlayer instances in initWithDictionary.
	 */
	private final static int FACTORY_REJECT_SOUND = R.raw.generic_locked;

	/**
	 * Squared pixel radius (48 px gives 2304), because rangeToBase returns a squared distance; the
	 * map's enlargeTouchArea may scale it before use.
	 */
	private static int FACTORY_TOUCH_RANGE = 48 * 48;
	/**
	 * Compared with a squared distance, so it means 4 units: closer than that, the unit-to-spawn
	 * vector is too short to give a usable direction.
	 */
	private static int MIN_DISTANCE_TO_SPAWNING_POINT_FOR_REGULAR_BEST_VECTOR = 16; // squared
																					// value
	private static int BUFFER_SPACE_FOR_CREATION = 11;

	// unit types this factory can produce
	public WaveConfig.UnitTypes[] objects;

	// spawn position for new units
	public float createX;
	/**
	 * Spawn point, set to 84 below the building's position so new units appear in front of it.
	 */
	public float createY;

	/**
	 * Non-null while the menu is open or still closing; key handlers and updatePriceColors use it
	 * as the open flag, and only removeSelection clears it.
	 */
	public Menu selectionMenu;

	/**
	 * Built by createUnit and kept across frames until update places it; set to null when a
	 * purchase is rejected.
	 */
	private GameObjectUnit newUnit; // for collission check and movement

	/**
	 * True from an accepted purchase until update places the unit; while set, menu picks and new
	 * touches on the building are ignored.
	 */
	public boolean spawnNewUnit;

	/**
	 * Becomes true once a touch moves more than 16 units, after which move and end events are
	 * forwarded to the map.
	 */
	private boolean stoppedAfterDraggingMap;

	// positions on touch to check if dragged
	private float startDragX, startDragY;

	/**
	 * One label per menu item; the arrays are one longer than objects, so the last slot stays
	 * null. Each label's tag holds its price.
	 */
	private CCLabelAtlas[] priceLabel;

	/**
	 * Index into objects for d-pad navigation; the key handlers keep it between 0 and
	 * objects.length - 1.
	 */
	private int selectedItem;

	// sounds
	private AudioPlayer factoryPurchase, factoryReject;

	/**
	 * Semicolon-separated UnitTypes names read from the level dictionary.
	 */
	@Annotation.Save
	protected String units;

	/**
	 * Cleared by destroy; every touch and key path that opens the menu or buys a unit requires it.
	 */
	@Annotation.Save
	private boolean allowProduction;

	/**
	 * Created at most once, the first frame tutorial 9 is available.
	 */
	private QuickTutorialBox tutorialBox;

	/**
	 * 7 if the building can produce a Tank, otherwise 6; used as the purchase event and as the
	 * tutorial box's event.
	 */
	private int eventId;

	/**
	 * super must run first because position, read below for the spawn point, is set there. The
	 * method then builds objects, registers the touch and key delegates, starts per-frame updates,
	 * loads sounds, picks the event id, and notifies the level last.
	 */
	@Override
	public void initWithDictionary(NSDictionary dict, Level level, BackgroundMap bgMap) {
		super.initWithDictionary(dict, level, bgMap);

		units = dict.getStringValue("units");

		createX = position.x;
		createY = position.y - 84;
		allowProduction = true;

		// Without a units entry, objects is empty and the menu has no unit items.
		if (units != null) {
			String[] unitTypes = units.split(";");
			UnitTypes[] lockedTypes = Level.sharedInstance().getLockedUnitTypes();
			UnitTypes[] temp = new UnitTypes[unitTypes.length];
			int unitCount = 0;

			for (int i = 0; i < unitTypes.length; i++) {

				// UnitTypes.valueOf throws IllegalArgumentException on a name that is not an enum
				// constant; nothing here catches it.
				UnitTypes type = UnitTypes.valueOf(unitTypes[i]);
				boolean unitLocked = false;

				for (int j = 0; j < lockedTypes.length; j++) {
					if (lockedTypes[j] == type) {
						unitLocked = true;
						break;
					}
				}

				if (!unitLocked) {
					temp[unitCount] = type;
					unitCount++;
				}
			}

			// Compacts the filtered types to the exact count. For example, a two-entry list whose
			// second type is locked leaves temp as [first, null] and objects with length 1.
			objects = new UnitTypes[unitCount];
			for (int i = 0; i < unitCount; i++) {
				objects[i] = temp[i];
			}
		} else {
			objects = new UnitTypes[0];
		}

		// Priority 49 with swallowing, so a touch this object claims in ccTouchBegan is not passed
		// on to other targeted delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 49, true);
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, 49, true);

		// Drives update(dt) every frame, which shows the tutorial and places pending units.
		scheduleUpdate();

		factoryPurchase = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx,
				FACTORY_PURCHASE_SOUND);
		factoryReject = AudioPlayer.createWithSound(AudioPlayer.PlayerType.SoundPool, AudioPlayer.SoundType.Sfx,
				FACTORY_REJECT_SOUND);

		// The Tank check scans every entry, so a Tank anywhere in the list selects event 7.
		eventId = 6;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == UnitTypes.Tank) {
				eventId = 7;
			}
		}

		level.onFactoryCreated(this);
	}

	/**
	 * Acts as a toggle: when no menu exists it closes HUD overlays, clears the level's selection
	 * and any selected unit, then builds the menu; otherwise it starts closing the menu.
	 */
	public void initFactorySelection() {
		// trigger event if not yet done
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);

		Level.sharedInstance().onFactoryRequestRemoveSelection();

		// deselect unit
		if (UnitManagerCollection.sharedInstance().hasUnitSelected
				&& UnitManagerCollection.sharedInstance().unitSelected != null) {
			UnitManagerCollection.sharedInstance().unitSelected.onDeselect();
		}

		// Items are added in objects order, so child index i and tag i both match objects[i];
		// updateSelectedItem relies on this.
		if (selectionMenu == null) {

			// init otems array
			CCMenuItem[] items = new CCMenuItem[objects.length + 1];
			priceLabel = new CCLabelAtlas[objects.length + 1];

			for (int e = 0; e < objects.length; e++) {
				items[e] = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite( //
						CCSprite.spriteWithSpriteFrameName("hud_unitbuy_unselected.png"),
						CCSprite.spriteWithSpriteFrameName("hud_unitbuy_selected.png"), this,
						"doTheSelection");
				// The tag is the index into objects that doTheSelection passes to createUnit.
				items[e].setTag(e);

				// add icon
				UnitTypes ut = objects[e];
				// The unit icon is added at z -1 so it draws behind the button sprite.
				CCSprite u = CCSprite.spriteWithSpriteFrameName(Level.sharedInstance().playerFraction.factoryImages.get(ut));
				u.setAnchorPoint(0.5f, 0.5f);
				u.setPosition(items[e].contentSize().width / 2f, items[e].contentSize().height / 2f);
				items[e].addChild(u, -1);

				// set default position
				items[e].setPosition(0, 0);

				// add text label
				priceLabel[e] = CCLabelAtlas.labelWithString( //
						CCLabelAtlas.class, //
						"0123456789".toString(), //
						"fonts/hud_font.png", //
						16, 32, '.');
				priceLabel[e].setAnchorPoint(0.5f, 0.5f);
				priceLabel[e].setScale(0.6f);
				priceLabel[e].setPosition(61, 22);
				priceLabel[e].setString(""
						+ String.valueOf(Level.sharedInstance().playerFraction.factoryCosts.get(ut)));
				// Storing the price in the tag lets updatePriceColors compare against cash without
				// looking the type up again.
				priceLabel[e].setTag(Level.sharedInstance().playerFraction.factoryCosts
						.get(ut));

				items[e].addChild(priceLabel[e], 1);

				// get item position
				float deg = (float) (((float) (180 / objects.length) * ((e + 0.5f)) - 90) / 180f * Math.PI);
				float x = ((float) Math.sin(deg)) * 88f;
				float y = ((float) Math.cos(deg)) * 72f - 48f;

				// Each item starts at the centre point with scale 0, bounces to full size over
				// 0.75 s and slides to its arc slot over 0.3 s.
				items[e].setPosition(0, -48);
				items[e].setScale(0);
				items[e].runAction(CCActionEase.CCEaseBounceOut.actionWithAction(
						CCEaseBounceOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f,
								1)));
				items[e].runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.3f,
						CGPointMake(x, y)));
			}

			selectionMenu = Menu.menuWithItems(items);

			// The menu uses its own touch priority of -51, separate from this object's 49.
			selectionMenu.setTouchPriority(-51);
			// Items are positioned relative to the menu, which sits at the building's position.
			selectionMenu.setPosition(position.x, position.y);

			// Every opening starts with the first item selected and prices coloured for current
			// cash.
			selectedItem = 0;
			updatePriceColors();

			BackgroundMap.currentMap().hooverLayer().addChild(selectionMenu);
		} else {
			// A second open request while a menu exists closes it instead.
			closeFactorySelection();
		}
	}

	/**
	 * Prices above current cash turn red and the rest white. A price equal to cash stays white,
	 * matching the <= test in createUnit. The null last slot is skipped, and nothing happens while
	 * the menu is closed.
	 */
	public void updatePriceColors() {
		if (selectionMenu != null) {
			for (int e = 0; e < priceLabel.length; e++) {
				if (priceLabel[e] != null) {
					if (priceLabel[e].tag() > Level.sharedInstance().currentCash()) {
						priceLabel[e].setColor(0xff, 0x00, 0x00);
					} else {
						priceLabel[e].setColor(0xff, 0xff, 0xff);
					}
				}
			}
		}

	}

	/**
	 * Every item slides back to the origin and shrinks away, then calls removeSelection.
	 * selectionMenu stays set during the animation, so a new open request in that time closes the
	 * menu again rather than building a second one.
	 */
	public void closeFactorySelection() {
		if (selectionMenu != null) {
			// for each item on the menu retract items and remove afterwards
			for (int e = 0; e < selectionMenu.children().size(); e++) {
				CCSequence seq = CCSequence.actions(CCEaseSineIn.actionWithAction(CCEaseSineIn.class,
						CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 0)),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeSelection"));

				((CCNode) selectionMenu.children().get(e)).runAction(CCMoveTo.actionWithDuration(
						CCMoveTo.class, 0.125f, CGPointZero));
				((CCNode) selectionMenu.children().get(e)).runAction(seq);
			}
		}
	}

	/**
	 * Runs once per item from the closing sequences; the null check makes every call after the
	 * first do nothing.
	 */
	public void removeSelection() {
		if (selectionMenu != null) {
			selectionMenu.removeFromParentAndCleanup(true);
			selectionMenu = null;
		}
	}

	/**
	 * Requires an open menu. It reads children by index, so it assumes the first objects.length
	 * children are the unit items in objects order.
	 */
	public void updateSelectedItem() {
		for (int i = 0; i < objects.length; i++) {
			CCMenuItem m = (CCMenuItem) selectionMenu.children().get(i);

			if (i == selectedItem) {
				m.selected();
			} else {
				m.unselected();
			}
		}
	}

	// the callback method to find what tag was selected
	public void doTheSelection(Object o) {
		// Invoked by name through the menu item's selector string, so renaming it breaks the menu.
		// No unit is created while another one is still pending.
		if (!spawnNewUnit) {
			CCMenuItem m = (CCMenuItem) o;
			createUnit(m.tag());
		}

		// Called with the item's tag whether or not a unit was created above.
		EnjoyitFlowerdefensePro.shopBuyItemShibing(GameObjectFactory.this, ((CCMenuItem) o).tag());
	}

	/**
	 * Instantiates the unit class for objects[uList] by reflection, attaches it to the player unit
	 * manager and places it at the spawn point. Coins are not removed here; update removes them
	 * when the unit is actually placed. Reflection failures are logged, and spawnNewUnit stays
	 * unchanged.
	 */
	public void createUnit(int uList) {
		@SuppressWarnings("rawtypes")
		Class clazz;
		try {
			UnitTypes ut = objects[uList];
			clazz = Level.sharedInstance().playerFraction.getUnitClass(ut);

			newUnit = (GameObjectUnit) clazz.newInstance();
			newUnit.initWithUnitManager(UnitManagerCollection.sharedInstance().getPlayerUnitManager());

			newUnit.setPosition(createX, createY);

			// Cost equal to cash is accepted; for example, cost 100 with cash 100 passes.
			if (newUnit.costs <= Level.sharedInstance().currentCash()) {
				spawnNewUnit = true;
				Sound.startSound(factoryPurchase);
				// Send an event for the purchase action
				GameEventDispatcher.sharedDispatcher().queueMessage(eventId, this);
				Level.sharedInstance().setAchievementBitTrigger(2);
				

				// Show tutorial
				if (!UserProfile.currentProfile().tutorialDisplayed(1)
						&& !UserProfile.currentProfile().tutorialDisplayed(2)) {
					UserProfile.currentProfile().setTutorialDisplayed(2);

					QuickTutorialBox box = QuickTutorialBox.createWithGameEvent(100,
							R.string.T_QUICK_TIP_SELECT_UNIT, false, "textbox_button_x.png");
					box.setPosition(newUnit.position.x, newUnit.position.y + 8);
					box.attachToObject(newUnit);
					BackgroundMap.currentMap().hooverLayer().addChild(box);
				}

				UserProfile.currentProfile().setTutorialDisplayed(9);

			} else {
				newUnit = null;
				Sound.startSound(factoryReject);
			}

			Log.i("Factory", "adding Object: " + objects[uList]);
		} catch (IllegalAccessException e) {
			Log.e("MapParser", "Cannot access constructor for object class: " + objects[uList]);
		} catch (InstantiationException e) {
			Log.e("MapParser", "Cannot instantiat object class: " + objects[uList]);
		}
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		/**
		 * If Tutorial is enabled, display a Label over the factory icon explaining how to do...
		 */
		if (UserProfile.currentProfile().tutorialAvailable(9) && this.tutorialBox == null) {

			// pick the tip text matching the factory's purchase event
			int textId = (eventId == 6 ? R.string.T_QUICK_TIP_BUY_UNIT_SOLDIER :
				R.string.T_QUICK_TIP_BUY_UNIT_TANK);
			

			// Because tutorialBox stays set after creation, this block runs at most once per
			// factory.
			this.tutorialBox = QuickTutorialBox.createWithGameEvent(this.eventId, textId, false, "textbox_button_x.png");
			this.tutorialBox.setPosition(position.x, position.y);
			this.tutorialBox.attachToObject(this);
			BackgroundMap.currentMap().hooverLayer().addChild(this.tutorialBox);
		}

		// Tests the pending unit's circle at its own position (offset 0,0). If the spot is free
		// but cash has dropped below the cost, the unit stays pending and is retried every frame.
		if (spawnNewUnit) {
			// try to add to new position
			// collission check
			GameObject collidesWith = CollisionManager.sharedInstance()
					.checkCollissionForObject(newUnit.collisionObj, 0, 0);

			if (collidesWith == null) {
				if (newUnit.costs <= Level.sharedInstance().currentCash()) {
					UnitManagerCollection.sharedInstance().createPlayerUnit(newUnit, createX,
							createY);
					newUnit.playSelectionSound();

					// Remove coins
					Level.sharedInstance().removeCoins(newUnit.costs);

					spawnNewUnit = false;
				}
			} else {
				// try to push the units out of the way to create size to spawn
				UnitManager um = UnitManagerCollection.sharedInstance().getPlayerUnitManager();

				// check each unit for a possible collission
				for (GameObjectUnit gou : um.units) {
					if (gou.collisionObj != null) {
						// Squared distance from this unit to the spawn point, compared below with
						// a squared radius.
						float distance = (gou.position.x - createX) * (gou.position.x - createX) + //
								(gou.position.y - createY) * (gou.position.y - createY);
						CollisionObjectCircle c1 = (CollisionObjectCircle) gou.collisionObj;
						CollisionObjectCircle c2 = (CollisionObjectCircle) newUnit.collisionObj;
						// Clearance needed between the two circles. For example, radii 10 and 12
						// give rad 33, so units with a squared distance below 1089 are in the way.
						float rad = c1.radius() + c2.radius() + BUFFER_SPACE_FOR_CREATION;
						float rad3 = 1.0f;

						// Units already following a path or being dragged are left alone.
						if (distance < rad * rad && !gou.pathIsSet && !gou.isInDragMode) {
							float vX, vY;

							if (distance > MIN_DISTANCE_TO_SPAWNING_POINT_FOR_REGULAR_BEST_VECTOR) {
								// get vector OUT from center to unit
								distance = (float) Math.sqrt(distance);
								// Unit direction pointing from the spawn point out through the
								// blocking unit.
								vX = (gou.position.x - createX) / distance; // normleft
								vY = (gou.position.y - createY) / distance; // normtop
							} else {
								// near the spawning point, get the vector from the center of the
								// spawning point to the unit and outwards to find the best vector
								// to use

								distance = (createX - this.position.x) * (createX - this.position.x)
										+ (createY - this.position.y)
										* (createY - this.position.y);
								// Direction from the building to the spawn point. With createY 84
								// below the position, this is (0,-84)/84 = (0,-1).
								distance = (float) Math.sqrt(distance);
								vX = (createX - this.position.x) / distance;
								vY = (createY - this.position.y) / distance;
							}
							// the unit vector around the center of the spawning
							// point or near it

							// directions tried alternately on both sides of the best vector
							int maxSteps = 36;
							GameObjectUnit bestMoveableUnit = null;
							float bestVX = 0, bestVY = 0;

							boolean foundExit = false;

							// For i from 1 to 35, value = i/2 and sign alternates +1 and -1, with
							// steps of PI/18 (10 degrees). This tries the base direction first,
							// then -10, +10, -20, +20 degrees and so on, up to ±170.
							for (int i = 1; i < maxSteps; i++) {
								int value = i / 2;
								int sign = (i % 2) * 2 - 1;

								// find the vector orientated around the best vector and
								// get closer near the limit of search
								double currentAngle = (double) Math.atan2(-vY, vX)
										+ Math.PI / 2.0f + ((double) value) * Math.PI / (maxSteps / 2)
										* sign;

								// The atan2(-vY, vX)+PI/2 angle fed into sin and cos returns the
								// base vector itself at offset zero. For (0,-1), the angle is PI,
								// which gives (0,-1).
								float nextVX = (float) Math.sin(currentAngle);
								float nextVY = (float) Math.cos(currentAngle);

								// The offset is relative to the unit's current position, so this
								// tests the unit's circle at the candidate spot createX +
								// nextVX*rad, createY + nextVY*rad.
								collidesWith = CollisionManager.sharedInstance()
										.checkCollissionForObject( //
												gou.collisionObj, //
												createX - gou.position.x + nextVX * rad,
												createY - gou.position.y + nextVY * rad);

								// If the candidate spot is blocked by a unit whose manager owner
								// is 0, the first such unit that could itself move rad+rad3 out
								// along this direction is remembered as a fallback.
								if (collidesWith instanceof GameObjectUnit) {
									GameObjectUnit cu = (GameObjectUnit) collidesWith;

									if (bestMoveableUnit == null
											&& cu.parentManager.owner == 0) {

										CollisionObjectCircle c3 = (CollisionObjectCircle) cu.collisionObj;
										rad3 = c1.radius() + c3.radius()
												+ BUFFER_SPACE_FOR_CREATION;

										// default back to this vector
										if (CollisionManager.sharedInstance()
												.checkCollissionForObject( //
														cu.collisionObj, //
														createX - cu.position.x
																+ (rad + rad3) * nextVX,
														createY - cu.position.y
																+ (rad + rad3) * nextVY) == null) {
											bestMoveableUnit = cu;

											// use the default vector to the outside for the best
											// unit
											bestVX = nextVX;
											bestVY = nextVY;
										}
									}
								}

								// empty space found
								if (collidesWith == null) {
									// A spot free of objects must also be free of map collision
									// before the unit is moved there.
									if (CollisionManager.sharedInstance()
											.checkCollisionWithMap( //
													gou.collisionObj, //
													createX - gou.position.x + nextVX * rad,
													createY - gou.position.y + nextVY * rad) == null) {
										// Sends the unit to the free spot, records this factory as
										// the pusher, and stops trying further directions.
										gou.setTargetPosition( //
												createX + nextVX * rad, //
												createY + nextVY * rad, //
												false);

										gou.setPushedFromFactory(this);
										foundExit = true; // exit here
										break;
									}
								}
							}

							// friendly unit found near the factory, but full size to push it out
							// of the way
							if (!foundExit && bestMoveableUnit != null) {
								bestMoveableUnit.setTargetPosition( //
										createX + (rad + rad3) * bestVX, //
										createY + (rad + rad3) * bestVY, //
										false);

								bestMoveableUnit.setPushedFromFactory(this);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Once production is stopped and the delegates are removed, the building no longer reacts to
	 * touches or keys.
	 */
	@Override
	public void destroy() {
		super.destroy();

		allowProduction = false;

		GameEventDispatcher.sharedDispatcher().queueMessage( //
				GameEvent.EVENT_OBJECT_DESTROYED, this);
		Level.sharedInstance().onFactoryDestroyed(this);

		removeDispatchers();
	}

	/**
	 * Converts the point into map space and returns its squared distance to the building, for
	 * comparison with the squared touch range. Key handlers pass the cursor position through the
	 * same conversion.
	 */
	public float rangeToBase(CGPoint location) {
		location = BackgroundMap.currentMap().convertToNodeSpace(location);

		float distance = (location.x - position.x) * (location.x - position.x)
				+ (location.y - position.y) * (location.y - position.y);

		return distance;
	}

	public boolean canTouch(CGPoint location) {
		return (rangeToBase(location) < touchRangeBasedOnScale() && allowProduction);
	}

	/**
	 * The enlarged range is truncated to an int before being returned as a float.
	 */
	private float touchRangeBasedOnScale() {
		float currentRangeToLook = (float) FACTORY_TOUCH_RANGE;
		return (int) BackgroundMap.currentMap().enlargeTouchArea(currentRangeToLook);
	}

	// check touch if map can be grabbed
	// this object grabs the touch for better reactions with mapdragging
	@Override
	public boolean ccTouchBegan(UITouch e) {

		// location inside map
		CGPoint location = CCDirector.sharedDirector().convertToGL(e.locationInView());
		// Records the start point in map space for drag detection. The touch is claimed only when
		// it is near the building, no unit is pending and production is allowed.
		CGPoint locationNS = BackgroundMap.currentMap().convertToNodeSpace(location);
		startDragX = locationNS.x;
		startDragY = locationNS.y;

		// Reset at every new touch, so a cancelled touch leaves no drag state behind.
		stoppedAfterDraggingMap = false;

		return rangeToBase(location) < touchRangeBasedOnScale() && !spawnNewUnit
				&& allowProduction;
	}

	@Override
	public void ccTouchMoved(UITouch e) {
		// Once the finger has moved more than 16 units (256 squared) from the start, the map takes
		// over. startTouchBegan receives map position plus point so scrolling starts at once.
		CGPoint location = CCDirector.sharedDirector().convertToGL(e.locationInView());
		location = BackgroundMap.currentMap().convertToNodeSpace(location);

		float x = location.x;
		float y = location.y;

		if (!stoppedAfterDraggingMap) {
			if ((startDragX - x) * (startDragX - x) + (startDragY - y)
					* (startDragY - y) > 256) {
				stoppedAfterDraggingMap = true;

				// move map around as far as possible
				// passing a "firstpoint-begin" cause of immediate scrolling
				BackgroundMap.currentMap().startTouchBegan( //
						BackgroundMap.currentMap().position.x + x,
						BackgroundMap.currentMap().position.y + y);
			}
		} else {
			// let map do the moving
			BackgroundMap.currentMap().ccTouchMoved(e);
		}

	}

	@Override
	public void ccTouchEnded(UITouch e) {

		// A touch that never dragged opens or closes the menu, but only if the range and state
		// checks still pass at release.
		CGPoint location = CCDirector.sharedDirector().convertToGL(e.locationInView());

		// exit here and let map finish scrolling
		if (!stoppedAfterDraggingMap) {
			if (rangeToBase(location) < touchRangeBasedOnScale() && !spawnNewUnit
					&& allowProduction) {
				initFactorySelection();
			}
		} else {
			BackgroundMap.currentMap().ccTouchEnded(e);
		}

	}

	@Override
	public void ccTouchCancelled(UITouch e) {
	}

	/**
	 * Navigation keys are consumed only while the menu exists. Only the first key-down event
	 * (repeat count 0) moves the selection, so holding a key moves it by one item.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (selectionMenu != null) {
				if (event.getRepeatCount() == 0) {

					// Moving left past the first item clamps back to 0 without redrawing.
					selectedItem--;

					if (selectedItem >= 0) {
						updateSelectedItem();
					} else {
						selectedItem = 0;
					}
				}

				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (selectionMenu != null) {
				if (event.getRepeatCount() == 0) {

					selectedItem++;

					if (selectedItem < objects.length) {
						updateSelectedItem();
					} else {
						selectedItem = objects.length - 1;
					}
				}

				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Up, down and BUTTON_Z all close an open menu.
			if (selectionMenu != null) {
				closeFactorySelection();
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BUTTON_Z:
			if (selectionMenu != null) {
				closeFactorySelection();
				return true;
			}
			break;

		// Consumed only when no crate area is in use and the cursor is within range, so this
		// building takes the centre press ahead of other selections; the action itself happens on
		// key up.
		case KeyEvent.KEYCODE_DPAD_CENTER:

			// clear other stacked units
			UnitManagerCollection.sharedInstance().clearCycleStacks();

			if (UnitManagerCollection.sharedInstance().crateAreaInUse == null) {

				CGPoint location = new CGPoint(Level.sharedInstance().cursor.position);

				// just use as a override for the other selection
				if (rangeToBase(location) < touchRangeBasedOnScale() && allowProduction) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * With the cursor in range and no pending unit, this opens the menu and highlights item 0 if
	 * it is closed, or buys the highlighted item if it is open.
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:

			CGPoint location = new CGPoint(Level.sharedInstance().cursor.position);

			if (rangeToBase(location) < touchRangeBasedOnScale() && !spawnNewUnit
					&& allowProduction) {
				if (selectionMenu == null) {
					initFactorySelection();
					updateSelectedItem();
				} else {
					if (selectedItem >= 0 && selectedItem < objects.length && !spawnNewUnit) {
						createUnit(selectedItem);
					}
				}
			}
			break;
		}
	}

	/**
	 * After this runs, neither dispatcher delivers events to this object again.
	 */
	public void removeDispatchers() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/**
	 * After objects are synced, a factory saved with allowProduction false repeats the destroyed
	 * event and the level notification, so the level treats it as destroyed.
	 */
	@Override
	protected void syncStatus(HashMap<Integer, GameObject> objects, NSDictionary objectData) {
		if ( !allowProduction ) {
			GameEventDispatcher.sharedDispatcher().queueMessage( //
					GameEvent.EVENT_OBJECT_DESTROYED, this);
			Level.sharedInstance().onFactoryDestroyed(this);
		}
	}
}

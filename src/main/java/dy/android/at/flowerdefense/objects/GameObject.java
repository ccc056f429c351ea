/*
 * A map sprite that takes part in the event system and in save games. init() assigns an increasing
 * id and subscribes to pause, resume and scene-destroyed events, plus save and post-load events
 * when the class carries Annotation.SavedObject. save() writes a dictionary of the class name,
 * sprite geometry, annotated fields and subclass data. load() rebuilds the object from such a
 * dictionary, adds it to the current BackgroundMap, and raises the id counter. syncStatus is
 * called after all objects are loaded, so subclasses can resolve references by id.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.collision.CollisionObject;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.SaveableObject;
import dy.android.at.flowerdefense.savegame.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class GameObject extends CCSprite implements GameEventReceiver, SaveableObject {

	/**
	 * every gameobject has an id. With this id objects can reference others.
	 */
	public static int gameObjectIdCounter = 0;
	public static final int BASE_DRAW_ORDER_VALUE = 10000;

	// = true, when the gameobject can move, so its sector may need updating
	public boolean canChangePosition;
	public GameConfig.ObjectData objectData;

	@Annotation.Save
	public int id;

	@Annotation.Save
	public String name;

	public int objectSector;

	@Annotation.Save
	public int zOrderOffset_;

	public int objectSector() {
		return objectSector;
	}

	public void setObjectSector(int sector) {
		objectSector = sector;
	}

	public void setZOrderOffset(int offsetZ) {
		zOrderOffset_ = offsetZ;
	}

	public int zOrderOffset() {
		return zOrderOffset_;
	}

	boolean initialized = false;
	public CollisionObject collisionObj;

	public boolean collisionFlag;

	public boolean forceReorder;

	@Override
	public void init() {
		super.init();

		// Each init() call takes a new id, including the one made inside loadObject during load.
		this.id = ++gameObjectIdCounter;

		initialized = true;

		GameEventDispatcher.sharedDispatcher()
				.registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME,
						GameEvent.EVENT_RESUME_GAME, GameEvent.EVENT_GAMESCENE_DESTROYED);

		// Only annotated classes receive save and post-load events, so only they end up in a save
		// game.
		if (getClass().isAnnotationPresent(Annotation.SavedObject.class)) {
			GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
					GameEvent.EVENT_SAVE_GAME,
					GameEvent.EVENT_POST_LOAD_SAVEGAME);
		}
	}

	public void initWithDictionary(NSDictionary dict, Level level,
			BackgroundMap map) {
		init();

		name = (String) dict.getStringValue("name");

		// Offset by tile size times anchor. saveCocosData subtracts the same amount: with tile
		// width 32 and anchor x 0.5, a stored x of 100 becomes 116 here and is saved back as 100,
		// as long as the anchor is unchanged.
		float x = ((dict.getFloatValue(("x")) + map.tileSize().width
				* this.anchorPoint().x));
		float y = ((dict.getFloatValue(("y")) + map.tileSize().height
				* this.anchorPoint().y));

		zOrderOffset_ = (int) dict.getIntValue("zOrderOffset");
		this.setPosition(x, y);

		// Width and height come from the dictionary, so the texture rect starts at origin 0,0.
		this.setTextureRect(CGGeometry.CGRectMake(0, 0,
				dict.getFloatValue( "width"),
				dict.getFloatValue( "height")));
	}

	public void postInit() {
		setAnchorPoint(0.5f, 0.5f);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (canChangePosition) {
			// The sector is recomputed only when both flags are set, and at most once per request,
			// because the flag is reset.
			if (forceReorder) {
				BackgroundMap.currentMap().updateSector(this);
				forceReorder = false;
			}
		}
	}

	// runs, when unit is being selected
	public void onSelect() {

	}

	// runs, when unit is being deselected
	public void onDeselect() {

	}

	public double getSquareDistance(double pX, double pY) {
		double dX = position.x - pX;
		double dY = position.y - pY;
		return dX * dX + dY * dY;
	}

	public double getSquareDistance(GameObject go) {
		return (getSquareDistance(go.position.x, go.position.y));
	}

	public void onCollide(GameObject go, boolean isInitiator, float delta) {
	}

	public void onMapCollide(float delta) {
	}

	@Override
	public void draw() {
		super.draw();
		if (BackgroundMap.MAP_DISPLAY_INVISIBLE_OBJECT) {
			if (collisionObj != null) {
				collisionObj.debugDraw();

				// Ambient objects also draw their extra collision shapes, but only when the main
				// collisionObj is non-null.
				if (this instanceof GameObjectAmbient) {
					GameObjectAmbient ambientObject = (GameObjectAmbient) this;
					if (ambientObject.additionalCollisionObj != null) {
						for (int i = 0; i < ambientObject.additionalCollisionObj.length; i++) {
							ambientObject.additionalCollisionObj[i].debugDraw();
						}
					}
				}
			}
		}
	}

	public void centerOnScreen() {
		BackgroundMap.currentMap().scrollTo(position.x, position.y);
	}

	@Override
	public void handleEvent(Message msg) {
		switch (msg.what) {
		case GameEvent.EVENT_PAUSE_GAME:
			CCScheduler.sharedScheduler().pauseTarget(this);
			CCActionManager.sharedManager().pauseTarget(this);
			break;
		case GameEvent.EVENT_RESUME_GAME:
			CCScheduler.sharedScheduler().resumeTarget(this);
			CCActionManager.sharedManager().resumeTarget(this);
			break;
		case GameEvent.EVENT_GAMESCENE_DESTROYED:
			dispose();
			break;
		case GameEvent.EVENT_SAVE_GAME:
			// The event sender owns this list; this object appends exactly one dictionary per
			// save.
			@SuppressWarnings("unchecked")
			ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) msg.obj;
			objects.add(save());
			break;
		case GameEvent.EVENT_POST_LOAD_SAVEGAME:
			// data[0] holds the GameObjects by id and data[1] their dictionaries by id. An id
			// missing from data[1] passes null to syncStatus.
			Object[] data = (Object[]) msg.obj;
			@SuppressWarnings("unchecked")
			HashMap<Integer, GameObject> savedObjects = (HashMap<Integer, GameObject>) data[0];

			@SuppressWarnings("unchecked")
			HashMap<Integer, NSDictionary> savedDicts = (HashMap<Integer, NSDictionary>) data[1];

			syncStatus(savedObjects, savedDicts.get(id));

			break;
		}
	}

	protected void setDestroyed() {
	}

	public boolean isSolidObject() {
		return true;
	}

	/**
	 * When called from inside a dispatch, the unregister is deferred until that dispatch ends.
	 */
	public void dispose() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}

	public NSDictionary save() {
		NSDictionary dict = new NSDictionary();

		// The class name is stored so that a loader can choose the class to rebuild; subclass data
		// is written last and can override earlier keys.
		dict.setObject("class", getClass().getName());
		saveCocosData(dict);
		Util.saveClassData(this, dict);
		saveCustomData(dict);

		return dict;
	}

	public void load(NSDictionary objectData) {
		// loadObject runs init() through initWithDictionary, which takes a fresh id; the class
		// data is then applied, and the counter is raised to at least the resulting id so that
		// later objects do not reuse it.
		loadObject(objectData);
		Util.loadClassData(this, objectData);

		// increase auto id.
		gameObjectIdCounter = Math.max(gameObjectIdCounter, id);

		loadCustomData(objectData);
	}

	protected void saveCocosData(NSDictionary dict) {
		// Casting to int truncates fractional positions and sizes.
		dict.setObject("x", (int) (this.position.x - BackgroundMap.currentMap()
				.tileSize().width * this.anchorPoint().x));
		dict.setObject("y", (int) (this.position.y - BackgroundMap.currentMap()
				.tileSize().height * this.anchorPoint().y));
		dict.setObject("width", (int) this.contentSize().width);
		dict.setObject("height", (int) this.contentSize().height);
		dict.setObject("zOrder", this.zOrder());
		dict.setObject("zOrderOffset", this.zOrderOffset());
	}

	protected void loadObject(NSDictionary objectData) {
		initWithDictionary(objectData, Level.sharedInstance(),
				BackgroundMap.currentMap());
		BackgroundMap.currentMap().addObjectname(
				objectData.getStringValue("name"), this);
		// Added at z 100000, followed by an immediate sector update.
		BackgroundMap.currentMap().addChild(this, 100000);
		BackgroundMap.currentMap().updateSector(this);
	}

	protected void saveCustomData(NSDictionary dict) {
	}

	protected void loadCustomData(NSDictionary dict) {
	}

	/**
	 * The dictionary may be null when no saved entry matches this id.
	 */
	protected void syncStatus(HashMap<Integer, GameObject> savedObjects,
			NSDictionary dictionary) {

	}

}

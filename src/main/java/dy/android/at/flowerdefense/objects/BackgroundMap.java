/*
 * Builds and runs the scrollable, zoomable game map layer from a Tiled TMX file. initWithTMXFile
 * turns selected top-layer tiles into depth-sorted game objects, marks water animation spots,
 * slices every tile layer into fixed-size sector maps, creates game objects by class name from the
 * object groups, and links waypoints so units can route to bases. Each frame, update applies
 * scroll from touch, joystick or object dragging with a decay filter and rubber-band bounds,
 * applies zoom and screen shake, and shows only the tile and object sectors near the screen. The
 * instance is kept in a static field read through currentMap(), listens for pause, resume, save
 * and load events, and saves its scale and position.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteBatchNode;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.CCTMXLayer;
import com.dy.android.cocos2d.CCTMXObjectGroup;
import com.dy.android.cocos2d.CCTMXTiledMap;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDelegate;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher.PointerData;
import com.dy.android.cocos2d.support.CCScaleGestureDetector;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.cocos2dextensions.CCTMXLayerFree;
import dy.android.at.flowerdefense.cocos2dextensions.CCTMXTiledMapFree;
import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fx.WaterAnimation;
import dy.android.at.flowerdefense.hud.GameCursor;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.pathfinding.NodeManager;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.SaveableObject;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * parseObjects checks this annotation on a class to skip creating its objects when a savegame is
 * loaded. The map's own scroll state lives in fields shared by the touch, joystick, pinch and
 * update paths: input handlers write scrollX and scrollY, and update adds them to the position
 * each frame and lets them decay.
 */
@Annotation.SavedObject
public class BackgroundMap extends CCLayer implements CCSonyJoystickDelegate, GameEventReceiver, SaveableObject {

    public final static int TOLLERANCY_PATH_LENGTH = 5;
    /**
     * Update adds half this many tile heights above and below the screen when it decides which
     * object sectors stay visible. With 32-pixel tiles that is 6 * 32 / 2 = 96 pixels on each
     * side.
     */
    public final static int OBJECT_SECTOR_SAFE_AREA = 6;

    /**
     * screenShake multiplies the shake duration by this to get the largest offset, so a 0.5 second
     * shake starts with a range of 24 pixels.
     */
    public static final int SCREEN_SHAKE_INTENSITY_PER_SEC = 48;

    /**
     * Tile rows per object sector. A map 30 tiles high gets ceil(30 / 4) = 8 object sectors.
     */
    public final static int MAP_OBJECT_SECTOR_SIZE = 4; // for axis-based z-order
    // objects

    // black area around boards to prevent artifacts when scrolling
    public final static int BLACK_BORDER_AREA_SIZE = 8;

    /**
     * Compared against a tile's GID minus the water tileset's firstGid. Only tiles with exactly
     * this id count as water for the animation spots.
     */
    public final static int WATER_TILE_ID = 51;

    /**
     * Tiles per side of each sliced tile sector. A 50 x 30 tile map becomes ceil(50 / 8) = 7 by
     * ceil(30 / 8) = 4 sectors, and the edge sectors are only partly filled.
     */
    public final static int MAP_SECTOR_SIZE = 8;
    /**
     * Half this many tiles is added on each side of the window before tile sectors are hidden, so
     * sectors become visible before they scroll into view.
     */
    public final static int MAP_SECTOR_SAFE_AREA = 5;

    /**
     * Taken from the shared GameObject id counter during initialization. save writes it, and on
     * post-load the map looks up its own saved dictionary by this key.
     */
    public int id;

    /**
     * Distance in view pixels that a touch must travel from its start point, on either axis,
     * before ccTouchMoved treats it as a map drag while a unit is selected.
     */
    public static int MAP_DRAG_TRESHOLD = 24;
    /**
     * Applied at the end of initialization. It lies inside the MAP_ZOOM_MIN..MAP_ZOOM_MAX range
     * that updateZoom clamps to.
     */
    public static float MAP_DEFAULT_SCALE = 0.85f;
    /**
     * updateZoom clamps every zoom step to this range. enlargeTouchArea uses its midpoint, 0.75
     * with these defaults, as the scale below which touch radii grow.
     */
    public static float MAP_ZOOM_MAX = 1.0f;
    public static float MAP_ZOOM_MIN = 0.5f;
    /**
     * Overscroll, multiplied by the current scale, at which drag input past a bound is damped to
     * nothing. At scale 1, a map 32 pixels past its bound passes on only half of each further drag
     * step.
     */
    public static float MAX_OVERSCROLL_SIZE = 64.0f;
    /**
     * Multiplier applied to the scroll speed each frame, so a fling of 10 becomes 9.25, then about
     * 8.56. Its complement, 0.075, is the share of the overshoot that the rubber band pulls back
     * per frame when the map is past a bound.
     */
    public static float MAP_DRAG_FILTER = 0.925f;
    /**
     * Update snaps any scroll speed below this magnitude to zero so the decay of a fling actually
     * ends.
     */
    public static float MAP_SCROLL_MIN_VALUE = 0.1f;
    /**
     * A release speed below this, after frame-rate and density correction, is dropped so that
     * slowly lifting a finger doesn't start a drift.
     */
    public static float MAP_MIN_FLING_DISTANCE = 4.0f;
    /**
     * Set to the most recently initialized map. Objects reach the map through currentMap() rather
     * than holding a reference.
     */
    private static BackgroundMap currentMap;

    public static boolean MAP_ENABLE_ZOOM_MODE = false;

    /**
     * Static, so the choice survives a map reload. onEnter applies it again each time the map
     * enters the scene.
     */
    public static boolean MAP_DISPLAY_INVISIBLE_OBJECT = false;

    /**
     * Per-frame offset that update adds to the position. Touch drags, flings, the joystick and
     * object-drag border scrolling all write it, and update multiplies it by MAP_DRAG_FILTER or
     * turns it into a rubber-band pull.
     */
    public float scrollX;
    public float scrollY;

    /**
     * Detached from the tile map during initialization, so it is drawn only while invisible-object
     * display is on. A non-zero GID marks a blocked tile for isTileBlocked and for replaceObjects.
     */
    public CCTMXLayer collisionLayer;
    public CCLayer craterLayer;
    public CCLayer hooverLayer;
    public CCLayer crateUseAreaLayer;
    /**
     * Copied from the loaded tile map after the object sectors are created. mapSize_ counts tiles,
     * tileSize_ is in pixels.
     */
    private CGSize tileSize_ = new CGSize();
    private CGSize mapSize_ = new CGSize();

    /**
     * Set once loading finishes. debug_requestLevelChange swaps in a new name, which update then
     * reloads.
     */
    private String mapFile;

    /**
     * tmp data for finding the right way to base.
     */
    private ArrayList<ArrayList<GameObjectWaypoint>> tmpWaypointList;
    /**
     * Runs parallel to tmpWaypointList: entry i scores path i. Each entry starts at 9999, and the
     * last entry always belongs to the path still being built.
     */
    private ArrayList<Integer> tmpWaypointPriorityList;
    /**
     * Counts bases other than the target on the path currently being explored. It goes up when
     * visitForWayToBase enters such a base and down when it leaves.
     */
    private int tmpWrongBasesOnWay;

    /**
     * Debug and level designer support for changing map while playing the
     * level.
     */
    private boolean reloadMap;

    /**
     * The Following members manage map scrolling via touch event and/or cursor
     * Border Scrolling
     */
    private boolean mapDragged;
    /**
     * True while the joystick drives scrolling. Update then does not carry the cursor along with
     * the map, and it clears the flag once the scroll speed reaches zero.
     */
    private boolean mapScroll;
    /**
     * Raw view coordinates, not converted to GL. ccTouchMoved compares them with locationInView to
     * test the drag threshold.
     */
    private float touchBeganX;
    private float touchBeganY;
    /**
     * Seconds since a pinch was last counted as a user event. Update adds dt, and onScale counts
     * at most one pinch per second.
     */
    private float lastPinchZoomCounter;

    /**
     * The range allowed for the layer position, minX to maxX and minY to maxY. The position is the
     * map's offset on screen, so with maxX = 0 the map's left edge sits at the screen's left edge.
     * updateMapBounds recomputes the range on every scale change.
     */
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;

    // the following members relate to screenShake effect
    private boolean screenShaking;
    /**
     * Offset applied during the previous shake frame. Update subtracts it before adding a new one,
     * so the shake never moves the map away from where it would rest.
     */
    private float screenShakingLastOutputX;
    private float screenShakingLastOutputY;
    /**
     * Largest offset at the start of the shake. It shrinks linearly as screenShakingTime runs down
     * toward zero from screenShakingMaxTime.
     */
    private float screenShakingMaxRange;
    private float screenShakingMaxTime;
    private float screenShakingTime;

    /**
     * -1, 0 or +1. While non-zero, update changes the scale every frame in that direction.
     */
    private int zoomTarget;
    
    // the following members manage the pause behaviour of the map.
    private boolean gameIsPaused;

    /**
     * Duration of the previous frame. ccTouchEnded divides by it to turn the last drag delta into
     * a fling speed that does not depend on the frame rate.
     */
    private float lastDt;

    /**
     * Indexed [x][y] with y = 0 at the bottom, because initialization stores TMX sector row j at
     * index sectorsY - j - 1.
     */
    public CCTMXTiledMap[][] mapSectors;

    private WaterAnimation waterAnimations;

    // Map objects are sorted into sectors by its y axis for depth sorting
    public CCNode[] objectSectors;
    /**
     * Number of object sector nodes, ceil(map height in tiles / MAP_OBJECT_SECTOR_SIZE).
     */
    private int objectSectorCount;
    
    private int sectorsX;

    /**
     * Returns the map most recently initialized, or null before any map has been initialized.
     */
    public static BackgroundMap currentMap() {
        return currentMap;
    }

    private int sectorsY;

    /**
     * Returns the collision layer of the map.
     */
    public CCTMXLayer collisionLayer() {
        return collisionLayer;
    }

    /**
     * Returns the craterLayer-Layer of the map. It is easier to order the objects in 3 layers.
     * This is one of them
     */
    public CCLayer craterLayer() {
        return craterLayer;
    }

    /**
     * Returns the hooverLayer-Layer of the map. It is easier to order the objects in 3 layers.
     * This is one of them
     */
    public CCLayer hooverLayer() {
        return hooverLayer;
    }

    /**
     * Returns the crateUseAreaLayer-Layer of the map. It is easier to order the objects in 3 layers.
     * This is one of them
     */
    public CCLayer crateUseAreaLayer() {
        return crateUseAreaLayer;
    }


    /**
     * Returns the name of the tmx tile map file.
     */
    public String mapFile() {
        return mapFile;
    }

    /**
     * Returns the size of the map in tiles.
     */
    public CGSize mapSize() {
        // Returns the map's own CGSize instance, so a caller that changes it changes the map's
        // size too.
        return mapSize_;
    }

    /**
     * Returns the size of one tile.
     */
    public CGSize tileSize() {
        return tileSize_;
    }

    /**
     * Waypoints by name. They are added through addWaypoint and resolved by name when waypoints
     * refer to their successors.
     */
    protected HashMap<String, GameObjectWaypoint> waypoints;
    /**
     * Entry-set view of waypoints, taken in initWaypoints.
     */
    protected Set<Map.Entry<String, GameObjectWaypoint>> waypointSet;
    /**
     * Objects created by parseObjects, by their TMX name, so that levels can find them by name
     * through getObjectByName.
     */
    protected HashMap<String, GameObject> objectnames;

    /**
     * Snapshot of the waypoints built by initWaypoints. The route searches and getClosestWaypoint
     * iterate it, so waypoints added later don't appear in it.
     */
    private ArrayList<GameObjectWaypoint> waypointList;

    /**
     * creates the map from a Tiled TMX File.
     */
    public static BackgroundMap createWithTMXFile(Level l, String tmxFile, boolean loadSavegame) {
        // The constructor runs first so that the waypoint and name maps exist before
        // initialization creates objects that register in them.
        BackgroundMap ret = new BackgroundMap();
        ret.initWithTMXFile(l, tmxFile, loadSavegame);
        return ret;
    }

    public BackgroundMap() {
        super();

        // initialization of objects independent from the specific level we are
        // playing
        waypoints = new HashMap<String, GameObjectWaypoint>();
        // These maps are not cleared when initWithTMXFile runs again on the same instance.
        // clearWaypoints and clearObjectnames exist for that.
        objectnames = new HashMap<String, GameObject>();

    }

    /**
     * Initalizes map with a Tiled TMX File.
     */
    public void initWithTMXFile(Level l, String tmxFile, boolean loadSavegame) {
        // Resets the base layer state before anything is added. A reload through update also runs
        // this method again.
        init();

        // Shares the id counter of game objects, so the map's id never collides with theirs in the
        // save data.
        id = ++GameObject.gameObjectIdCounter;

        GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
                GameEvent.EVENT_SAVE_GAME, GameEvent.EVENT_RESUME_GAME, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_POST_LOAD_SAVEGAME);

        // Set before any object is parsed, so objects created during parsing that call
        // currentMap() get this map.
        BackgroundMap.currentMap = this;
        // The full tile map is never added as a child itself. Only the collision layer (while
        // displayed) and the sliced sectors built from it end up in the scene.
        CCTMXTiledMapFree tileMap = new CCTMXTiledMapFree();
        tileMap.initWithTMXFile(tmxFile);
        this.setContentSize(tileMap.contentSize());
        this.setPosition(0, 0);
        this.setAnchorPoint(0, 0);

        // Rounded up, so the last column and row of sectors may hang past the map edge and hold
        // empty tiles.
        sectorsX = (int) Math
                .ceil(tileMap.mapSize().width / (float) MAP_SECTOR_SIZE);
        sectorsY = (int) Math
                .ceil(tileMap.mapSize().height / (float) MAP_SECTOR_SIZE);
        mapSectors = new CCTMXTiledMap[sectorsX][sectorsY];
        
        //  for axis-based z-order
        int objectSectorSize = (int) (tileSize_.height * (float) MAP_OBJECT_SECTOR_SIZE);
        objectSectorCount = (int) Math
                .ceil(tileMap.mapSize().height / (float) MAP_OBJECT_SECTOR_SIZE);
        objectSectors = new CCNode[objectSectorCount];
        // Fills the array from the last index to the first. Each sector node is placed at its own
        // vertical offset, and all of them share one z value, the tile map's child count.
        for (int i = objectSectorCount; --i >= 0;) {
            CCNode sector = CCNode.node(CCNode.class);
            sector.setPosition(0, objectSectorSize * i);
            addChild(sector, tileMap.children().size());
            objectSectors[i] = sector;
        }

        tileSize_.set(tileMap.tileSize());
        mapSize_.set(tileMap.mapSize());

        // initialize CollisionManager
        CollisionManager.sharedInstance().setup(this);

        // getting the collisionLayer's
        collisionLayer = tileMap.layerNamed("collision");
        // Detached without cleanup so the layer's tile data stays usable for collision and
        // blocked-tile queries.
        collisionLayer.removeFromParentAndCleanup(false);

        // creating the crater-Layer between objects and tiles
        craterLayer = CCLayer.node(CCLayer.class);
        craterLayer.setContentSize(contentSize());
        // Uses the z of the tiles_objects_bottom layer, so craters share its depth slot among the
        // sliced sector layers.
        addChild(craterLayer,
                tileMap.layerNamed("tiles_objects_bottom").zOrder());

        // Placed at Integer.MAX_VALUE - 1, just below the black border sprites, which use
        // Integer.MAX_VALUE, so hover content draws over everything except the borders.
        hooverLayer = CCLayer.node(CCLayer.class);
        hooverLayer.setContentSize(contentSize());
        addChild(hooverLayer, 2147483646);

        // One z below the hover layer, so it draws under hover content and above the map and its
        // objects.
        crateUseAreaLayer = CCLayer.node(CCLayer.class);
        crateUseAreaLayer.setContentSize(contentSize());
        addChild(crateUseAreaLayer, 2147483645);

        // should be done before the waterAnimations creation to mark top objects as
        // not on water
        replaceObjects(tileMap, collisionLayer, "tiles_objects_top");

        // prepare Water Animations
        waterAnimations = generateWaterAnimations(tileMap);

        // split image into sectors (only tile layer atm)
        for (int i = sectorsX; --i >= 0;) {
            // Slices every layer of the tile map, so replaceObjects must already have cleared the
            // tiles it turned into objects, or they would be drawn twice.
            for (int j = 0; j < sectorsY; j++) {
                CCTMXTileMapSector sector = new CCTMXTileMapSector();
                sector.initWithMap(tileMap, i, j, MAP_SECTOR_SIZE);
                // TMX rows count down from the top, so sector row j is placed from the top. With a
                // 30-tile map height, row j = 3 gets y = (30 - 24 - 8) = -2 tiles: the last sector
                // hangs two tiles below the map's origin.
                sector.setPosition(
                        i * MAP_SECTOR_SIZE * tileMap.tileSize().width,
                        (tileMap.mapSize().height - j * MAP_SECTOR_SIZE - MAP_SECTOR_SIZE) * tileMap.tileSize().height);
                // Stored flipped, so index 0 is the bottom row, which matches the screen-space
                // sector tests in update.
                mapSectors[i][sectorsY - j - 1] = sector;
                addChild(sector);
            }
        }

        // Only batch-node children have a texture to switch. Other children throw on the cast, and
        // the empty catch skips them.
        for (CCNode child : tileMap.children()) {
            try {
                ((CCSpriteBatchNode) child).texture().setAntiAliasTexParameters();
            } catch (Exception e) {
            }
        }

        // processing all the other objects
        parseObjects(tileMap.objectGroups(), l, loadSavegame);

        // reading user save game status for objects which support status save
        // and restore.
        if (loadSavegame) {
            // Restores objects marked as saved objects, which parseObjects skipped for this
            // reason.
            UserProfile.currentProfile().loadGame(Level.saveGameName);
        }

        this.mapFile = tmxFile;

        // calculate borders
        CGSize size = CCDirector.sharedDirector().winSize();
        // Starting bounds only. The setScale call further down replaces them through
        // updateMapBounds.
        minX = (size.width - this.contentSize().width);
        minY = (size.height - this.contentSize().height);

        maxX = 0;
        maxY = 0;
        // Seeded with the animation interval, so a fling released before the first update sees a
        // frame ratio of 1.
        lastDt = CCDirector.sharedDirector().animationInterval();
        // Cleared so that a reload started by update does not reload again on the next frame.
        reloadMap = false;

        // checking consistency of the map
        if (GameConfig.DebugConfig.DEBUG_MAP_PARSER) {
            // Only the first three base slots are checked, and a missing one is only logged.
            for (int i = 0; i < 3; i++) {
                if (Level.sharedInstance().bases[i] == null) {
                    Log.e("MapParser",
                            "Bases missing on current map. ID:" + (i + 1));
                }
            }
        }

        // initialize waypoints for enemy units
        initWaypoints();
        // The order matters: initWaypoints builds waypointList and the predecessor links,
        // setWaypointPointersToBase walks that list and those links, and pathfinding is set up
        // last from the finished map.
        setBaseConnections();
        setWaypointPointersToBase();
        initPathfinding();

        // Goes through the overridden setScale, which also recomputes the scroll bounds for the
        // scaled size.
        this.setScale(MAP_DEFAULT_SCALE);
        zoomTarget = 0;

        // construct the map border
        CCSprite leftBorder = CCSprite.node(CCSprite.class);
        // Eight tiles wide and as tall as the map, anchored at its right edge at x = 0, so it lies
        // left of the map and covers whatever shows beyond the edge when the map is pulled past
        // its bounds.
        leftBorder.setTextureRect(CGGeometry.CGRectMake(0, 0, tileSize_.width
                        * BLACK_BORDER_AREA_SIZE, contentSize().height)
        );
        leftBorder.setAnchorPoint(1.0f, 0.0f);
        leftBorder.setColor(0, 0, 0);
        this.addChild(leftBorder, Integer.MAX_VALUE);

        CCSprite rightBorder = CCSprite.node(CCSprite.class);
        rightBorder.setTextureRect(CGGeometry.CGRectMake(0, 0, tileSize_.width
                        * BLACK_BORDER_AREA_SIZE, contentSize().height)
        );
        rightBorder.setAnchorPoint(0.0f, 0.0f);
        // Anchored at its left edge at the map's right edge, mirroring the left border.
        rightBorder.setPosition(contentSize().width, 0);
        rightBorder.setColor(0, 0, 0);
        this.addChild(rightBorder, Integer.MAX_VALUE);

        CCSprite topBorder = CCSprite.node(CCSprite.class);
        // As wide as the map plus both side borders, so the corners are covered too. It is
        // anchored at its bottom centre on the map's top edge.
        topBorder.setTextureRect(CGGeometry.CGRectMake(0, 0, contentSize().width + 2
                        * BLACK_BORDER_AREA_SIZE * tileSize().width, tileSize_.width
                        * BLACK_BORDER_AREA_SIZE)
        );
        topBorder.setAnchorPoint(0.5f, 0.0f);
        topBorder.setPosition(contentSize().width / 2, contentSize().height);
        topBorder.setColor(0, 0, 0);
        this.addChild(topBorder, Integer.MAX_VALUE);

        CCSprite bottomBorder = CCSprite.node(CCSprite.class);
        bottomBorder.setTextureRect(CGGeometry.CGRectMake(0, 0, contentSize().width + 2
                        * BLACK_BORDER_AREA_SIZE * tileSize().width, tileSize_.width
                        * BLACK_BORDER_AREA_SIZE)
        );
        // Anchored at its top centre on the map's bottom edge, so it hangs below the map.
        bottomBorder.setAnchorPoint(0.5f, 1.0f);
        bottomBorder.setPosition(contentSize().width / 2, 0);
        bottomBorder.setColor(0, 0, 0);
        this.addChild(bottomBorder, Integer.MAX_VALUE);

        if(loadSavegame) {
        // Runs only after the waypoints, pathfinding and borders exist, so restored objects can
        // use them.
        UserProfile.currentProfile().postLoadGame();
        }
        
        // Queued rather than sent at once, so receivers get it through the dispatcher's queue.
        GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_MAP_LOADING_COMPLETED);
    }

    @Override
    public CCNode addChild(CCNode child, int z, int aTag) {
        // Anything that is not a GameObject goes straight onto the layer. Game objects are routed
        // into the object sector that matches their height on the map.
        if (!(child instanceof GameObject)) {
            return super.addChild(child, z, aTag);
        } else {
            // insert object into correct object sector
            int objectSectorSize = (int) (tileSize_.height * (float) MAP_OBJECT_SECTOR_SIZE);
            // The object's offset moves both the sector choice and the z, so an object can be
            // sorted as if it stood a little higher or lower than its position.
            int zAdder = ((GameObject) child).zOrderOffset();
            // Example with 128-pixel object sectors: y = 300 and offset 0 gives sector 300 / 128 =
            // 2. The result is capped at the last sector for objects above the map.
            int sector = Math.min(objectSectors.length - 1, (int) ((child.position.y + zAdder) / objectSectorSize));
            objectSectors[sector].addChild(child, z + zAdder, aTag);

            ((GameObject) child).setObjectSector(sector);
            // Returns the map, not the sector node the child actually went into.
            return this;
        }
    }

    /**
     * updates the sector an object is in.
     * Should be called by any game objects, that moved on the y axis
     */
    public void updateSector(GameObject child) {
        // Recomputes the sector from the current y, so it has to be called after a move on the y
        // axis for depth sorting to stay right.
        int objectSectorSize = (int) (tileSize_.height * (float) MAP_OBJECT_SECTOR_SIZE);
        int sector = (int) ((child.position.y + child.zOrderOffset()) / objectSectorSize);

        // put unit into valid sector if it is out of map
        if (sector < 0) {
            sector = 0;
        } else if (sector >= objectSectors.length) {
            sector = objectSectors.length - 1;
        }

        int currentSector = child.objectSector();
        // Lower objects get a higher z and draw in front. y = 300 with no offset gives 10000 - 300
        // = 9700.
        int zOrder = (int) (10000f - (child.position.y + child.zOrderOffset()));

        if (currentSector != sector) {
            // Detached without cleanup so the object's running actions and schedules survive the
            // move to another sector.
            child.removeFromParentAndCleanup(false);
            objectSectors[sector].addChild(child, zOrder, child.tag());
            child.setObjectSector(sector);
        } else {
            // Within the same sector only the z changes, which avoids removing and adding the node
            // again.
            objectSectors[sector].reorderChild(child, zOrder);
        }

        // if the object is a unit on the field, we have to update the collision manager
        if (child.collisionObj != null) {
            // Only objects that have a collision object take part in the collision manager's
            // sector lists.
            CollisionManager.sharedInstance().updateSectors(child.collisionObj);
        }

    }

    /**
     * Builds a grid over the water layer in two passes. The first pass marks free 2x2 blocks of
     * water with 2 and reserves the cells around them with -1. The second pass marks every other
     * free water tile with 1. The count and the grid go to WaterAnimation, and without a water
     * layer it gets no spots at all.
     */
    private WaterAnimation generateWaterAnimations(CCTMXTiledMap tileMap) {
        WaterAnimation waterAnimations;
        CCTMXLayer waterLayer = tileMap.layerNamed("tiles_water");
        if (waterLayer != null) {
            // Indexed [x][y] in tile coordinates, with y counted as the TMX layer counts its rows.
            int[][] animationMap = new int[(int) waterLayer.layerSize().width][(int) waterLayer.layerSize().height];
            int animationSpots = 0;
            // Tile ids below are relative to the water tileset, so WATER_TILE_ID doesn't depend on
            // where the tileset starts.
            final int firstTileGid = waterLayer.tileset().firstGid();
            // first try to find free 2x2 blocks of water tiles for waterAnimation.
            for (int h = 0; h < (int) waterLayer.layerSize().height; h++) {
                for (int w = 0; w < (int) waterLayer.layerSize().width; w++) {
                    int waterTileId = waterLayer.tileGIDAt(w, h) - firstTileGid;

                    if (waterTileId == WATER_TILE_ID) {
                        int startH = h;
                        // The block spans (w, h) to (w + 1, h + 1). At the last row or column the
                        // end is clamped, so the block shrinks to one tile there.
                        int endH = h + 1;
                        int startW = w;
                        int endW = w + 1;

                        if (endH >= (int) waterLayer.layerSize().height - 1) {
                            endH = (int) waterLayer.layerSize().height - 1;
                        }
                        if (endW >= (int) waterLayer.layerSize().width - 1) {
                            endW = (int) waterLayer.layerSize().width - 1;
                        }

                        boolean foundPattern = true;

                        // Every cell of the block must be water and not yet claimed. Any mismatch
                        // clears foundPattern, and the inner loop is left at once.
                        for (int ah = startH; ah <= endH; ah++) {
                            for (int aw = startW; aw <= endW; aw++) {
                                if (waterLayer.tileGIDAt(aw, ah)
                                        - firstTileGid != WATER_TILE_ID
                                        || animationMap[aw][ah] != 0) {
                                    foundPattern = false;
                                    aw = endW;
                                    break;
                                }
                            }
                        }
                        // The reserved area starts one tile above and left of the block, so a spot
                        // at (5, 5) reserves cells 4..6 on both axes and keeps the next spot from
                        // sitting right beside it.
                        startH = h - 1;

                        if (startH < 0) {
                            startH = 0;
                        }
                        startW = w - 1;

                        if (startW < 0) {
                            startW = 0;
                        }
                        if (foundPattern) {
                            animationSpots++;
                            for (int aw = startW; aw <= endW; aw++) {
                                for (int ah = startH; ah <= endH; ah++) {
                                    // Only unclaimed cells are reserved, so a spot value of 2 set
                                    // earlier is never overwritten with -1.
                                    if (animationMap[aw][ah] == 0) {
                                        animationMap[aw][ah] = -1;
                                    }
                                }
                            }
                            // animation spots have positive values to spot
                            // animation placement spots easily.
                            animationMap[w][h] = 2;
                        }
                    }
                }
            }
            // finding all other spots.
            for (int h = 0; h < (int) waterLayer.layerSize().height; h++) {
                // The second pass gives each water tile still at 0 a single-tile spot, marked with
                // 1.
                for (int w = 0; w < (int) waterLayer.layerSize().width; w++) {
                    int waterTileId = waterLayer.tileGIDAt(w, h) - firstTileGid;

                    if (waterTileId == WATER_TILE_ID) {
                        int startH = h - 1;
                        int endH = h + 1;
                        int startW = w - 1;
                        int endW = w + 1;

                        if (endH >= (int) waterLayer.layerSize().height - 1) {
                            endH = (int) waterLayer.layerSize().height - 1;
                        }
                        if (endW >= (int) waterLayer.layerSize().width - 1) {
                            endW = (int) waterLayer.layerSize().width - 1;
                        }

                        // Cells already holding a 2x2 spot (2) or reserved next to one (-1) are
                        // skipped.
                        boolean foundPattern = (animationMap[w][h] == 0);

                        if (foundPattern) {
                            animationSpots++;
                            animationMap[w][h] = 1;
                        }
                    }
                }
            }

            // finally creating the animation from the marked spots.
            waterAnimations = WaterAnimation.createWithPositions(animationSpots, animationMap);
        } else {
            // No water layer: an empty animation set with a null grid.
            waterAnimations = WaterAnimation.createWithPositions(0, null);
        }

        return waterAnimations;
    }

    /*
	 * Generates game objects the level needs and sets their initial properties.
	 */
    private void parseObjects(ArrayList<CCTMXObjectGroup> objectGroups,
                              Level l, boolean loadSavegame) {

        // Creates one object for each entry of each object group, unless it is filtered out below.
        // Only ClassNotFoundException is caught; anything else thrown while creating an object
        // stops parsing.
        int size = objectGroups.size();

        for (int i = 0; i < size; i++) { // Loop through all object groups

            ArrayList<NSDictionary> entriesLevel = objectGroups.get(i)
                    .objects();
            int entriesLevelCount = entriesLevel.size();

            for (int j = 0; j < entriesLevelCount; j++) { // Loop through all
                // objects in this
                // group

                NSDictionary objectDic = entriesLevel.get(j);

                // The type property is a class name relative to the game's package, so a type of
                // units.GameObjectUnit resolves to
                // dy.android.at.flowerdefense.units.GameObjectUnit.
                String classname = objectDic.getStringValue("type");
                Class<? extends GameObject> classObject;

                try {
                    // The cast is not checked here. The class has to extend GameObject for the
                    // cast at creation to succeed.
                    classObject = (Class<? extends GameObject>) Class
                            .forName("dy.android.at.flowerdefense." + classname);

                    // While loading a savegame, classes marked as saved objects are skipped,
                    // because loadGame restores them. All other classes are always created from
                    // the map.
                    if (!loadSavegame || !classObject.isAnnotationPresent(Annotation.SavedObject.class)) {

                        // The bounds check runs only with the map-parser debug flag. Then
                        // out-of-bounds objects are logged and not created; without the flag they
                        // are created wherever they lie.
                        if (GameConfig.DebugConfig.DEBUG_MAP_PARSER
                                && (objectDic.getIntValue("x") < 0
                                || objectDic.getIntValue("y") < 0
                                || objectDic.getIntValue("x") > mapSize().width * tileSize().width
                                || objectDic.getIntValue("y") > mapSize().height * tileSize().height)) {
                            Log.e("MapParser", "Map object out of bounds: " + classname
                                    + " at: " + objectDic.getIntValue("x") + "/"
                                    + objectDic.getIntValue("y"));
                        } else {

                            if (classObject == GameObjectUnit.class) {
                                // Units are handed to their own factory along with the level and
                                // this map. This method adds nothing to the scene for them.
                                GameObjectUnit.createFromDictionary(
                                        objectDic, l, this);
                            } else {
                                GameObject gO = (GameObject) (NSObject.alloc(classObject));
                                gO.initWithDictionary(objectDic, l, this);
                                // A later object with the same name replaces the earlier entry
                                // without a warning.
                                this.addObjectname(objectDic.getStringValue("name"), gO); // make levels playable without magic number IDs!

                                // The z of 100000 is only provisional: updateSector right after
                                // moves the object to its sector and sets its depth from its y.
                                this.addChild(gO, 100000);
                                updateSector(gO);
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // An unknown class is logged and skipped, and parsing goes on with the next
                    // object.
                    Log.e("MapParser",
                            "Cannot find Object Class for: " + classname);
                }
            }
        }
    }

    /**
     * Replace Objects in Tiled Level Map with special handling
     */
    public void replaceObjects(CCTMXTiledMap tileMap, CCTMXLayer collisionLayer, String s) {
        // Turns each tile of the named layer that has a sprite mapping into a GameObjectAmbient
        // and clears the tile, so the object can be depth-sorted against units. Tiles whose four
        // probe points all sit on collision tiles stay in the tile layer.
        CCTMXLayer objectsLayerTop = tileMap.layerNamed(s);

        for (int y = 0; (float) y < objectsLayerTop.layerSize().height; y++) {
            for (int x = 0; (float) x < objectsLayerTop.layerSize().width; x++) {
                // The +1 makes the first tile of the tileset id 1, which is the id numbering that
                // topObjectsSpriteMapping is looked up with.
                int tileId = objectsLayerTop.tileGIDAt(x, y)
                        - objectsLayerTop.tileset().firstGid() + 1;
                CCSprite s2 = null;
                String spriteName = GameConfig.MapConfig.topObjectsSpriteMapping
                        .get(tileId);
                CCSpriteFrame frame = null;
                // A tile without a mapping, or whose frame is not in the sprite frame cache, is
                // left as it is.
                if (spriteName != null) {
                    frame = CCSpriteFrameCache.sharedSpriteFrameCache()
                            .spriteFrameByName(spriteName);
                    if (frame != null) {
                        s2 = CCSprite.spriteWithSpriteFrame(frame);
                    }
                }

                if (s2 != null) {
                    CGPoint pos = objectsLayerTop.positionAt(x, y);
                    // positionAt gives the tile's bottom-left corner in pixels. Half the sprite's
                    // size plus the frame's trim offset is added so the sprite covers the same
                    // pixels the tile did.
                    s2.setPositionInPixels(pos.x
                            + s2.contentSizeInPixels().width / 2 + frame.offsetInPixels().x,
                            pos.y + s2.contentSizeInPixels().height / 2 + frame.offsetInPixels().y
                    );
                    // Keeps the tile's vertex z so depth-buffer ordering stays as it was in the
                    // tile layer.
                    s2.setVertexZ(objectsLayerTop.vertexZForPos(x, y));
                    // distribute to objects layer
                    float tileHeight = tileSize().height;
                    float h = s2.contentSize().height;
                    float w = s2.contentSize().width;
                    // objects whose corners all lie on the collision layer stay in the tile layer
                    boolean invisible = true;

                    // Four probes: the tile itself, the tile w / tileWidth to the right, the tile
                    // h / tileHeight rows up (a lower TMX row index), and the diagonal of the two,
                    // clamped to the map. For a 64 x 96 sprite with 32-pixel tiles at (10, 20),
                    // the probes are (10,20), (12,20), (10,17) and (12,17). A single free probe
                    // makes the object visible.
                    if (collisionLayer.tileGIDAt(x, y) == 0) {
                        invisible = false;
                    }

                    if (collisionLayer.tileGIDAt((int) Math.min((x + (int) (w / tileSize()
                            .width)), mapSize().width - 1), y) == 0) {
                        invisible = false;
                    }

                    if (collisionLayer.tileGIDAt(x, Math.max(y
                            - (int) (h / tileSize().height), 0)) == 0) {
                        invisible = false;
                    }

                    if (collisionLayer.tileGIDAt((int) Math.min((x + (int) (w / tileSize()
                            .width)), mapSize().width - 1), Math.max(y
                            - (int) (h / tileSize().height), 0)) == 0) {
                        invisible = false;
                    }

                    if (!invisible) {
                        GameObject g = GameObjectAmbient
                                .createWithSprite(s2, spriteName);
                        int axY = (int) (g.position.y / tileHeight);
                        // One tile height above the depth updateSector would give a unit at the
                        // same y, so the object sorts in front of units standing level with its
                        // base.
                        int zOrder = (int) ((10000f - g.position.y) + tileHeight);
                        // do not use top layer so that sorting with units is
                        // possible
                        this.addChild(g, zOrder);
                        // The tile is cleared so it is not drawn again when the layers are sliced
                        // into sectors later in initialization.
                        objectsLayerTop.setTileGID(0, x, y);
                    }
                }
            }
        }
    }

    /**
     * Give every base a pointer to all connected base-objects.
     */
    public void setBaseConnections() {
        // Every entry of the bases array must be non-null here.
        for (int i = 0; i < Level.sharedInstance().bases.length; i++) {
            Level.sharedInstance().bases[i].attachConnectedObjects();
        }
    }

    /**
     * Find out which way leads to which base using recursivity
     * So we can sort waypoints by base they lead to
     */
    public void setWaypointPointersToBase() {
        // For each base, finds the waypoints that name that base as a successor and starts the
        // backward walk there. The base is both the target and the first "from" point.
        for (int i = 0; i < Level.sharedInstance().bases.length; i++) {
            GameObjectBase b = Level.sharedInstance().bases[i];
            String name = b.name;

            // find all waypoints that have base as next waypoint
            for (int n = 0; n < waypointList.size(); n++) {
                GameObjectWaypoint w = waypointList.get(n);
                if (w.nextWaypoint != null) {
                    for (int m = 0; m < w.nextWaypoint.length; m++) {
                        if (name.equals(w.nextWaypoint[m])) {
                            // The starting distance is 0, and the first step adds the distance
                            // from the base to this waypoint.
                            visitForPointersToBase(b, w, b, i, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the waypoint graph backwards from base b and stores in leadsToBaseForward the shortest
     * known straight-line route length from each waypoint to b. Example: base at (0,0), waypoint
     * at (30,40) gives 50; a predecessor at (30,100) adds 60, for 110.
     */
    public void visitForPointersToBase(GameObjectBase b,
                                       GameObjectWaypoint w, GameObjectWaypoint from,
                                       int baseid, float distance) {
        // compute length of this path
        boolean continuePath = false;

        float dist = ((w.position.x - from.position.x) * (w.position.x - from.position.x))
                + ((w.position.y - from.position.y) * (w.position.y - from.position.y));
        float pathLength = (float) Math.sqrt(dist);

        // the way to the base through this waypoint is either the first
        // found or shorter than the known one
        if (w.leadsToBaseForward.get(b) == null
                || w.leadsToBaseForward.get(b) > distance + pathLength) {
            continuePath = true;
        }

        if (continuePath) {
            distance += pathLength;

            // The from waypoint records w as reached through it for this base index. That entry is
            // what the check for skipping predecessors tests.
            from.checkedForBaseForward[baseid].add(w);
            w.leadsToBaseForward.put(b, distance);
            for (int e = 0; e < w.nextWaypoint.length; e++) {
                // Scans every waypoint for those that list w among their successors, that is,
                // predecessors of w, and continues the walk from each with the distance gathered
                // so far.
                for (int n = 0; n < this.waypointList.size(); n++) {
                    GameObjectWaypoint wConnect = this.waypointList
                            .get(n);
                    // A predecessor that has already recorded w in its own set for this base is
                    // skipped.
                    if (!wConnect.checkedForBaseForward[baseid].contains(w)) {
                        if (wConnect.nextWaypoint != null) {
                            for (int m = 0; m < wConnect.nextWaypoint.length; m++) {
                                if (w.name
                                        .equals(wConnect.nextWaypoint[m])) {
                                    visitForPointersToBase(b, wConnect, w,
                                            baseid, distance);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Find way from a waypoint to its destination
     */
    public void findWayToBase(GameObjectUnit u, GameObjectWaypoint wStart) {

        // initialize tmp data
        this.tmpWaypointList = new ArrayList<ArrayList<GameObjectWaypoint>>();
        // Starts with one empty working path and its placeholder score of 9999, the state
        // visitForWayToBase expects.
        this.tmpWaypointList.add(new ArrayList<GameObjectWaypoint>());

        this.tmpWaypointPriorityList = new ArrayList<Integer>();
        this.tmpWaypointPriorityList.add(9999);

        this.tmpWrongBasesOnWay = 0;

        u.destinationWaypointQueue = new ArrayList<GameObjectWaypoint>();

        GameObjectBase b = u.destinationBase;
        GameObjectWaypoint wStartForward = wStart;
        // Index of the destination base in the level's bases array. It stays 0 if the base is not
        // found there.
        int id = 0;
        for (int i = 0; i < Level.sharedInstance().bases.length; i++) {
            if (b == Level.sharedInstance().bases[i]) {
                id = i;
            }
        }

        // we have to find our way to the base through other waypoints.
        String name = b.name;

        for (GameObjectWaypoint w : waypointList) {
            // Clears the search marks left by earlier searches, since visitForWayToBase depends on
            // them being false at the start.
            w.tempChecked = false;
        }

        // Backing up is needed only when the start doesn't lead to the base and has predecessors.
        // The walk follows the first predecessor each time, queues every waypoint it visits, and
        // stops after queuing the first one that leads to the base, after 100 steps, or at a
        // waypoint without predecessors.
        if (wStart.leadsToBaseForward.get(b) != null || wStart.previousWaypoint.size() <= 0) {
            // nothing to do
        } else {
            // walk back along the previous waypoints until one leads to the target base
            GameObjectWaypoint wStartBackward_previousWaypoint = wStart.previousWaypoint.get(0);
            int counter = 0;
            while (wStartBackward_previousWaypoint != null && counter < 100) {
                u.destinationWaypointQueue.add(wStartBackward_previousWaypoint);
                if (wStartBackward_previousWaypoint.leadsToBaseForward.get(b) != null) {
                    wStartForward = wStartBackward_previousWaypoint;
                }
                if (wStart != wStartForward) {
                    break;
                }
                counter++;
                if (wStartBackward_previousWaypoint.previousWaypoint.size() == 0) {
                    break;
                }
                wStartBackward_previousWaypoint = wStartBackward_previousWaypoint.previousWaypoint.get(0);
            }
        }

        // The search starts from the waypoint found by backing up, or from the start itself, and
        // enters only successors that lead to the base or are the base.
        if (wStartForward.nextWaypoint != null) {
            for (int e = 0; e < wStartForward.nextWaypoint.length; e++) {
                GameObjectWaypoint wConnect = waypoints
                        .get(wStartForward.nextWaypoint[e]);
                if (wConnect.leadsToBaseForward.get(b) != null || wConnect == b) {
                    visitForWayToBase(wConnect, b, id);
                }
            }
        }

        // check which path the unit should follow (sort waypoints by base)
        if (this.tmpWaypointList.size() > 1) {
            // find and remove bad (low priorized waypoints)
            int bestValue = -99999;
            // find best value
            for (int e = 0; e < this.tmpWaypointPriorityList.size() - 1; e++) {
                // The last entry is the placeholder of the unfinished working path, so the loop
                // leaves it out. With scores [9990, 9985, 9999] the best is 9990.
                int i = this.tmpWaypointPriorityList.get(e);
                if (i > bestValue) {
                    bestValue = i;
                }
            }

            // remove all waypoints that have a value more than 5 below the
            // best one
            if (GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU) {
            }
            // Drops paths more than 5 below the best. With a best of 9990, 9984 goes and 9985
            // stays. The index steps back after a removal so the entry that moved into its place
            // is checked too.
            for (int e = 0; e < this.tmpWaypointPriorityList.size() - 1; e++) {
                int i = this.tmpWaypointPriorityList.get(e);

                if (i < (bestValue - 5)) {
                    // At least one entry always remains in the list.
                    if (this.tmpWaypointList.size() > 1) {
                        this.tmpWaypointList.remove(e);
                        this.tmpWaypointPriorityList.remove(e);
                        e--;
                    }
                }
            }

            // pick a random path
            int selection = u.rnd.nextInt(this.tmpWaypointList.size() - 1);
            // Set once the copied path reaches a base that is alive. That base becomes the unit's
            // destination, and copying stops after it.
            boolean lastWaypointToAdd = false;

            // Dead bases on the chosen path are queued like ordinary waypoints and the unit passes
            // through them.
            for (int e = 0; e < this.tmpWaypointList.get(selection).size(); e++) {
                GameObjectWaypoint w = this.tmpWaypointList.get(selection)
                        .get(e);
                if (w instanceof GameObjectBase) {
                    GameObjectBase baseWp = (GameObjectBase) w;
                    if (baseWp.alive) {
                        lastWaypointToAdd = true;
                        u.destinationBase = baseWp;
                    }
                }
                u.destinationWaypointQueue.add(this.tmpWaypointList
                        .get(selection).get(e));

                if (lastWaypointToAdd) {
                    break;
                }
            }

            // get first waypoint to go to
            u.sourceWaypoint = wStart;
            // The first queued entry becomes the current target and leaves the queue. If backing
            // up queued predecessors, the first of them comes before the searched path.
            u.destinationWaypoint = u.destinationWaypointQueue.get(0);
            u.destinationWaypointQueue.remove(0);
        } else {

            // no way found to destination
            if (wStart.previousWaypoint.size() > 0) {
                // take previous waypoint
                u.destinationWaypoint = wStart.previousWaypoint
                        .get(CGGeometry.rand.nextInt(wStart.previousWaypoint
                                .size()));
            } else {
                // take random next waypoint
                String wpKey = wStart.nextWaypoint[CGGeometry.rand
                        .nextInt(wStart.nextWaypoint.length)];
                // Goes through currentMap() rather than this instance.
                GameObjectWaypoint w = currentMap().getWayPoint(wpKey);
                u.destinationWaypoint = w;
            }
            u.sourceWaypoint = wStart;
        }

        // Starts the unit moving toward whatever target was chosen above.
        u.setTargetPosition(u.destinationWaypoint.position.x,
                u.destinationWaypoint.position.y, false);
    }

    /**
     * Recursive function for findWayToBase
     */
    public void visitForWayToBase(GameObjectWaypoint w,
                                  GameObjectWaypoint to, int baseid) {

        // Depth-first search with backtracking. tempChecked marks only the waypoints on the
        // current path and is cleared on the way back, so another path may go through the same
        // waypoint.
        if (!w.tempChecked) {
            w.tempChecked = true;
            // The last list in tmpWaypointList is always the working path that this search
            // extends.
            tmpWaypointList.get(this.tmpWaypointList.size() - 1).add(w);

            if (w instanceof GameObjectBase) {
                if (w != to) {
                    this.tmpWrongBasesOnWay++;
                }
            }

            // Reaching the target finishes a path. The last list is frozen and a copy of it
            // becomes the new working path, so the nodes removed while unwinding leave the frozen
            // path intact.
            if (w == to) {
                // add way to array and reset this level,
                // so another way is possible on this level.
                // add current path to waypoint priority list.
                // priority of path decreases with its length and by 10000
                // for every wrong base on the way
                int v = this.tmpWaypointPriorityList.get(this.tmpWaypointList
                        .size() - 1);
                // Score = 9999 - (nodes on the path + 10000 per wrong base). A 6-node path without
                // wrong bases scores 9993; with one wrong base it scores -7 and is later dropped
                // as far below the best.
                v = v
                        - (this.tmpWaypointList
                        .get(this.tmpWaypointList.size() - 1).size() + this.tmpWrongBasesOnWay * 10000);
                this.tmpWaypointPriorityList.set(
                        this.tmpWaypointList.size() - 1, v
                );
                this.tmpWaypointList.add(new ArrayList());
                this.tmpWaypointList.get(this.tmpWaypointList.size() - 1)
                        .addAll(this.tmpWaypointList.get(this.tmpWaypointList
                                .size() - 2));
                // fill next waypoint priority holder
                this.tmpWaypointPriorityList.add(9999);
            } else {
                for (int e = 0; e < w.nextWaypoint.length; e++) {
                    GameObjectWaypoint wConnect = waypoints
                            .get(w.nextWaypoint[e]);
                    if (!wConnect.tempChecked) {
                        // Only successors that reach the target, or are the target, are entered,
                        // which keeps the search inside the part of the graph that leads to the
                        // base.
                        if (wConnect.leadsToBaseForward.get(to) != null
                                || wConnect == to) {
                            visitForWayToBase(wConnect, to, baseid);
                        }
                    }
                }
            }
            // Unmarks the waypoint and takes it off the working path, which after a finished path
            // is the new copy.
            w.tempChecked = false;
            this.tmpWaypointList.get(this.tmpWaypointList.size() - 1).remove(w);
            if (w instanceof GameObjectBase) {
                if (w != to) {
                    this.tmpWrongBasesOnWay--;
                }
            }
        }
    }

    /*
     * Setup of engine functionality
     */

    @Override
    public void onEnter() {
        // Hooks up touch and joystick input, starts per-frame updates, and installs the pinch
        // detector that drives the zoom.
        super.onEnter();
        setTouchListener(true);
        this.scheduleUpdate();

        CCScaleGestureDetector scaleDetector = new CCScaleGestureDetector(
                ResHandler.getContext(), new ScaleListener());
        CCTouchDispatcher.sharedDispatcher().setScaleDetector(scaleDetector);

        // Applies the stored debug setting again, which also re-adds the collision layer if it
        // should be shown.
        setDisplayInvisibleObject(BackgroundMap.MAP_DISPLAY_INVISIBLE_OBJECT);
    }

    @Override
    public void onExit() {
        // Undoes everything onEnter set up. The scale detector is cleared on the shared
        // dispatcher, so no pinch reaches a map that has left the scene.
        super.onExit();
        setTouchListener(false);

        this.unscheduleUpdate();
        CCTouchDispatcher.sharedDispatcher().setScaleDetector(null);
    }
    
    private void setTouchListener(boolean enable) {
        if (enable) {
            // Registered as a targeted delegate at priority 50 that swallows the touches it
            // claims, and the same for the joystick.
            CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(
                    this, (50),
                    true);
            CCSonyJoystickDispatcher.sharedDispatcher().addDelegate(this, 50, true);
        } else {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
            CCSonyJoystickDispatcher.sharedDispatcher().removeDelegate(this);
        }
    }

    public boolean ccTouchBegan(final UITouch e) {
        // Claims every touch, so touches the map gets never go on to other delegates of the
        // dispatcher.
        startTouchBegan(e.locationInView().x, e.locationInView().y);
        return true;
    }

    public void startTouchBegan(float x, float y) {

        // A new touch stops any fling still running.
        mapDragged = false;
        scrollX = 0;
        scrollY = 0;
        touchBeganX = x;
        touchBeganY = y;

        // While this is set, update applies each drag delta once and then zeroes it, so the map
        // follows the finger without drifting.
        this.inTouch = true;
    }

    /**
     * enlarge touch targets if user is zoomed out below the middle of the
     * zoom range.
     *
     * @param r touch radius
     * @return the enlarged touch radius
     */
    public float enlargeTouchArea(float r) {
        // Midpoint of the zoom range, 0.75 with the defaults. At scale 0.5 the factor is 0.75 /
        // 0.5 = 1.5, so a radius of 20 becomes 30.
        float startMin = ((MAP_ZOOM_MAX / 2) + (MAP_ZOOM_MIN / 2));

        if (currentMap().scale() < startMin)
        {
            float enlarge = startMin / currentMap().scale();
            r *= enlarge;
        }
        return r;
    }

    public void ccTouchMoved(UITouch e) {
        // Both points are converted to GL coordinates so the deltas point the same way as the
        // layer position.
        CGPoint location = CCDirector.sharedDirector().convertToGL(e.locationInView());
        CGPoint prevLocation = e.previousLocationInView();
        prevLocation = CCDirector.sharedDirector().convertToGL(prevLocation);

        float diffX = location.x - prevLocation.x;
        float diffY = location.y - prevLocation.y;

        // Without a selected unit, any move starts a drag at once. With a unit selected, only a
        // move past the threshold does, and that frame's delta is zeroed so the map doesn't jump
        // by the distance already covered.
        if (!mapDragged) {
            if (UnitManagerCollection.sharedInstance().unitSelected == null) {
                mapDragged = true;
            }

            if ((Math.abs(e.locationInView().x - touchBeganX) >= MAP_DRAG_TRESHOLD)
                    || (Math.abs(e.locationInView().y - touchBeganY) >= MAP_DRAG_TRESHOLD)) {
                mapDragged = true;

                // touch scroll setting is only supposed to be set if dragged
                diffX = 0;
                diffY = 0;
            }
        }

        if (mapDragged) {

            // Past a bound, movement further out is damped. Example: maxX 0, position 32, scale 1
            // gives a factor of 1 - 32 / 64 = 0.5.
            if (diffX > 0 && position.x > maxX) {
                diffX *= (1.0f - ((position.x - maxX) / (MAX_OVERSCROLL_SIZE * scaleX())));
            } else if (diffX < 0 && position.x < minX) {
                diffX *= (1.0f - ((minX - position.x) / (MAX_OVERSCROLL_SIZE * scaleX())));
            }
            if (diffY > 0 && position.y > maxY) {
                diffY *= (1.0f - ((position.y - maxY) / (MAX_OVERSCROLL_SIZE * scaleY())));
            } else if (diffY < 0 && position.y < minY) {
                diffY *= (1.0f - ((minY - position.y) / (MAX_OVERSCROLL_SIZE * scaleY())));
            }

            // The damped delta becomes the scroll for the next update.
            scrollX = diffX;
            scrollY = diffY;

            // Keeps the last move delta so ccTouchEnded can turn it into a fling.
            touchScrollX = diffX;
            touchScrollY = diffY;

            // also removing selection
            Level.sharedInstance().onFactoryRequestRemoveSelection();
        }
    }

    private float touchScrollX = 0;
    private float touchScrollY = 0;
    private boolean inTouch = false;

    public void ccTouchEnded(UITouch e) {
        // A touch that never became a drag counts as a tap and goes to the unit manager while a
        // unit is selected.
        if (!mapDragged && UnitManagerCollection.sharedInstance().hasUnitSelected) {
            UnitManagerCollection.sharedInstance().ccTouchEnded(e);
        }

        if (mapDragged) {
            // Scales the last delta to the target frame rate and to density-independent pixels. A
            // delta of 40 with lastDt twice the animation interval and a density of 2 gives 40 / 2
            // / 2 = 10 per frame.
            float frameModifier = lastDt / CCDirector.sharedDirector().animationInterval();
            float density = ResHandler.getResources().getDisplayMetrics().density;
            scrollX = (touchScrollX / frameModifier) / density;
            scrollY = (touchScrollY / frameModifier) / density;

            if (Math.abs(scrollX) < MAP_MIN_FLING_DISTANCE) {
                scrollX = 0;
            }
            if (Math.abs(scrollY) < MAP_MIN_FLING_DISTANCE) {
                scrollY = 0;
            }
        }

        inTouch = false;

        // Cleared so that the next touch has to pass the drag test again.
        mapDragged = false;
    }

    public void ccTouchCancelled(UITouch touch) {
    }

    public boolean ccJoystickDown(PointerData data) {
        // Only pad 1 scrolls the map. Events from other pads are not claimed.
        if (data.padID == 1) {
            mapScroll = true;
            inTouch = true;
            return true;
        } else {
            return false;
        }
    }

    public void ccJoystickMoved(PointerData data) {
        if (data.padID == 1) {
            mapDragged = true;

            // 127 is the stick's rest value and gives no scroll. touchX = 134 gives -1 pixel per
            // frame, and the x axis is inverted relative to the y axis.
            float diffX = ((127 - data.touchX) / 7f);
            float diffY = ((data.touchY - 127) / 7f);

            // Goes through the setters so joystick scrolling gets the same overscroll damping as
            // touch drags.
            setScrollX(diffX);
            setScrollY(diffY);
            mapScroll = true;

            // also removing selection
            Level.sharedInstance().onFactoryRequestRemoveSelection();
        }
    }

    public void ccJoystickUp(PointerData data) {
        // Lets update's rubber band and decay take over again. mapScroll stays set until the
        // scroll speed reaches zero.
        inTouch = false;
    }

    @Override
    public void update(float dt) {
        if (reloadMap) {
            // Runs the whole initialization again on this same instance with the new file and no
            // savegame.
            this.initWithTMXFile(Level.sharedInstance(), mapFile, false);
        }

        if (Math.abs(scrollX) < MAP_SCROLL_MIN_VALUE) {
            scrollX = 0;
        }
        if (Math.abs(scrollY) < MAP_SCROLL_MIN_VALUE) {
            scrollY = 0;
        }

        if(zoomTarget != 0) {

            // The zoom step is scaled to the frame time. At 30 fps, dt = 1/30 gives a modifier of
            // 2 and a step of 0.025 per frame, so the speed is 0.75 scale units per second at any
            // frame rate.
            float basedt = 1 / 60f;    /* frame time at 60 fps */
            float modifier = 1.0f / (basedt / dt);
            float oldScale = scale();
            float zoomValue = 0.0125f*modifier*zoomTarget;
            float scale = oldScale + zoomValue;

            updateZoom(scale);

        }
        lastPinchZoomCounter += dt;

        if (screenShaking) {
            screenShakingTime -= dt;
            // Takes back last frame's shake offset before the new one is chosen. These two lines
            // change the position field directly, and the setPosition further down applies the
            // result.
            position.x -= screenShakingLastOutputX;
            position.y -= screenShakingLastOutputY;

            if (screenShakingTime < 0) {
                screenShaking = false;
                screenShakingLastOutputX = 0;
                screenShakingLastOutputY = 0;
            } else {
                // Random size up to the remaining range, with a random sign from nextInt(2) * 2 -
                // 1. A 0.5 second shake starts at 24 pixels and is down to 12 halfway through.
                screenShakingLastOutputX = CGGeometry.rand.nextFloat()
                        * (screenShakingMaxRange * (screenShakingTime / screenShakingMaxTime))
                        * ((CGGeometry.rand.nextInt(2) * 2) - 1);
                screenShakingLastOutputY = CGGeometry.rand.nextFloat()
                        * (screenShakingMaxRange * (screenShakingTime / screenShakingMaxTime))
                        * ((CGGeometry.rand.nextInt(2) * 2) - 1);

                setPosition(position.x + screenShakingLastOutputX,
                        position.y + screenShakingLastOutputY);
            }
        }
        
        // checking if map is in area, where dragged crates are located
        if(UnitManagerCollection.sharedInstance().crateAreaInUse != null) {
        	// While a crate is being dragged, its area is told which bounds the map is within 8
        	// pixels of, as long as that area has not stopped after a map drag.
        	if (!UnitManagerCollection.sharedInstance().crateAreaInUse.stoppedAfterDraggingMap) {
				int tollerancy = 8;
				boolean leftBorder = position.x > maxX - tollerancy ? true
						: false;
				boolean rightBorder = position.x < minX + tollerancy ? true
						: false;
				boolean topBorder = position.y > maxY - tollerancy ? true
						: false;
				boolean bottomBorder = position.y < minY + tollerancy ? true
						: false;

				UnitManagerCollection.sharedInstance().crateAreaInUse
						.updateScrolling(leftBorder, rightBorder, topBorder,
								bottomBorder);
        	}
        }

        if (scrollX == 0 && scrollY == 0) {
            mapScroll = false;
        } else {
        	
            // The position the scroll would move to. The map may go past its bounds this frame;
            // the rubber band pulls it back over the following frames.
            float pX = position.x + scrollX;
            float pY = position.y + scrollY;

            float filterX = MAP_DRAG_FILTER;
            float filterY = MAP_DRAG_FILTER;

            // Past a bound the speed no longer decays. It is replaced by a pull back of 7.5
            // percent of the overshoot, so 40 pixels past maxX gives a scroll of -3 for the next
            // frame.
            if (pX > maxX) {
                filterX = 1.0f;
                scrollX = -((pX - maxX) * (1.0f - MAP_DRAG_FILTER));
            } else if (pX < minX) {
                filterX = 1.0f;
                scrollX = ((minX - pX) * (1.0f - MAP_DRAG_FILTER));
            }
            if (pY > maxY) {
                filterY = 1.0f;
                scrollY = -((pY - maxY) * (1.0f - MAP_DRAG_FILTER));
            } else if (pY < minY) {
                filterY = 1.0f;
                scrollY = ((minY - pY) * (1.0f - MAP_DRAG_FILTER));
            }

            scrollX *= filterX;
            scrollY *= filterY;

            // With the cursor idle and no joystick scrolling, the cursor moves with the map so it
            // stays over the same map point.
            if (!mapScroll
                    && (Level.sharedInstance().cursor.movementSpeed == 0 || (Level.sharedInstance().cursor.movementVectorX == 0 && Level
                    .sharedInstance().cursor.movementVectorY == 0))) {

                float cursorPosX = Level.sharedInstance().cursor.position.x;
                float cursorPosY = Level.sharedInstance().cursor.position.y;

                float diffX = pX - position.x;
                float diffY = pY - position.y;

                Level.sharedInstance().cursor.setPosition(cursorPosX + diffX,
                        cursorPosY + diffY);
            }

            setPosition(pX, pY);
        }
        // While a finger is down, or a selected unit is being dragged, the speed is zeroed after
        // use so the map moves only by fresh input.
        if ((this.inTouch == true || (UnitManagerCollection.sharedInstance().unitSelected != null && UnitManagerCollection
                .sharedInstance().unitSelected.isInDragMode))) {
            scrollX = 0;
            scrollY = 0;
        } else {
            // Once the map is free and has stopped, a map resting past a bound starts being pulled
            // back on that axis.
            if (scrollX == 0) {
                if (position.x > maxX) {
                    scrollX = (-((position.x - maxX) * (1.0f - MAP_DRAG_FILTER)));
                } else if (position.x < minX) {
                    scrollX = ((minX - position.x) * (1.0f - MAP_DRAG_FILTER));
                }
            }

            if (scrollY == 0) {
                if (position.y > maxY) {
                    scrollY = (-((position.y - maxY) * (1.0f - MAP_DRAG_FILTER)));
                } else if (position.y < minY) {
                    scrollY = ((minY - position.y) * (1.0f - MAP_DRAG_FILTER));
                }
            }
        }

        // calculate current sector
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // Sector size is in screen pixels at the current scale. The safe margin is in unscaled
        // pixels.
        float sectorW = MAP_SECTOR_SIZE * tileSize_.width * this.scaleX();
        float sectorH = MAP_SECTOR_SIZE * tileSize_.height * this.scaleY();
        float safeAreaX = (tileSize_.width * MAP_SECTOR_SAFE_AREA) / 2;
        float safeAreaY = (tileSize_.height * MAP_SECTOR_SAFE_AREA) / 2;

        // Example with 32-pixel tiles at scale 1: sectors are 256 pixels and the margin 80.
        // Position x = -600 on an 800-pixel window shows columns (600 - 80) / 256 = 2 through (600
        // + 80 + 800) / 256 = 5.
        int firstSectorX = (int) ((-position.x - (float) safeAreaX) / sectorW);
        int firstSectorY = (int) ((-position.y - (float) safeAreaY) / sectorH);
        int lastSectorX = (int) ((-position.x + (float) safeAreaX + winSize.width) / sectorW);
        // The last row is rounded up, while the column bounds are truncated.
        int lastSectorY = (int) Math.ceil((-position.y + (float) safeAreaY + winSize.height) / sectorH);

        for (int x = 0; x < mapSectors.length; x++) {
            // Whole columns outside the range are hidden without testing each row.
            if (x < firstSectorX || x > lastSectorX) {
                for (int y = 0; y < mapSectors[x].length; y++) {
                    mapSectors[x][y].setVisible(false);
                }

                continue;
            }

            for (int y = 0; y < mapSectors[x].length; y++) {
                if (y < firstSectorY || y > lastSectorY) {
                    mapSectors[x][y].setVisible(false);
                } else {
                    mapSectors[x][y].setVisible(true);
                }
            }
        }

        // The same test for object sectors, with 4-tile sectors and a 6-tile margin on the y axis
        // only. Object sectors span the full width of the map.
        float sectorH2 = MAP_OBJECT_SECTOR_SIZE * tileSize_.height * this.scaleY();
        float safeAreaY2 = (tileSize_.height * OBJECT_SECTOR_SAFE_AREA) / 2;

        firstSectorY = (int) ((-position.y - (float) safeAreaY2) / sectorH2);
        lastSectorY = (int) ((-position.y + (float) safeAreaY2 + winSize.height) / sectorH2);

        for (int y = 0; y < objectSectors.length; y++) {
            if (y < firstSectorY || y > lastSectorY) {
                objectSectors[y].setVisible(false);
            } else {
                objectSectors[y].setVisible(true);

                ArrayList<CCNode> children = objectSectors[y].children();
                int size = children.size();

                // In a visible sector, each child is culled on its own through isVisibleOnMap.
                // Plain waypoints keep their visibility as it is, bases are culled like any other
                // object.
                for (int i = 0; i < size; i++) {
                    CCNode child = children.get(i);
                    if (!(child instanceof GameObjectWaypoint)
                            || child instanceof GameObjectBase) {
                        child.setVisible(isVisibleOnMap(child));
                    }
                }
            }
        }

        waterAnimations.update(dt);
        // Stored for ccTouchEnded's fling correction.
        lastDt = dt;
    }


    /**
     * Scales the map to a new value.
     */
    @Override
    public void setScale(float s) {
        // The bounds are recomputed after every scale change so that clamping and the rubber band
        // use the map's scaled size.
        super.setScale(s);
        this.updateMapBounds();
    }

    /**
     * Scales the map to a new x value. Keeps the y value.
     */
    public void setScaleX(float newScaleX) {
        super.setScaleX(newScaleX);
        this.updateMapBounds();
    }

    /**
     * Scales the map to a new y value. Keeps the x value.
     */
    public void setScaleY(float newScaleY) {
        super.setScaleY(newScaleY);
        this.updateMapBounds();
    }

    /**
     * A map narrower than the window is locked centred: min and max are equal. Example: window
     * 800, scaled width 600 gives min = max = 100. At 1600 * 0.5 = 800 the first branch is not
     * taken, and minX = maxX = 0.
     */
    private void updateMapBounds() {
        CGSize winSize = CCDirector.sharedDirector().winSize();
        float dimX = this.contentSize().width * scaleX();
        float dimY = this.contentSize().height * scaleY();

        if (winSize.width > dimX) {
            minX = (winSize.width - dimX) / 2;
            maxX = (winSize.width - dimX) / 2;
        } else {
            minX = winSize.width - dimX;
            maxX = 0;
        }

        if (winSize.height > dimY) {
            minY = (winSize.height - dimY) / 2;
            maxY = (winSize.height - dimY) / 2;
        } else {
            minY = winSize.height - contentSize().height * scaleY();
            maxY = 0;
        }
    }

    /*
	 * Checks whether the bounding box of obj lies at least partly on the screen.
	 */
    public boolean isVisibleOnMap(CCNode obj) {
        // Treats obj.position as a point in the map's own coordinates. The object's anchor and
        // content size are scaled by the map only, not by the object's own scale.
        float screenPosX1 = obj.position.x * this.scaleX() + this.position.x
                - (obj.contentSize().width * obj.anchorPoint().x * this
                .scaleX());
        float screenPosY1 = obj.position.y * this.scaleY() + this.position.y
                - (obj.contentSize().height * obj.anchorPoint().y * this
                .scaleY());

        float screenPosX2 = screenPosX1 + (obj.contentSize().width * this.scaleX());
        float screenPosY2 = screenPosY1 + (obj.contentSize().height * this.scaleY());


        CGSize winSize = CCDirector.sharedDirector().winSize();

        // Visible if the scaled bounding box overlaps the window on both axes.
        if (screenPosX1 > winSize.width || screenPosY1 > winSize.height || screenPosX2 < 0 || screenPosY2 < 0) {
            return false;
        } else {
            return true;
        }
    }

    public void screenPosition(GameObject obj, CGPoint offset, CGPoint out) {
        // Map coordinates plus offset go to screen coordinates. The result is written into out so
        // no point is created per call.
        out.x = (obj.position.x + offset.x) * this.scaleX() + this.position.x;
        out.y = (obj.position.y + offset.y) * this.scaleY() + this.position.y;
    }

    public void screenPosition(float x, float y, CGPoint offset, CGPoint out) {
        out.x = (offset.x + x) * this.scaleX() + this.position.x;
        out.y = (offset.y + y) * this.scaleY() + this.position.y;
    }

    /**
     * Scratch point reused by updateMapScroll on every call.
     */
    private CGPoint pointCache = new CGPoint();

    /**
     * While an object is dragged, scrolls the map when the object's window position is inside a
     * border zone (half the window height top and bottom, 40 percent of the width at the sides)
     * and its map-space movement since lastDragPosition points the way the conditions require. On
     * an 800-pixel window the x zone is 320, and an object at x = 200 gives (320 - 200) * 0.075 =
     * 9.
     */
    public void updateMapScroll(GameObject go) {
        CGSize winSize = CCDirector.sharedDirector().winSize();
        float scrollBorderY = winSize.height / 2;
        float scrollBorderX = winSize.width / 2.5f;

        pointCache.set(go.contentSize().width / 2, go.contentSize().height / 2);
        // Measured at the object's centre, converted to window coordinates.
        go.convertToWindowSpace(pointCache, pointCache);

        float dragModX = 0;
        float dragModY = 0;

        float dragVecX = go.position.x
                - UnitManagerCollection.sharedInstance().lastDragPosition.x;
        float dragVecY = go.position.y
                - UnitManagerCollection.sharedInstance().lastDragPosition.y;

        // Scrolling happens only while the map is inside its bounds on that axis, so dragging
        // cannot push the map past them.
        if (position.x < maxX && pointCache.x < scrollBorderX && dragVecX > 0) {
            dragModX = ((scrollBorderX - pointCache.x) * (1.0f - MAP_DRAG_FILTER));
            this.scrollX = dragModX;
        } else if (position.x > minX && pointCache.x > winSize.width - scrollBorderX && dragVecX < 0) {
            dragModX = -(pointCache.x - (winSize.width - scrollBorderX))
                    * (1.0f - MAP_DRAG_FILTER);
            this.scrollX = dragModX;
        }

        if (position.y > minY && pointCache.y < scrollBorderY && dragVecY < 0) {
            dragModY = -(scrollBorderY - pointCache.y)
                    * (1.0f - MAP_DRAG_FILTER);
            this.scrollY = dragModY;
        } else if (position.y < maxY && pointCache.y > winSize.height - scrollBorderY && dragVecY > 0) {
            dragModY = ((pointCache.y - (winSize.height - scrollBorderY)) * (1.0f - MAP_DRAG_FILTER));
            this.scrollY = dragModY;
        }

        // lastDragPosition moves by the same amount as the map, so the next drag vector leaves out
        // the map's own scroll.
        UnitManagerCollection.sharedInstance().lastDragPosition.x -= dragModX;
        UnitManagerCollection.sharedInstance().lastDragPosition.y -= dragModY;
    }

    /**
     * The same overscroll damping as in ccTouchMoved, then stored as the speed for the next
     * update.
     */
    public void setScrollX(float diffX) {
        if (diffX > 0 && position.x > maxX) {
            diffX *= (1.0f - ((position.x - maxX) / (MAX_OVERSCROLL_SIZE * scaleX())));
        } else if (diffX < 0 && position.x < minX) {
            diffX *= (1.0f - ((minX - position.x) / (MAX_OVERSCROLL_SIZE * scaleX())));
        }

        scrollX = diffX;
    }

    public void setScrollY(float diffY) {


        if (diffY > 0 && position.y > maxY) {
            diffY *= (1.0f - ((position.y - maxY) / (MAX_OVERSCROLL_SIZE * scaleY())));
        } else if (diffY < 0 && position.y < minY) {
            diffY *= (1.0f - ((minY - position.y) / (MAX_OVERSCROLL_SIZE * scaleY())));
        }

        scrollY = diffY;
    }

    /**
     * Animates the map so that map point (pX, pY) ends up at the window centre. The duration is
     * distance / 2500, clamped to 0.25..1 second, so a 1000-pixel move takes 0.4 s. The target is
     * not clamped to the bounds; the rubber band corrects the position afterwards.
     */
    public void scrollTo(float pX, float pY) {

        // reset scroll values
        scrollX = 0;
        // Speeds are zeroed so no fling or rubber-band motion adds to the animation at the start.
        scrollY = 0;

        CGSize winSize = CCDirector.sharedDirector().winSize();

        float posX = this.scaleX() * pX - (winSize.width / 2);
        float posY = this.scaleY() * pY - (winSize.height / 2);

        float duration = Math.max(Math.min(
                (float) Math.sqrt((posX * posX) + (posY * posY)) / 2500f, 1.0f),
                0.25f);

        CCMoveTo moveAction = CCMoveTo.actionWithDuration(CCMoveTo.class,
                duration, -(float) posX,
                -(float) posY);
        this.runAction(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
                moveAction));

        // The cursor slides to the window centre with the same timing and easing, so it ends up
        // over the focused point.
        Level.sharedInstance().cursor.runAction(CCEaseSineInOut
                .actionWithAction(
                        CCEaseSineInOut.class,
                        CCMoveTo.actionWithDuration(CCMoveTo.class, duration,
                                (float) (winSize.width / 2),
                                (float) (winSize.height / 2))
                )
        );
    }

    // Center view.
    public void focusOn(float pX, float pY) {
        // Same target as scrollTo, but set at once without animation and without moving the
        // cursor.
        scrollX = 0;
        scrollY = 0;

        CGSize winSize = CCDirector.sharedDirector().winSize();

        float posX = this.scaleX() * pX - (winSize.width / 2);
        float posY = this.scaleY() * pY - (winSize.height / 2);

        this.setPosition(-posX, -posY);
    }

    // requests reloading the level with another map file.
    public void debug_requestLevelChange(String str) {
        // Asking for the file already loaded does nothing. Otherwise the reload happens on the
        // next update.
        if (!str.equals(mapFile)) {
            mapFile = str;
            reloadMap = true;
        }
    }

    public void clearWaypoints() {
        this.waypoints.clear();
    }

    public void clearObjectnames() {
        this.objectnames.clear();
    }

    public void addWaypoint(String key, GameObjectWaypoint wp) {
        // A later waypoint with the same name replaces the earlier one. The warning is the only
        // trace of this.
        if (this.waypoints.put(key, wp) != null) {
            Log.w("GnG",
                    "There has been a previously added waypoint with the name "
                            + key);
        }
    }

    public void addObjectname(String key, GameObject go) {
        this.objectnames.put(key, go);
    }

    /**
     * Compares squared distances to skip the square root. Waypoints closer than mindistance are
     * left out; mindistance 10 excludes those under 100 squared. Returns null when no waypoint
     * qualifies.
     */
    public GameObjectWaypoint getClosestWaypoint(float x, float y,
                                                 float mindistance) {

        float bestDistance = Float.MAX_VALUE;
        float squaredDistance;
        GameObjectWaypoint closest = null;

        for (GameObjectWaypoint e : waypointList) {
            squaredDistance = (e.position.x - x) * (e.position.x - x)
                    + (e.position.y - y) * (e.position.y - y);

            if (squaredDistance >= mindistance * mindistance
                    && squaredDistance < bestDistance) {
                bestDistance = squaredDistance;
                closest = e;
            }
        }

        return closest;
    }

    public GameObjectWaypoint getWayPoint(String key) {
        return this.waypoints.get(key);
    }

    public GameObject getObjectByName(String key) {
        return this.objectnames.get(key);
    }

    /**
     * Initialize HashMap and ArrayList used with waypoints and make a pointer
     * on the previous Waypoint, needed to find the next waypoint if current is
     * removed.
     *
     */
    public void initWaypoints() {

        // List order follows the HashMap's iteration order, not the order in the file.
        waypointSet = this.waypoints.entrySet();
        this.waypointList = new ArrayList<GameObjectWaypoint>();

        // Fill waypointList with the objects in waypoints.
        for (Map.Entry<String, GameObjectWaypoint> e : waypointSet) {
            waypointList.add((e.getValue()));
        }

        // Builds the reverse links: each waypoint is added to the predecessor list of every
        // successor it names. Route finding and backing up depend on these links.
        for (GameObjectWaypoint w : waypointList) {
            if (w.nextWaypoint != null) {
                for (int e = 0; e < w.nextWaypoint.length; e++) {
                    GameObjectWaypoint wNext = waypoints
                            .get(w.nextWaypoint[e]);

                    // If Debug mode is on, check if pointer to next waypoint
                    // is valid
                    if (GameConfig.DebugConfig.DEBUG_MAP_PARSER
                            && wNext == null) {
                        Log.e("MapParser",
                                "Waypoint has undefined next waypoint: "
                                        + w.name + " => " + w.nextWaypoint[e]);
                    }

                    wNext.previousWaypoint.add(w);
                }
            }
        }
    }

    public void initPathfinding() {
        // The node manager is reset, then takes its nodes from the current map, then computes
        // edges, in that order.
        NodeManager.sharedInstance().init();
        NodeManager.sharedInstance().getNodesFromCurrentMap();
        NodeManager.sharedInstance().getEdgesForAllNodes();
    }

    /**
     * A new shake starts only if it lasts longer than what remains of the current one; shorter
     * requests are dropped. The range grows with the duration at 48 pixels per second.
     */
    public void screenShake(float dt) {
        if (dt > screenShakingTime) {
            screenShaking = true;
            screenShakingMaxRange = dt * SCREEN_SHAKE_INTENSITY_PER_SEC;
            screenShakingMaxTime = dt;
            screenShakingTime = dt;
            screenShakingLastOutputX = 0;
            screenShakingLastOutputY = 0;

            if (GameConfig.ControlsConfig.VIBRA) {
                // Vibration length in milliseconds equals the shake length. It is started on the
                // UI thread through the activity.
                final int vibraIntensity = (int) (dt * 1000);
                MainActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Vibrator m_Vibrator = (Vibrator) MainActivity.instance
                                .getSystemService("vibrator");

                        m_Vibrator.vibrate(vibraIntensity);
                    }
                });
            }

        }
    }

    public void zoomOut(boolean enable)
    {
        // Both zoom directions share zoomTarget, so releasing either one stops any zoom in
        // progress.
        if(enable)
        {
            zoomTarget = -1;
        }
        else {
            zoomTarget = 0;
        }
    }

    public void zoomIn(boolean enable)
    {
        if(enable)
        {
            zoomTarget = 1;
        }
        else {
            zoomTarget = 0;
        }
    }

    /*
     * the collision layer is shown on top of the map to see invisible objects
     */
    public void setDisplayInvisibleObject(boolean displayInvisibleObjects) {
        // The layer is always detached first, so calling this again never adds it twice. When
        // shown, it is added back above the map's other children at default z.
        BackgroundMap.MAP_DISPLAY_INVISIBLE_OBJECT = displayInvisibleObjects;

        if (MAP_DISPLAY_INVISIBLE_OBJECT) {
            collisionLayer.removeFromParentAndCleanup(false);
            this.addChild(this.collisionLayer);
        } else {
            collisionLayer.removeFromParentAndCleanup(false);
        }

        // The event is queued in both cases so listeners can update their own debug visuals.
        GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_DEBUG_VISIBILITY_CHANGED);
    }

    public boolean isTileBlocked(int tileX, int tileY) {
        // Rows are flipped against the map height because the layer counts rows from the top. With
        // a 30-row map, tileY 5 reads row 25.
        return (collisionLayer.tileGIDAt(tileX, mapSize_.height - tileY) != 0);
    }

    /**
     * Clamps the new scale and moves the map so that the point at the window centre stays there.
     * Example: 0.5 to 1.0 on an 800-pixel window gives a ratio of 2 and a shift of 800, so x =
     * -100 becomes -100 * 2 - 400 = -600, and map point 1000 stays at screen x 400.
     */
    private void updateZoom(float newScale) {

        float oldScale = this.scale();
        float max =  Math.max(MAP_ZOOM_MIN, (Math.min(MAP_ZOOM_MAX, newScale)));

        // Goes through the overridden setScale, so the bounds follow the new scale.
        this.setScale(max);

        // calc xy pos change
        float winSizeChangeX = CCDirector.sharedDirector().winSize().width * ((max / oldScale) - 1.0f);
        float winSizeChangeY = CCDirector.sharedDirector().winSize().height * ((max / oldScale) - 1.0f);

        float newX = position.x * (max / oldScale) - (winSizeChangeX / 2);
        float newY = position.y * (max / oldScale) - (winSizeChangeY / 2);

        this.setPosition(newX, newY);

        GameCursor cur = Level.sharedInstance().cursor;

        if (cur != null) {
            // The cursor is scaled and moved the same way, so it stays over the same map point.
            cur.setScale(max);
            newX = cur.position.x * (max / oldScale)  - (winSizeChangeX / 2);
            newY = cur.position.y * (max / oldScale) - (winSizeChangeY / 2);
            cur.setPosition(newX, newY);
        }
    }

    @Override
    public void handleEvent(Message event) {
        switch (event.what) {
            case GameEvent.EVENT_PAUSE_GAME:
                // pause the map and its sprites
                gameIsPaused = true;
                // Pauses the map's own schedules and actions and those of its direct sprite
                // children. Nodes deeper in the tree are not visited here.
                CCScheduler.sharedScheduler().pauseTarget(this);
                CCActionManager.sharedManager().pauseTarget(this);
                for (CCNode c : children()) {
                    if (c != null && c instanceof CCSprite) {
                        CCScheduler.sharedScheduler().pauseTarget(c);
                        CCActionManager.sharedManager().pauseTarget(c);
                    }
                }
                break;
            case GameEvent.EVENT_RESUME_GAME:
                // resume the map and its sprites
                gameIsPaused = false;
                // Resumes exactly the set of targets that the pause branch paused.
                CCScheduler.sharedScheduler().resumeTarget(this);
                CCActionManager.sharedManager().resumeTarget(this);
                for (CCNode c : children()) {
                    if (c != null && c instanceof CCSprite) {
                        CCScheduler.sharedScheduler().resumeTarget(c);
                        CCActionManager.sharedManager().resumeTarget(c);
                    }
                }
                break;
            case GameEvent.EVENT_SAVE_GAME: {
                // add own status to the saved objects
                ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) event.obj;
                // The event carries the list that the save is being collected into. The map adds
                // its own dictionary to it.
                objects.add(save());
                break;
            }
            case GameEvent.EVENT_POST_LOAD_SAVEGAME: {
                // restore own status from the loaded data
                Object[] data = (Object[]) event.obj;
                HashMap<Integer, GameObject> savedObjects = (HashMap<Integer, GameObject>) data[0];
                HashMap<Integer, NSDictionary> savedDicts = (HashMap<Integer, NSDictionary>) data[1];
                syncStatus(savedObjects, savedDicts.get(id));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public NSDictionary save() {
        // Only id, class, scale and position are saved. Scroll speed and zoom direction are not.
        NSDictionary dict = new NSDictionary();
        dict.setObject("id", id);
        dict.setObject("class", getClass().getName());
        dict.setObject("scale", scale());
        dict.setObject("x", position.x);
        dict.setObject("y", position.y);
        return dict;
    }

    /**
     * Left empty: the map restores itself in syncStatus when the post-load event arrives.
     */
    @Override
    public void load(NSDictionary dict) {
    }

    /**
     * Pinch-zoom handler. It works on the outer map's fields and goes through updateZoom, so
     * pinches get the same clamping and centring as button zoom.
     */
    private class ScaleListener extends
            CCScaleGestureDetector.CCSimpleOnScaleGestureListener {
        @Override
        public boolean onScale(CCScaleGestureDetector detector) {
            boolean consumption;
            // Divides the pinch's deviation from 1 by the device's scaled value of 1.0, so a
            // factor of 1.1 with a value of 2 becomes 1.05.
            float scaleMod = ResHandler.getScaledValue(1.0f);
            // Set even when the pinch is ignored, so releasing the fingers counts as a drag and is
            // not passed on as a tap to the unit manager.
            mapDragged = true;
            // Pinches with fingers less than 100 pixels apart, and any pinch while paused, are not
            // consumed.
            if (detector.getCurrentSpan() < 100 || gameIsPaused) {
                consumption = false;
            } else {
                float scaleFactor = detector.getScaleFactor();

                if (scaleFactor > 1.0f) {
                    scaleFactor = 1.0f + ((scaleFactor - 1.0f) / scaleMod);
                } else if (scaleFactor < 1.0f) {
                    scaleFactor = 1.0f - ((1.0f - scaleFactor) / scaleMod);
                }

                // Turns the relative factor into the absolute scale that updateZoom expects.
                scaleFactor *= BackgroundMap.this.scale();

                BackgroundMap.this.updateZoom(scaleFactor);


                // Clears all scroll state so lifting the fingers after a pinch doesn't fling the
                // map.
                scrollX = 0f;
                scrollY = 0f;
                touchScrollX = 0f;
                touchScrollY = 0f;
                if (lastPinchZoomCounter > 1f) {
                    UserProfile.currentProfile().countUserEvent(4);
                    lastPinchZoomCounter = 0f;
                }

                // Tells the touch dispatcher that a gesture was handled.
                CCTouchDispatcher.sharedDispatcher().setHandleGeture(true);
                consumption = true;
            }

            return consumption;
        }
    }


    /**
     * mapSectors are used to draw map sections seperate to reduce texture load
     *
     */
    private static class CCTMXTileMapSector extends CCTMXTiledMapFree {
        /**
         * Builds a sectorSize x sectorSize map with the source map's tile size, orientation and
         * properties, holding one cut-out sub-layer per layer of the source. Every child of the
         * source map must be a CCTMXLayerFree. The collision layer was detached before slicing, so
         * it has no sub-layer.
         */
        public void initWithMap(CCTMXTiledMap tileMap, int sectorX,
                                int sectorY, int sectorSize) {
            super.init();

            mapSize_.set(sectorSize, sectorSize);
            tileSize_.set(tileMap.tileSize());

            mapOrientation_ = tileMap.mapOrientation();


            properties_ = tileMap.properties();
            tileProperties_ = tileMap.properties();
            
            for (int i = 0; i < tileMap.children().size(); i++) {
                CCTMXLayerFree layer = (CCTMXLayerFree) tileMap.children().get(i);
                CCTMXTileLayerSector subLayer = new CCTMXTileLayerSector();
                subLayer.initWithLayer(layer, sectorX, sectorY, MAP_SECTOR_SIZE);

                // Save reference to the first object layer of this sector
                if (this.firstObjectLayer == null && subLayer.layerName().contains("objects_top")){
                    this.firstObjectLayer = subLayer;
                }

                // Each sub-layer keeps its source layer's z, so the layers within a sector stack
                // as in the full map.
                this.addChild(subLayer, layer.zOrder());
            }

        }

        /**
         * first sub layer of this sector whose name contains "objects_top"
         */
        public CCTMXTileLayerSector firstObjectLayer;

    }

    /**
     * Sliced sectors of an image tile layer
     *
     */
    private static class CCTMXTileLayerSector extends CCTMXLayerFree {
        /**
         * Copies a sectorSize x sectorSize window out of the source layer's tile array and builds
         * a layer from it that shares the source's texture, tileset and properties.
         */
        public void initWithLayer(CCTMXLayerFree originalLayer, int sectorX,
                                  int sectorY, int sectorSize) {
            int totalNumberOfTiles = sectorSize * sectorSize;

            // One atlas slot per tile plus one, so 65 slots for an 8 x 8 sector.
            float capacity = (float) totalNumberOfTiles * 1 + 1;

            super.initWithTexture(originalLayer.texture(), (int) capacity);

            plistName = originalLayer.getPlistName();
            plistAccessSpriteFrames = GameConfig.MapConfig.layerSpriteFrameDict.get(plistName);

            setLayerName(originalLayer.layerName());

            layerSize_.set(sectorSize, sectorSize);
            this.tiles_ = new int[totalNumberOfTiles];

            int[] originalTiles = originalLayer.tiles();
            // The window covers columns sectorX * size up to, not including, (sectorX + 1) * size,
            // and likewise for rows. sectorY counts rows from the top, as the TMX data does.
            int startX = sectorX * sectorSize;
            int endX = (sectorX + 1) * sectorSize;
            int startY = sectorY * sectorSize;
            int endY = (sectorY + 1) * sectorSize;

            for (int x = startX; x < endX; x++) {
                for (int y = startY; y < endY; y++) {
                    // The source is stored row by row. With a width of 50, x = 10 and y = 3 give 3
                    // * 50 + 10 = 160.
                    int oldIndex = (int) originalLayer.layerSize().width * y + x;

                    // Cells past the right edge or the end of the source array stay 0, which
                    // leaves the edge sectors partly empty.
                    if (x < (int) originalLayer.layerSize().width && oldIndex < originalTiles.length) {
                        // Row-major index within the sector, using the same row order as the
                        // source.
                        int newIndex = (y - startY) * sectorSize + (x - startX);
                        tiles_[newIndex] = originalTiles[oldIndex];
                    }
                }
            }

            // GID range and opacity are copied from the source layer.
            minGID_ = originalLayer.minGID_;
            maxGID_ = originalLayer.maxGID_;

            opacity_ = originalLayer.opacity_;

            NSDictionary dict = new NSDictionary();
            // The properties are copied into a new dictionary rather than shared with the source
            // layer.
            dict.addEntriesFromDictionary(originalLayer.properties());
            setProperties(dict);

            setTileset(originalLayer.tileset());

            mapTileSize_.set(originalLayer.mapTileSize());
            layerOrientation_ = originalLayer.layerOrientation();

            final CGPoint offset = originalLayer.positionInPixels();
            // Keeps the source layer's pixel offset, so the sector's layers line up with each
            // other when the sector is placed.
            setPositionInPixels(offset);

            atlasIndexArray_ = new TreeSet<>();

             // Content size is the sector's tile count times the source layer's tile size in
             // pixels.
             setContentSizeInPixels(layerSize_.width * mapTileSize_.width, layerSize_.height * mapTileSize_.height);

            useAutomaticVertexZ_ = false;
            vertexZvalue_ = 0;
            alphaFuncValue_ = 0;

            // Runs after every field above is set, since it builds the tiles from tiles_, the
            // tileset and the settings copied in.
            setupTiles();
        }
    }

    protected void syncStatus(HashMap<Integer, GameObject> objects, NSDictionary objectData) {
        // setScale recomputes the bounds first. The position is then restored exactly as saved,
        // without clamping.
        this.setScale(objectData.getFloatValue("scale"));
        this.setPosition(objectData.getFloatValue("x"), objectData.getFloatValue("y"));
    }

    /**
     * Shared result object of convertTileToWorldPosition. Each call overwrites it, so a caller
     * must copy the point to keep it.
     */
    private static CGPoint __convertCache = new CGPoint();

    /**
     * Converts tile coordinates into world positions.
     * 
     * @param x       tile x coord
     * @param y       tile y coord
     * @param center  return center position of the tile (true) or left + bot position of the tile (false)
     */
    public CGPoint convertTileToWorldPosition(float x, float y, boolean center) {
    	// Rows are flipped because tile y counts from the top. A 30-row map with 32-pixel tiles
    	// puts tile (2, 0) at centre (80, 29 * 32 + 16 = 944) and at corner (64, 928).
    	int mapHeight = (int) mapSize_.height;
    	int tileWidth = (int) tileSize_.width;
    	int tileHeight = (int) tileSize_.height;

    	if(center) {
        	__convertCache.set(
        			( tileWidth * x + (tileWidth / 2) ),
        			( (mapHeight - y - 1) * tileHeight + (tileHeight / 2) )      // -1 because 0 index based...
            );        		
    	} else {
        	__convertCache.set(
        			( tileWidth * x ),
        			( (mapHeight - y - 1) * tileHeight )      // - 1 because 0 index based...
            );        		
    	}
    	
    	return __convertCache;
    }

    public void addWaterAnimation(CCSprite water) {
        // Same depth rule as the objects made by replaceObjects. The sprite is not a GameObject,
        // so the addChild override places it on the layer itself, not in an object sector.
        int zOrder = (int) (10000f - water.position.y
                + currentMap().tileSize().height);
        // do not use top layer so that sorting with units is
        // possible
        this.addChild(water, zOrder);
    }

}

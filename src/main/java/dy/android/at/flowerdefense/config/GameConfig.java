/*
 * Holds the game's static configuration as nested classes of constants and lookup tables:
 * factions, map object geometry, debug switches, HUD colors and font keys, input priorities and
 * touch ranges, map sprite names and gameplay tuning values. Static initializers fill shared state
 * the first time their class is used. HudConfig registers two system typefaces with the shared
 * font cache and points each HUD font field at one of the two cache keys. MapConfig fills three
 * HashMaps that link tile-object numbers to sprite names, tile plists to frame prefixes, and
 * sprite names to ObjectData collision sets. ObjectData is the one type with behavior: it splits a
 * list of collision entries into a primary entry and an array of extras, and it stores the halved
 * texture size. Fields that aren't final can be reassigned by any caller, so every reader sees the
 * last value written.
 */
package dy.android.at.flowerdefense.config;

import android.graphics.Typeface;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCFontCache;

import dy.android.at.flowerdefense.collision.CollisionData;

import java.util.HashMap;
import java.util.Locale;

/**
 * Main config class to define needed options and config files
 */
public class GameConfig {

    /**
     * MAX_VALUE is the last constant, so its ordinal, 2, equals the number of real factions before
     * it (FactionBlue is 0, FactionRed is 1); keeping it last keeps that equality when a faction
     * is added.
     */
    public static enum FactionList {
        FactionBlue, FactionRed, MAX_VALUE
    }

    /**
     * 
     * Sub class which serve' the data set for a typical object inside the map
     * 
     */
    public static class ObjectData {
        /**
         * Single-entry constructor with the object centered: the offset is 0,0 and only half of
         * each texture size is stored, so the factory's 126 x 110 texture becomes 63 and 55.
         * additionalCollisionData stays null here, so readers must check it before looping over
         * it.
         */
        public ObjectData(CollisionData pCollisionData, float pTextureWidth, float pTextureHeight) {
            this.collissionData = pCollisionData;
            // objectDimensions already holds a zero rect from its field initializer, which runs
            // before any constructor body even though it is declared lower down, so set fills an
            // existing rect rather than a null field.
            this.objectDimensions.set(0.0f, 0.0f, pTextureWidth / 2, pTextureHeight / 2);
        }

        /**
         * Same as the centered form, but the given x and y offsets go into the first two values of
         * objectDimensions; the size values are still halved.
         */
        public ObjectData(CollisionData pCollisionData, float pXOffset, float pYOffset, float pTextureWidth, float pTextureHeight) {
            this.collissionData = pCollisionData;
            this.objectDimensions.set(pXOffset, pYOffset, pTextureWidth / 2, pTextureHeight / 2);
        }

        /**
         * Array form: element 0 becomes the primary entry and the rest are copied into
         * additionalCollisionData. A null array throws NullPointerException and an empty one
         * throws ArrayIndexOutOfBoundsException at index 0; a one-element array behaves like the
         * single-entry constructor and leaves additionalCollisionData null.
         */
        public ObjectData(CollisionData[] pCollisionDataArray, float pTextureWidth, float pTextureHeight) {
            this.collissionData = (pCollisionDataArray)[0];
            this.addAdditionalCollisionData(pCollisionDataArray);
            this.objectDimensions.set(0.0f, 0.0f, pTextureWidth / 2, pTextureHeight / 2);
        }

        /**
         * Array form with an offset, using the same split rules: MANOR's two entries give one
         * primary and a one-element additional array, and BARN's three entries give a two-element
         * additional array.
         */
        public ObjectData(CollisionData[] pCollisionDataArray, float pXOffset, float pYOffset, float pTextureWidth, float pTextureHeight) {
            this.collissionData = (pCollisionDataArray)[0];
            this.addAdditionalCollisionData(pCollisionDataArray);
            this.objectDimensions.set(pXOffset, pYOffset, pTextureWidth / 2, pTextureHeight / 2);
        }

        /**
         * Copies entries 1 to n-1 into a new array of length n-1, shifting each index down by one,
         * so BARN's entries at 1 and 2 land at 0 and 1. For an array of length 0 or 1 nothing is
         * assigned, so an earlier additional array is kept rather than cleared; a later call with
         * a longer array replaces it outright and does not append. The copy holds the same
         * CollisionData objects as the caller's array.
         */
        public void addAdditionalCollisionData(CollisionData[] pCollisionDataArray) {
            if (pCollisionDataArray.length > 1) {
                additionalCollisionData = new CollisionData[pCollisionDataArray.length - 1];
                // The loop starts at 1 because index 0 is the primary entry, already held in
                // collissionData.
                for (int iterator = 1; iterator < pCollisionDataArray.length; iterator++) {
                    additionalCollisionData[iterator - 1] = (pCollisionDataArray)[iterator];
                }
            }
        }

        /**
         * Builds a fresh point on every call and replaces any previous offset; until this is
         * called flagOffset is null, and MapConfig calls it only for FACTORY, MANOR and TENT.
         */
        public void setFlagOffset(float pOffsetX, float pOffsetY) {
            flagOffset = CGGeometry.CGPointMake(pOffsetX, pOffsetY);
        }

        /**
         * Every constructor assigns this, either from the argument or from element 0 of the array.
         */
        public CollisionData collissionData;
        /**
         * Entries after the primary one, or null when one entry or fewer was given.
         */
        public CollisionData[] additionalCollisionData;
        /**
         * Null until setFlagOffset is called.
         */
        public CGGeometry.CGPoint flagOffset;
        /**
         * Offset in the first two values and half the texture width and height in the last two; a
         * map object registered with 0, 0 dimensions gets a zero-size rect.
         */
        public CGGeometry.CGRect objectDimensions = CGGeometry.CGRectMake(0, 0, 0, 0);
    }

    /**
     * 
     * Sub class which serves some debug flags for better understanding
     * 
     */
    public static class DebugConfig {
        /** flag to turn on and off the debug flags for map parser */
        public static boolean DEBUG_MAP_PARSER = false;

        /** flag to enable/disable the global debug menu button */
        public static boolean DEBUG_HAS_DEBUG_MENU = false;
    }

    /**
     * 
     * Sub class which serves colors, fonts and label settings for the hud
     * 
     */
    public static class HudConfig {

        /* colors */
        public static CCTypes.ccColor3B difficultLevelColor = new CCTypes.ccColor3B(255, 255, 0);
        /**
         * Colors are RGB byte triples. Yellow 255,255,0 is shared by the difficulty label,
         * selected units and the hover cursor, and red 255,0,0 by enemy selection and the attack
         * cursor.
         */
        public static CCTypes.ccColor3B unitSelectedColor = new CCTypes.ccColor3B(255, 255, 0);
        public static CCTypes.ccColor3B enemySelectedColor = new CCTypes.ccColor3B(255, 0, 0);
        public static CCTypes.ccColor3B cursorDefaultColor = new CCTypes.ccColor3B(255, 255, 255);
        public static CCTypes.ccColor3B cursorHooverColor = new CCTypes.ccColor3B(255, 255, 0);
        public static CCTypes.ccColor3B cursorMoveColor = new CCTypes.ccColor3B(0, 160, 40);
        public static CCTypes.ccColor3B cursorAttackColor = new CCTypes.ccColor3B(255, 0, 0);
        /**
         * The glory shop text and the achievement outline share the same brown, 95,36,0.
         */
        public static CCTypes.ccColor3B gloryShopTextColor = new CCTypes.ccColor3B(95, 36, 0);
        public static CCTypes.ccColor3B achievementOutlineColor = new CCTypes.ccColor3B(95, 36, 0);
        public static CCTypes.ccColor3B achievementTextColor = new CCTypes.ccColor3B(255, 255, 255);

        /* Android Typeface identifier */
        public static String defaultTypefaceFont = "Typeface.DEFAULT";
        /**
         * These strings are cache keys, not typeface objects; the static block below registers the
         * real typefaces under exactly these names, so any font field that copies one of them is
         * resolved through the cache.
         */
        public static String defaultTypefaceFontBold = "Typeface.DEFAULT_BOLD";

        /* font identifiers to use */
        public static String defaultNumbersFont = "Typeface.DEFAULT";
        /**
         * Each of these starts equal to the regular key. The static block reassigns them, and only
         * skillNameFont ends up different. defaultNumbersFont is never reassigned but holds the
         * same text as the regular key.
         */
        public static String defaultFontType = HudConfig.defaultTypefaceFont;
        public static String defaultFontTypeTexts = HudConfig.defaultTypefaceFont;
        public static String screenHudFont = HudConfig.defaultTypefaceFont;
        public static String skillNameFont = HudConfig.defaultTypefaceFont;
        public static String waveInfoFont = HudConfig.defaultTypefaceFont;
        public static String genericFont = HudConfig.defaultTypefaceFont;
        public static String waveBonusFont = HudConfig.defaultTypefaceFont;
        public static String levelLostFont = HudConfig.defaultTypefaceFont;
        public static String menuFont = HudConfig.defaultTypefaceFont;
        public static String buyFont = HudConfig.defaultTypefaceFont;
        public static String quickTutorialFont = HudConfig.defaultTypefaceFont;
        public static String introFont = HudConfig.defaultTypefaceFont;

        /* skill widget mark's settings */
        public static float labelScaleX = 1.0f;
        /**
         * These are non-final, so any caller can change these shared values and every later reader
         * sees the change.
         */
        public static float labelScaleY = 1.0f;
        public static float labelSpaceX = 1.6f;
        public static float skillWidgetLabelOffsetY = -2.0f;

        static {
            /* load secondary fonts and cache the font objects */
            CCFontCache.sharedFontCache().addFontWithTypeFace(HudConfig.defaultTypefaceFont, android.graphics.Typeface.DEFAULT);
            // Runs once, when HudConfig is first initialized and after the field initializers
            // above, so both key strings are already set. Each typeface is registered in the
            // shared CCFontCache under its key string, regular first and then bold; any lookup by
            // those names depends on this block having run.
            CCFontCache.sharedFontCache().addFontWithTypeFace(HudConfig.defaultTypefaceFontBold, android.graphics.Typeface.DEFAULT_BOLD);

            /* get's the default language */
            Locale.getDefault().getLanguage();

            /* assign the cached fonts to each use */
            HudConfig.defaultFontType = HudConfig.defaultTypefaceFont;
            HudConfig.defaultFontTypeTexts = HudConfig.defaultTypefaceFont;
            // From here on, each font copies one of the two base fields assigned just above, so
            // those must come first; if the lines were reordered, the copies would take the
            // field-initializer value instead.
            HudConfig.screenHudFont = HudConfig.defaultFontType;
            // This is the only font pointed at the bold key; every other HUD font in this block
            // ends on the regular key.
            HudConfig.skillNameFont = HudConfig.defaultTypefaceFontBold;
            // Tutorial and intro text follow defaultFontTypeTexts, while the remaining HUD fonts
            // follow defaultFontType, so each group can be switched by changing one base field.
            HudConfig.quickTutorialFont = HudConfig.defaultFontTypeTexts;
            HudConfig.introFont = HudConfig.defaultFontTypeTexts;
            HudConfig.waveInfoFont = HudConfig.defaultFontType;
            HudConfig.genericFont = HudConfig.defaultFontType;
            HudConfig.waveBonusFont = HudConfig.defaultFontType;
            HudConfig.levelLostFont = HudConfig.defaultFontType;
            HudConfig.menuFont = HudConfig.defaultFontType;
            HudConfig.buyFont = HudConfig.defaultFontType;

        }
    }

    /**
     * 
     * Sub class which serves the key codes, input priorities and touch ranges
     * 
     */
    public static class ControlsConfig {

        /** hold time for key cycling */
        public static final int CYCLE_HOLD_TIME = 250;
        /** fast forward speed factor */
        public static final float FAST_FORWARD_MULTIPLIER = 2.0f;

        /** flag for device dependent vibration on ui and in world interactions */
        public static boolean VIBRA = true;

        /** custom key codes */
        public static final int META_KEYCODE_FACTORY_CYCLE = 99;
        /**
         * The custom codes run from 99 to 103 with no value repeated, so no two actions share a
         * code; CYCLE_PREV and CYCLE_NEXT are the consecutive pair 102 and 103.
         */
        public static final int META_KEYCODE_BASE_CYCLE = 101;
        public static final int KEYCODE_CYCLE_PREV = 102;
        public static final int KEYCODE_CYCLE_NEXT = 103;
        public static final int KEYCODE_CRATE_INVENTORY = 100;

        /**
         * Touch priority handler, low value is handled first
         * - positive values: structs, unit's etc.
         * - below -49 GUIs
         */

        public static final int TOUCH_PRIO_CHARACTER_POPUP = Integer.MIN_VALUE + 1;
        /**
         * Integer.MIN_VALUE is the lowest int, so under the low-first rule the restart popup comes
         * before everything else, and the MIN_VALUE + 1 entries come next. Nothing can be set
         * lower, and subtracting from MIN_VALUE would wrap around to Integer.MAX_VALUE.
         */
        public static final int TOUCH_PRIO_POPUP_RESTART_MENU = Integer.MIN_VALUE;

        /**
         * Among the positive world priorities the factory, at 49, comes just before the background
         * map at 50, so a touch on a factory is seen before the map behind it.
         */
        public static final int TOUCH_PRIO_FACTORY = 49;
        public static final int TOUCH_PRIO_BACKGROUND_MAP = 50;

        /** GUIs */
        public static final int TOUCH_PRIO_FACTORY_MENU = -51;
        /**
         * The unit manager at -50 and the factory menu at -51 sit at the GUI boundary; -51 is
         * lower, so the factory menu comes first.
         */
        public static final int TOUCH_PRIO_UNIT_MANAGER = -50;
        public static final int TOUCH_PRIO_START_WAVE_HINT = -99;

        /**
         * Four HUD buttons share -100, so these values don't fix their order relative to each
         * other.
         */
        public static final int TOUCH_PRIO_HUD_FAST_FORWARD = -100;
        public static final int TOUCH_PRIO_HUD_PREPARE_WAVE = -100;
        public static final int TOUCH_PRIO_HUD_INVENTORY = -100;
        public static final int TOUCH_PRIO_HUD_ZOOM = -100;
        public static final int TOUCH_PRIO_LEVEL_INTRO = -101;
        /**
         * The pause button, at -149, comes after the pause menu, the level end menu and the level
         * selection menu, which all sit at -150.
         */
        public static final int TOUCH_PRIO_PAUSE = -149;
        public static final int TOUCH_PRIO_PAUSE_MENU = -150;
        public static final int TOUCH_PRIO_LEVEL_END_SCENE_MENU = -150;
        public static final int TOUCH_PRIO_LEVEL_SELECTION_MENU = -150;

        /**
         * General popups share MIN_VALUE + 1 with the character popup, so among touch handlers
         * only the restart popup comes before them.
         */
        public static final int TOUCH_PRIO_POPUP = Integer.MIN_VALUE + 1;
        public static final int TOUCH_PRIO_POPUP_MENU = Integer.MIN_VALUE + 1;

        /**
         * Splash and loading scenes share -125, which falls between the level intro at -101 and
         * the pause button at -149.
         */
        public static final int TOUCH_PRIO_SPLASH_SCENE = -125;
        public static final int TOUCH_PRIO_LOADING_SCENE = -125;

        /* key handler priorities */

        public static final int KEY_PRIO_CHARACTER_POPUP = Integer.MIN_VALUE + 1;
        /**
         * Key priorities reuse the touch values for the popups: MIN_VALUE for the restart popup
         * and MIN_VALUE + 1 for the others.
         */
        public static final int KEY_PRIO_POPUP_RESTART_MENU = Integer.MIN_VALUE;
        /**
         * The in-world key handlers are one apart: crate area cursor 48, factory 49 and cursor 50.
         */
        public static final int KEY_PRIO_CURSOR = 50;
        public static final int KEY_PRIO_FACTORY = 49;
        public static final int KEY_PRIO_CRATE_AREA_CURSOR = 48;

        public static final int KEY_PRIO_UNIT_MANAGER = -50;
        public static final int KEY_PRIO_CRATE_INVENTORY = -100;
        /**
         * Pause uses -150 for keys, while touch uses -149 for the pause button and -150 for the
         * pause menu.
         */
        public static final int KEY_PRIO_PAUSE = -150;
        public static final int KEY_PRIO_LEVEL_INTRO = -101;
        /**
         * Full-screen menus and scenes share -500, the lowest key value apart from the popups.
         */
        public static final int KEY_PRIO_MAIN_MENU = -500;

        public static final int KEY_PRIO_POPUP = Integer.MIN_VALUE + 1;

        public static final int KEY_PRIO_LEVEL_END_SCENE = -500;
        public static final int KEY_PRIO_SPLASH_SCENE = -500;
        public static final int KEY_PRIO_LOADING_SCENE = -500;
        public static final int KEY_PRIO_LEVEL_SELECTION = -500;
        public static final int KEY_PRIO_FACTION_SELECTION = -500;

        /*
         * 
         * touch radiuses
         */
        public static final int PLAYER_TOUCH_RANGE_ON_UNSELECTED = 24;
        /**
         * A selected player unit accepts touches within 40, wider than the 24 for an unselected
         * one, and its drag range is 24 against 16 when unselected.
         */
        public static final int PLAYER_TOUCH_RANGE_ON_SELECTED = 40;

        public static final int PLAYER_DRAG_RANGE_ON_SELECTED = 24;
        public static final int PLAYER_DRAG_RANGE_ON_UNSELECTED = 16;

        /**
         * Enemy touch ranges, and the cursor press ranges below, are 32 whether or not the unit is
         * selected.
         */
        public static final int ENEMY_TOUCH_RANGE_UNSELECTED = 32;
        public static final int ENEMY_TOUCH_RANGE_SELECTED = 32;

        /**
         * The crate area has the widest touch range, 48; crate area, factory and unselected-unit
         * drags all use 16.
         */
        public static final int PLAYER_TOUCH_RANGE_CRATE_AREA = 48;
        public static final int PLAYER_DRAG_RANGE_CRATE_AREA = 16;

        public static final int PLAYER_DRAG_RANGE_FACTORY = 16;

        public static final int CURSOR_PRESS_RANGE_UNIT_UNSELECTED = 32;
        public static final int CURSOR_PRESS_RANGE_UNIT_SELECTED = 32;

        /**
         * Coin touches use 24, the same as the touch range for an unselected player unit.
         */
        public static final int COIN_TOCUH_RANGE = 24;

        public static final int XPERIA_MAP_SCROLL_MAX_VALUE = 16;

        /** id's for PLAY mode */
        public static final int XPERIA_PLAY_CURSOR_SCROLL_PAD_ID = 0;
        /**
         * Pad ids 0 and 1 tell the cursor pad apart from the map scroll pad, so they must stay
         * distinct.
         */
        public static final int XPERIA_PLAY_MAP_SCROLL_PAD_ID = 1;
    }

    /**
     * 
     * Sub class which serve' the data set for a typical object inside the map
     * 
     */
    public static class MapConfig {

        /** buildings */
        public static final String MANOR = "building_manor.png";
        /**
         * Buildings come in intact and ruin pairs; below, each ruin is registered with the same
         * collision values and size as its intact building, so changing only one of a pair makes
         * them differ.
         */
        public static final String MANOR_RUIN = "building_manor_ruin.png";

        public static final String CITY_HOUSE = "building_city-house.png";
        public static final String CITY_HOUSE_RUIN = "building_city-house_ruin.png";

        public static final String BARN = "building_barn.png";
        public static final String BARN_RUIN = "building_barn_ruin.png";

        public static final String BARN_HOUSE = "building_barn-house.png";
        public static final String BARN_HOUSE_RUIN = "building_barn-house_ruin.png";

        public static final String TENT = "building_tent_0.png";
        public static final String TENT_RUIN = "building_tent_ruin.png";

        public static final String FACTORY = "building_factory_0.png";
        public static final String FACTORY_RUIN = "building_factory_ruin.png";

        /** top sprites */

        public static final String ROCK_C1 = "objects_mapscreen_c_sprite_19.png";
        public static final String ROCK_C2 = "objects_mapscreen_c_sprite_20.png";

        public static final String RUIN_C1 = "objects_mapscreen_c_sprite_21.png";
        public static final String RUIN_C2 = "objects_mapscreen_c_sprite_22.png";

        public static final String CRATER_C1 = "objects_mapscreen_c_sprite_1.png";
        public static final String CRATER_C2 = "objects_mapscreen_c_sprite_2.png";

        public static final String SIGN_C1 = "objects_mapscreen_c_sprite_23.png";
        public static final String SIGN_C2 = "objects_mapscreen_c_sprite_24.png";

        public static final String BARRELS_C1 = "objects_mapscreen_c_sprite_25.png";
        public static final String BARRELS_C2 = "objects_mapscreen_c_sprite_26.png";

        public static final String TREE_C1 = "objects_mapscreen_c_sprite_3.png";
        public static final String TREE_C2 = "objects_mapscreen_c_sprite_4.png";
        public static final String TREE_C3 = "objects_mapscreen_c_sprite_5.png";
        public static final String TREE_C4 = "objects_mapscreen_c_sprite_6.png";

        public static final String TREE_C5 = "objects_mapscreen_c_sprite_7.png";
        public static final String TREE_C6 = "objects_mapscreen_c_sprite_8.png";
        public static final String TREE_C7 = "objects_mapscreen_c_sprite_9.png";
        public static final String TREE_C8 = "objects_mapscreen_c_sprite_10.png";

        public static final String TREE_C9 = "objects_mapscreen_c_sprite_11.png";
        public static final String TREE_C10 = "objects_mapscreen_c_sprite_12.png";
        public static final String TREE_C11 = "objects_mapscreen_c_sprite_13.png";
        public static final String TREE_C12 = "objects_mapscreen_c_sprite_14.png";

        public static final String TREE_C13 = "objects_mapscreen_c_sprite_15.png";
        public static final String TREE_C14 = "objects_mapscreen_c_sprite_16.png";
        public static final String TREE_C15 = "objects_mapscreen_c_sprite_17.png";
        public static final String TREE_C16 = "objects_mapscreen_c_sprite_18.png";

        /** stores the map 'integer-object type'-to-sprite name correlation */
        public static HashMap<Integer, String> topObjectsSpriteMapping = new HashMap<Integer, String>();

        static {

            // Each integer key equals the number in its sprite's file name: 19 maps to ROCK_C1,
            // objects_mapscreen_c_sprite_19.png, and 3 maps to TREE_C1, sprite_3. Keys run from 1
            // to 26 with no gaps; any other value, such as 0 or 27, makes get return null.
            MapConfig.topObjectsSpriteMapping.put(1, MapConfig.CRATER_C1);
            MapConfig.topObjectsSpriteMapping.put(2, MapConfig.CRATER_C2);

            // TREE_C1 to TREE_C16 cover keys 3 to 18, so a tree's key is its C number plus 2.
            MapConfig.topObjectsSpriteMapping.put(3, MapConfig.TREE_C1);
            MapConfig.topObjectsSpriteMapping.put(4, MapConfig.TREE_C2);
            MapConfig.topObjectsSpriteMapping.put(5, MapConfig.TREE_C3);
            MapConfig.topObjectsSpriteMapping.put(6, MapConfig.TREE_C4);

            MapConfig.topObjectsSpriteMapping.put(7, MapConfig.TREE_C5);
            MapConfig.topObjectsSpriteMapping.put(8, MapConfig.TREE_C6);
            MapConfig.topObjectsSpriteMapping.put(9, MapConfig.TREE_C7);
            MapConfig.topObjectsSpriteMapping.put(10, MapConfig.TREE_C8);

            MapConfig.topObjectsSpriteMapping.put(11, MapConfig.TREE_C9);
            MapConfig.topObjectsSpriteMapping.put(12, MapConfig.TREE_C10);
            MapConfig.topObjectsSpriteMapping.put(13, MapConfig.TREE_C11);
            MapConfig.topObjectsSpriteMapping.put(14, MapConfig.TREE_C12);

            MapConfig.topObjectsSpriteMapping.put(15, MapConfig.TREE_C13);
            MapConfig.topObjectsSpriteMapping.put(16, MapConfig.TREE_C14);
            MapConfig.topObjectsSpriteMapping.put(17, MapConfig.TREE_C15);
            MapConfig.topObjectsSpriteMapping.put(18, MapConfig.TREE_C16);

            MapConfig.topObjectsSpriteMapping.put(19, MapConfig.ROCK_C1);
            MapConfig.topObjectsSpriteMapping.put(20, MapConfig.ROCK_C2);
            MapConfig.topObjectsSpriteMapping.put(21, MapConfig.RUIN_C1);
            MapConfig.topObjectsSpriteMapping.put(22, MapConfig.RUIN_C2);

            MapConfig.topObjectsSpriteMapping.put(23, MapConfig.SIGN_C1);
            MapConfig.topObjectsSpriteMapping.put(24, MapConfig.SIGN_C2);

            MapConfig.topObjectsSpriteMapping.put(25, MapConfig.BARRELS_C1);
            MapConfig.topObjectsSpriteMapping.put(26, MapConfig.BARRELS_C2);
        }

        /**
         * maps each layer's plist to its sprite frame name prefix
         */
        public static HashMap<String, String> layerSpriteFrameDict = new HashMap<String, String>();

        /** store the tile layers mapping */
        static {
            // Each value is the plist's base name with _texture.plist replaced by _sprite_; for
            // example, tiles_mapscreen_3_path_texture.plist gives tiles_mapscreen_3_path_sprite_.
            // The keys include the tiles/ folder, so a lookup must use the full relative path.
            MapConfig.layerSpriteFrameDict.put("tiles/tiles_mapscreen_0_gras_texture.plist", "tiles_mapscreen_0_gras_sprite_");
            MapConfig.layerSpriteFrameDict.put("tiles/tiles_mapscreen_1_snow_texture.plist", "tiles_mapscreen_1_snow_sprite_");
            MapConfig.layerSpriteFrameDict.put("tiles/tiles_mapscreen_2_plateau_texture.plist", "tiles_mapscreen_2_plateau_sprite_");
            MapConfig.layerSpriteFrameDict.put("tiles/tiles_mapscreen_3_path_texture.plist", "tiles_mapscreen_3_path_sprite_");
            MapConfig.layerSpriteFrameDict.put("tiles/tiles_mapscreen_4_street_texture.plist", "tiles_mapscreen_4_street_sprite_");
            MapConfig.layerSpriteFrameDict.put("tiles/tiles_mapscreen_5_water_texture.plist", "tiles_mapscreen_5_water_sprite_");

            /** additional "c" and "n" object layers */
            MapConfig.layerSpriteFrameDict.put("tiles/objects_mapscreen_c_texture.plist", "objects_mapscreen_c_sprite_");
            // The c prefix is the one the top-object sprite names use, so each of those names is
            // this prefix plus a number and .png.
            MapConfig.layerSpriteFrameDict.put("tiles/objects_mapscreen_n_texture.plist", "objects_mapscreen_n_sprite_");
        }

        /** collision data of the map objects, keyed by sprite name */
        public static HashMap<String, ObjectData> objectsCollisionData = new HashMap<String, ObjectData>();

        static {

            // Keys are sprite file names, so looking up a sprite that isn't registered here, such
            // as TREE_C11 to TREE_C16, returns null. Objects with one entry use the plain
            // constructor, and those with several use the array form, whose first entry becomes
            // the primary.
            MapConfig.objectsCollisionData.put(FACTORY, new ObjectData(new CollisionData(48, 0, 0), 126, 110));
            // The tent's first entry becomes its primary and the second its only additional entry;
            // its 136 x 116 texture is stored as 68 and 58.
            MapConfig.objectsCollisionData.put(TENT, new ObjectData(new CollisionData[] { new CollisionData(30, -44, 15), new CollisionData(56, 16, -6) }, 136, 116));

            // Each ruin below repeats its intact building's values in a separate ObjectData rather
            // than sharing one, so setFlagOffset on MANOR doesn't give MANOR_RUIN a flag offset.
            MapConfig.objectsCollisionData.put(MANOR, new ObjectData(new CollisionData[] { new CollisionData(45, -30, -24), new CollisionData(45, 35, -24) }, 154, 126));
            MapConfig.objectsCollisionData.put(CITY_HOUSE, new ObjectData(new CollisionData[] { new CollisionData(30, -13, -10), new CollisionData(30, 39, -10) }, 179, 135));
            // BARN lists three entries: index 0 becomes the primary, and indexes 1 and 2 move to
            // additional slots 0 and 1.
            MapConfig.objectsCollisionData.put(BARN, new ObjectData(
                    new CollisionData[] { new CollisionData(25, -41, -6), new CollisionData(25, 44, -6), new CollisionData(25, 3, -6) }, 185, 125));
            MapConfig.objectsCollisionData.put(BARN_HOUSE, new ObjectData(
                    new CollisionData[] { new CollisionData(30, -43, 0), new CollisionData(25, 39, -5), new CollisionData(30, -4, 0) }, 200, 150));

            MapConfig.objectsCollisionData.put(FACTORY_RUIN, new ObjectData(new CollisionData(48, 0, 0), 126, 110));
            MapConfig.objectsCollisionData.put(TENT_RUIN, new ObjectData(new CollisionData[] { new CollisionData(30, -44, 15), new CollisionData(56, 16, -6) }, 136, 116));

            MapConfig.objectsCollisionData.put(MANOR_RUIN, new ObjectData(new CollisionData[] { new CollisionData(45, -30, -24), new CollisionData(45, 35, -24) }, 154, 126));
            MapConfig.objectsCollisionData.put(CITY_HOUSE_RUIN, new ObjectData(new CollisionData[] { new CollisionData(30, -13, -10), new CollisionData(30, 39, -10) }, 179, 135));
            MapConfig.objectsCollisionData.put(BARN_RUIN, new ObjectData(
                    new CollisionData[] { new CollisionData(25, -41, -6), new CollisionData(25, 44, -6), new CollisionData(25, 3, -6) }, 185, 125));
            MapConfig.objectsCollisionData.put(BARN_HOUSE_RUIN, new ObjectData(
                    new CollisionData[] { new CollisionData(30, -43, 0), new CollisionData(25, 39, -5), new CollisionData(30, -4, 0) }, 200, 150));

            // Top objects pass 0 for both texture sizes, so their objectDimensions is a zero-size
            // rect at the origin and only the collision entries carry their geometry.
            MapConfig.objectsCollisionData.put(CRATER_C1, new ObjectData(new CollisionData(14, 14, 14), 0, 0));
            MapConfig.objectsCollisionData.put(CRATER_C2, new ObjectData(new CollisionData(18, 4, -12), 0, 0));

            MapConfig.objectsCollisionData.put(TREE_C1, new ObjectData(new CollisionData(12, 0, -24), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C2, new ObjectData(new CollisionData(12, 0, -10), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C3, new ObjectData(new CollisionData(10, 2, -20), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C4, new ObjectData(new CollisionData(12, 0, -15), 0, 0));

            MapConfig.objectsCollisionData.put(TREE_C5, new ObjectData(new CollisionData(14, 0, -6), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C6, new ObjectData(new CollisionData(16, 0, -15), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C7, new ObjectData(new CollisionData(8, -2, -30), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C8, new ObjectData(new CollisionData(12, 0, -22), 0, 0));

            MapConfig.objectsCollisionData.put(TREE_C9, new ObjectData(new CollisionData(12, 0, -24), 0, 0));
            MapConfig.objectsCollisionData.put(TREE_C10, new ObjectData(new CollisionData(18, 0, -20), 0, 0));

            MapConfig.objectsCollisionData.put(ROCK_C1, new ObjectData(new CollisionData(25, 0, -14), 0, 0));
            MapConfig.objectsCollisionData.put(ROCK_C2, new ObjectData(new CollisionData(34, 2, 0), 0, 0));

            // The two ruin top objects use the array form, so unlike the other top objects they
            // get an additional collision array.
            MapConfig.objectsCollisionData.put(RUIN_C1, new ObjectData(new CollisionData[] { new CollisionData(25, -42, -16), new CollisionData(30, 41, -19), new CollisionData(30, -4, -12) }, 0, 0));
            MapConfig.objectsCollisionData.put(RUIN_C2, new ObjectData(new CollisionData[] { new CollisionData(40, -16, -28), new CollisionData(25, 46, -17) }, 0, 0));

            MapConfig.objectsCollisionData.put(SIGN_C1, new ObjectData(new CollisionData(10, 0, -10), 0, 0));
            MapConfig.objectsCollisionData.put(SIGN_C2, new ObjectData(new CollisionData(10, 2, -14), 0, 0));

            MapConfig.objectsCollisionData.put(BARRELS_C1, new ObjectData(new CollisionData(20, 0, 0), 0, 0));
            MapConfig.objectsCollisionData.put(BARRELS_C2, new ObjectData(new CollisionData(24, 0, 0), 0, 0));

            /* set flag offsets */
            MapConfig.objectsCollisionData.get(FACTORY).setFlagOffset(67, -7);
            // Flag offsets are set only after all the puts, because get on a key not yet put
            // returns null and calling setFlagOffset on it would throw NullPointerException;
            // FACTORY, set just above, gets (67, -7).
            MapConfig.objectsCollisionData.get(MANOR).setFlagOffset(81, -26);
            MapConfig.objectsCollisionData.get(TENT).setFlagOffset(48, -16);
        }
    }

    /**
     * 
     * Sub class which serves general gameplay constants
     * 
     */
    public static class GeneralConfig {

        /** thread-level content */

        /** max cap of enemy units for the highest thread level */
        public static final int MAX_CAP_ENEMY_UNITS_FOR_HIGHEST_THREAD_LEVEL = 12;

        /** number of units for the average thread level */
        public static final int UNITS_FOR_AVERAGE_THREAD_LEVEL = 4;

        /** min cap of enemy units for the lowest thread level */
        public static final int MIN_CAP_ENEMY_UNITS_FOR_LOWEST_THREAD_LEVEL = 1;

        /** thread-level factors below / above average */
        public static final float THREAD_LEVEL_FACTOR_BELOW_AVERAGE = 1.0f;
        /**
         * The factor is 1.0 below average and 0.75 above it, while the enemy unit caps range from
         * 1 at the lowest level through 4 at average to 12 at the highest.
         */
        public static final float THREAD_LEVEL_FACTOR_ABOVE_AVERAGE = 0.75f;

        /** moral buff effect factors */
        public static final float MORAL_BUFF_SPEED_EFFECT = 1.0f;
        /**
         * All three moral buff factors are 1.0, the identity for multiplication, so if they are
         * applied as multipliers they leave speed, reload and damage unchanged.
         */
        public static final float MORAL_BUFF_RELOAD_EFFECT = 1.0f;
        public static final float MORAL_BUFF_DAMAGE_EFFECT = 1.0f;

        /** pathfinding resume limits */
        public static final int MAX_PATHFINDING_RESUMES = 3;
        /**
         * The resume limit is an int count and the timer a float, and both are 3.
         */
        public static final float RESUME_PATHFINDING_TIMER = 3.0f;

        /** delta time thresholds for reducing effects */
        public static final float REDUCE_FX_DELTA_T_START = 0.025f;
        /**
         * START, at 0.025, is below END, at 0.04, so together they bound a range of frame deltas.
         */
        public static final float REDUCE_FX_DELTA_T_END = 0.04f;

        public static final float UNIT_SIZE_COIN_DEFAULT_MALUS = 0.25f;
        public static final int UNIT_SIZE_COIN_MAX_WORST = 16;
        /**
         * The default malus is 0.25, and the coin cap is 16 at worst and 8 at best, so the best
         * case is the smaller number. The per-type drop multiplier array below holds three
         * entries, 1, 2 and 3, so valid drop-type indexes are 0 to 2, and index 3 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static final int UNIT_SIZE_COIN_MAX_BEST = 8;

        /** Amount of coins to drop when a base gets destroyed */
        public static final int COIN_DROP_ON_DESTRYOED_BASE = 6;

        /** coin drop multiplier per drop type */
        public static final float[] COIN_DROP_TYPE_MULTIPLIER = new float[] { 1, 2, 3 };

    }
}

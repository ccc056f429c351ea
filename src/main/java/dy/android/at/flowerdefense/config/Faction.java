package dy.android.at.flowerdefense.config;

import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.wave.WaveConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A side of the war: its units (class, price and factory icon per unit type), sprites, save name
 * suffix and the texts and speakers of its character popups. Subclasses fill the fields.
 */
public class Faction {
    private static HashMap<Class<? extends Faction>, Faction> factions = new HashMap<Class<? extends Faction>, Faction>();

    public GameConfig.FactionList FACTION_ID;
    /** appended to level names for save games and wave table keys */
    public String SUFFIX;
    public String ENEMYCOUNTER_SPRITE;
    /** frames FLAG_NAME + "_1.png" .. "_6.png" */
    public String FLAG_NAME;
    public String PROFILE_INFO_SPRITE;

    public Map<WaveConfig.UnitTypes, Integer> factoryCosts = new HashMap<WaveConfig.UnitTypes, Integer>();
    public Map<WaveConfig.UnitTypes, String> factoryImages = new HashMap<WaveConfig.UnitTypes, String>();
    protected Map<WaveConfig.UnitTypes, Class<? extends GameObjectUnit>> unitClasses = new HashMap<WaveConfig.UnitTypes, Class<? extends GameObjectUnit>>();

    public String CHARACTER_POPUP_TEXT_WELCOME_TO_SHOP;
    public String CHARACTER_POPUP_GFX_WELCOME_TO_SHOP;
    public String CHARACTER_POPUP_TEXT_WRONG_FACTION;
    public String CHARACTER_POPUP_GFX_WRONG_FACTION;
    public String CHARACTER_POPUP_TEXT_ASK_FOR_OPENFEINT;
    public String CHARACTER_POPUP_GFX_ASK_FOR_OPENFEINT;
    public String CHARACTER_POPUP_TEXT_LEVEL_LOCKED;
    public String CHARACTER_POPUP_GFX_LEVEL_LOCKED;
    public String CHARACTER_POPUP_TEXT_PACK_LOCKED;
    public String CHARACTER_POPUP_GFX_PACK_LOCKED;
    public String[] CHARACTER_POPUP_TEXT_MARKET;
    public String[] CHARACTER_POPUP_GFX_MARKET;

    /** The shared instance of a faction class. */
    public static Faction getFaction(Class<? extends Faction> factionClass) {
        Faction f = factions.get(factionClass);
        if (f == null) {
            try {
                f = factionClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            factions.put(factionClass, f);
        }
        return f;
    }

    /** Registers a unit type of this faction. */
    protected void addUnit(WaveConfig.UnitTypes type, Class<? extends GameObjectUnit> unitClass, int costs, String image) {
        unitClasses.put(type, unitClass);
        factoryCosts.put(type, costs);
        factoryImages.put(type, image);
    }

    public Class<? extends GameObjectUnit> getUnitClass(WaveConfig.UnitTypes type) {
        return unitClasses.get(type);
    }
}

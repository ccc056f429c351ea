package dy.android.at.flowerdefense.config;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.units.Grenadeer;
import dy.android.at.flowerdefense.units.Marksman;
import dy.android.at.flowerdefense.units.Medic;
import dy.android.at.flowerdefense.units.TigerTankUnit;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypes;

/**
 * The red side: wolf marksmen, pig grenadiers, crocodile tanks, hippo medics.
 */
public class FactionRed extends Faction {
    public FactionRed() {
        FACTION_ID = GameConfig.FactionList.FactionRed;
        SUFFIX = "_red";
        ENEMYCOUNTER_SPRITE = "hud_enemycounter_red.png";
        FLAG_NAME = "flag_red";
        PROFILE_INFO_SPRITE = "screens_infobox_fraction_red.png";

        addUnit(UnitTypes.Soldier, Marksman.class, 3, "hud_unitbuy_red_wolf.png");
        addUnit(UnitTypes.ATSoldier, Grenadeer.class, 5, "hud_unitbuy_red_pig.png");
        addUnit(UnitTypes.Tank, TigerTankUnit.class, 8, "hud_unitbuy_red_crocodile.png");
        addUnit(UnitTypes.SpecialType01, Medic.class, 6, "hud_unitbuy_red_hippo.png");

        CHARACTER_POPUP_TEXT_WELCOME_TO_SHOP = ResHandler.getString(R.string.T_SHOP_HINT_POPUP_RED);
        CHARACTER_POPUP_GFX_WELCOME_TO_SHOP = "popup_red_wolf.png";
        CHARACTER_POPUP_TEXT_WRONG_FACTION = ResHandler.getString(R.string.T_SHOP_WARNING_POPUP_RED);
        CHARACTER_POPUP_GFX_WRONG_FACTION = "popup_red_pig.png";
        CHARACTER_POPUP_TEXT_ASK_FOR_OPENFEINT = ResHandler.getString(R.string.T_OPENFEINT_POPUP_RED);
        CHARACTER_POPUP_GFX_ASK_FOR_OPENFEINT = "popup_red_hippo.png";
        CHARACTER_POPUP_TEXT_LEVEL_LOCKED = ResHandler.getString(R.string.T_MENU_LEVEL_LOCKED_TEXT_RED);
        CHARACTER_POPUP_GFX_LEVEL_LOCKED = "popup_red_crocodile.png";
        CHARACTER_POPUP_TEXT_PACK_LOCKED = ResHandler.getString(R.string.T_MENU_MAP_PACK_LOCKED_TEXT_RED);
        CHARACTER_POPUP_GFX_PACK_LOCKED = "popup_red_crocodile.png";
        CHARACTER_POPUP_TEXT_MARKET = new String[] {
                ResHandler.getString(R.string.T_MARKET_ENTER_RED_01),
                ResHandler.getString(R.string.T_MARKET_ENTER_RED_02),
                ResHandler.getString(R.string.T_MARKET_ENTER_RED_03) };
        CHARACTER_POPUP_GFX_MARKET = new String[] {
                "popup_red_wolf.png", "popup_red_pig.png", "popup_red_hippo.png" };
    }
}

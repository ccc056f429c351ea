package dy.android.at.flowerdefense.config;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.units.Bazooka;
import dy.android.at.flowerdefense.units.Flamer;
import dy.android.at.flowerdefense.units.Private;
import dy.android.at.flowerdefense.units.ShermanTankUnit;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypes;

/**
 * The blue side: rabbit soldiers, cow anti-tank soldiers, orangutan tanks, rhinoceros flamers.
 */
public class FactionBlue extends Faction {
    public FactionBlue() {
        FACTION_ID = GameConfig.FactionList.FactionBlue;
        SUFFIX = "_blue";
        ENEMYCOUNTER_SPRITE = "hud_enemycounter_blue.png";
        FLAG_NAME = "flag_blue";
        PROFILE_INFO_SPRITE = "screens_infobox_fraction_blue.png";

        addUnit(UnitTypes.Soldier, Private.class, 3, "hud_unitbuy_blue_rabbit.png");
        addUnit(UnitTypes.ATSoldier, Bazooka.class, 5, "hud_unitbuy_blue_cow.png");
        addUnit(UnitTypes.Tank, ShermanTankUnit.class, 8, "hud_unitbuy_blue_orangutan.png");
        addUnit(UnitTypes.SpecialType01, Flamer.class, 6, "hud_unitbuy_blue_rhinoceros.png");

        CHARACTER_POPUP_TEXT_WELCOME_TO_SHOP = ResHandler.getString(R.string.T_SHOP_HINT_POPUP_BLUE);
        CHARACTER_POPUP_GFX_WELCOME_TO_SHOP = "popup_blue_rabbit.png";
        CHARACTER_POPUP_TEXT_WRONG_FACTION = ResHandler.getString(R.string.T_SHOP_WARNING_POPUP_BLUE);
        CHARACTER_POPUP_GFX_WRONG_FACTION = "popup_blue_cow.png";
        CHARACTER_POPUP_TEXT_ASK_FOR_OPENFEINT = ResHandler.getString(R.string.T_OPENFEINT_POPUP_BLUE);
        CHARACTER_POPUP_GFX_ASK_FOR_OPENFEINT = "popup_blue_rhinoceros.png";
        CHARACTER_POPUP_TEXT_LEVEL_LOCKED = ResHandler.getString(R.string.T_MENU_LEVEL_LOCKED_TEXT_BLUE);
        CHARACTER_POPUP_GFX_LEVEL_LOCKED = "popup_blue_orangutan.png";
        CHARACTER_POPUP_TEXT_PACK_LOCKED = ResHandler.getString(R.string.T_MENU_MAP_PACK_LOCKED_TEXT_BLUE);
        CHARACTER_POPUP_GFX_PACK_LOCKED = "popup_blue_orangutan.png";
        CHARACTER_POPUP_TEXT_MARKET = new String[] {
                ResHandler.getString(R.string.T_MARKET_ENTER_BLUE_01),
                ResHandler.getString(R.string.T_MARKET_ENTER_BLUE_02),
                ResHandler.getString(R.string.T_MARKET_ENTER_BLUE_03) };
        CHARACTER_POPUP_GFX_MARKET = new String[] {
                "popup_blue_rabbit.png", "popup_blue_cow.png", "popup_blue_rhinoceros.png" };
    }
}

package dy.android.at.flowerdefense.cocos2dextensions;

import java.util.Arrays;

import com.dy.android.cocos2d.CCMenu;
import com.dy.android.cocos2d.CCMenuItem;

/** The game's plain menu. */
public class Menu extends CCMenu {

	/** A menu with the items up to the first null (Obj-C style nil-terminated list). */
	public static Menu menuWithItems(CCMenuItem... items) {
		int n = 0;
		while (n < items.length && items[n] != null)
			n++;
		return menuWithItems(Menu.class, Arrays.copyOf(items, n));
	}
}

/*
 * Bitmap-font labels: no .fnt font is loaded, so purgeCachedData has no cached font
 * configuration to drop.
 */
package com.dy.android.cocos2d;

public class CCLabelBMFont {
	public static void purgeCachedData() {
	}
}

/*
 * Bitmap-font labels. The tree loads no .fnt font, so the only member called
 * (CCDirector.end) has no cached font configuration to drop.
 */
package com.dy.android.cocos2d;

public class CCLabelBMFont {
	public static void purgeCachedData() {
	}
}

/*
 * Engine compile-time switches, kept as static flags. CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL is set
 * by the game at start.
 */
package com.dy.android.cocos2d;

public class ccConfig {
	/** Draw the FPS with an atlas label (needs fps_images.png) instead of a text texture. */
	public static boolean CC_DIRECTOR_FAST_FPS = false;
	/** Shrink texture coordinates by half a texel to avoid gaps between tiles. */
	public static boolean CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL = false;
	/** Keep sub-pixel sprite vertices (false rounds them to whole pixels). */
	public static boolean CC_SPRITEBATCHNODE_RENDER_SUBPIXEL = true;
	/** Draw sprite bounding boxes. */
	public static boolean CC_SPRITE_DEBUG_DRAW = false;
}

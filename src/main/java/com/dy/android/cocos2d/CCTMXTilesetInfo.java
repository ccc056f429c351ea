/*
 * A TMX tile set: the image holding the tiles and the gid of its first tile.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;

public class CCTMXTilesetInfo extends NSObject {
	public int firstGid_;
	public CGGeometry.CGSize tileSize = new CGGeometry.CGSize();
	public int spacing, margin;
	/** Asset path of the image. */
	public String sourceImage;
	public CGGeometry.CGSize imageSize = new CGGeometry.CGSize();

	public int firstGid() {
		return firstGid_;
	}

	/** Pixel rect of a tile in the image (rows from the top). */
	public CGGeometry.CGRect rectForGID(int gid) {
		gid -= firstGid_;
		int perRow = Math.max(1, (int) ((imageSize.width - margin * 2 + spacing) / (tileSize.width + spacing)));
		float x = (gid % perRow) * (tileSize.width + spacing) + margin;
		float y = (gid / perRow) * (tileSize.height + spacing) + margin;
		return CGGeometry.CGRectMake(x, y, tileSize.width, tileSize.height);
	}
}

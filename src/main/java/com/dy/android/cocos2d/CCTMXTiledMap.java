/*
 * A TMX map: one CCTMXLayer child per visible tile layer (made by parseLayer, which subclasses
 * override to make their own layer type), plus the object groups and properties of the file.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;

import java.util.ArrayList;

public class CCTMXTiledMap extends CCNode {
	public static final int CCTMXOrientationOrtho = 0;
	public static final int CCTMXOrientationHex = 1;
	public static final int CCTMXOrientationIso = 2;

	protected CGGeometry.CGSize mapSize_ = new CGGeometry.CGSize();
	protected CGGeometry.CGSize tileSize_ = new CGGeometry.CGSize();
	protected int mapOrientation_;
	protected ArrayList<CCTMXObjectGroup> objectGroups_ = new ArrayList<CCTMXObjectGroup>();
	protected NSDictionary properties_ = new NSDictionary();
	protected NSDictionary tileProperties_ = new NSDictionary();

	public void initWithTMXFile(String tmxFile) {
		init();
		setContentSize(0, 0);
		CCTMXMapInfo mapInfo = new CCTMXMapInfo();
		mapInfo.initWithTMXFile(tmxFile);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		mapSize_.set(mapInfo.mapSize);
		tileSize_.set(mapInfo.tileSize.width / f, mapInfo.tileSize.height / f);
		mapOrientation_ = mapInfo.orientation;
		objectGroups_ = mapInfo.objectGroups;
		properties_ = mapInfo.properties;

		int idx = 0;
		for (CCTMXMapInfo.CCTMXLayerInfo layerInfo : mapInfo.layers) {
			if (layerInfo.visible) {
				CCTMXLayer child = parseLayer(layerInfo, mapInfo);
				addChild(child, idx, idx);
				CGGeometry.CGSize s = contentSize();
				CGGeometry.CGSize cs = child.contentSize();
				setContentSize(Math.max(s.width, cs.width), Math.max(s.height, cs.height));
				idx++;
			}
		}
	}

	/** Makes the layer for layerInfo (with the tile set its tiles come from) and builds its tiles. */
	protected CCTMXLayer parseLayer(CCTMXMapInfo.CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo) {
		CCTMXLayer layer = new CCTMXLayer();
		layer.initWithTilesetInfo(tilesetForLayer(layerInfo, mapInfo), layerInfo, mapInfo);
		layer.setupTiles();
		return layer;
	}

	/** The last tile set whose first gid is at most some gid in the layer. */
	protected CCTMXTilesetInfo tilesetForLayer(CCTMXMapInfo.CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo) {
		for (int i = mapInfo.tilesets.size() - 1; i >= 0; i--) {
			CCTMXTilesetInfo tileset = mapInfo.tilesets.get(i);
			for (int gid : layerInfo.tiles) {
				if (gid != 0 && gid >= tileset.firstGid())
					return tileset;
			}
		}
		return null;
	}

	public CGGeometry.CGSize mapSize() {
		return mapSize_;
	}

	public CGGeometry.CGSize tileSize() {
		return tileSize_;
	}

	public int mapOrientation() {
		return mapOrientation_;
	}

	public NSDictionary properties() {
		return properties_;
	}

	public ArrayList<CCTMXObjectGroup> objectGroups() {
		return objectGroups_;
	}

	/** The layer of that name, or null. */
	public CCTMXLayer layerNamed(String name) {
		for (CCNode child : children_) {
			if (child instanceof CCTMXLayer && name.equals(((CCTMXLayer) child).layerName()))
				return (CCTMXLayer) child;
		}
		return null;
	}
}

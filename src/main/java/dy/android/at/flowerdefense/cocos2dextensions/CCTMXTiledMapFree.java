package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.cocos2d.CCTMXLayer;
import com.dy.android.cocos2d.CCTMXMapInfo;
import com.dy.android.cocos2d.CCTMXTiledMap;

/** A TMX map whose layers take their tiles from packed sprite sheets (CCTMXLayerFree). */
public class CCTMXTiledMapFree extends CCTMXTiledMap {

	@Override
	protected CCTMXLayer parseLayer(CCTMXMapInfo.CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo) {
		CCTMXLayerFree layer = new CCTMXLayerFree();
		layer.initWithTilesetInfo(tilesetForLayer(layerInfo, mapInfo), layerInfo, mapInfo);
		layer.setupTiles();
		return layer;
	}
}

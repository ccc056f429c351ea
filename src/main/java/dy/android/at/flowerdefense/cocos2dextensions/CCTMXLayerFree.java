package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.CCTMXLayer;
import com.dy.android.cocos2d.CCTMXMapInfo;
import com.dy.android.cocos2d.CCTMXTilesetInfo;

import dy.android.at.flowerdefense.config.GameConfig;

/**
 * A TMX layer whose tile set is a packed sheet: the tile set image's file name names
 * tiles/<sheet>.png with its frames in tiles/<sheet>.plist, and the tile of gid g is the frame
 * prefix + (g - firstGid + 1) + ".png" (prefix from GameConfig.MapConfig.layerSpriteFrameDict).
 */
public class CCTMXLayerFree extends CCTMXLayer {
	protected String plistName;
	/** frame name prefix of the sheet's tiles */
	protected String plistAccessSpriteFrames;

	public String getPlistName() {
		return plistName;
	}

	@Override
	public void initWithTilesetInfo(CCTMXTilesetInfo tilesetInfo, CCTMXMapInfo.CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo) {
		if (tilesetInfo != null) {
			String image = tilesetInfo.sourceImage.substring(tilesetInfo.sourceImage.lastIndexOf('/') + 1);
			String sheet = "tiles/" + image.substring(0, image.lastIndexOf('.'));
			tilesetInfo.sourceImage = sheet + ".png";
			plistName = sheet + ".plist";
			plistAccessSpriteFrames = GameConfig.MapConfig.layerSpriteFrameDict.get(plistName);
		}
		super.initWithTilesetInfo(tilesetInfo, layerInfo, mapInfo);
		if (tilesetInfo != null)
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(plistName, texture());
	}

	/** Builds a quad per tile from the sheet's frames; tiles without a frame stay empty. */
	@Override
	public void setupTiles() {
		int width = (int) layerSize_.width;
		for (int y = 0; y < (int) layerSize_.height; y++) {
			for (int x = 0; x < width; x++) {
				int gid = tiles_[x + y * width];
				if (gid != 0) {
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
							plistAccessSpriteFrames + (gid - tileset_.firstGid() + 1) + ".png");
					if (frame != null)
						setTileQuad(x, y, frame.rectInPixels(), frame.rotated());
					minGID_ = Math.min(gid, minGID_);
					maxGID_ = Math.max(gid, maxGID_);
				}
			}
		}
	}
}

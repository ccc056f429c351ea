/*
 * One tile layer of a TMX map: the gid of each tile (row-major, rows from the top) and one
 * atlas quad per non-empty tile. atlasIndexArray_ holds the tile indexes (x + y * width) that
 * have a quad, so a tile's atlas slot is the number of smaller indexes in it.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;

import java.util.TreeSet;

public class CCTMXLayer extends CCSpriteBatchNode {
	protected String layerName_;
	protected CGGeometry.CGSize layerSize_ = new CGGeometry.CGSize();
	/** Tile size of the map, in pixels. */
	protected CGGeometry.CGSize mapTileSize_ = new CGGeometry.CGSize();
	protected int[] tiles_;
	protected CCTMXTilesetInfo tileset_;
	protected int layerOrientation_;
	protected NSDictionary properties_ = new NSDictionary();
	public int minGID_, maxGID_, opacity_;
	protected TreeSet<Integer> atlasIndexArray_ = new TreeSet<Integer>();
	protected boolean useAutomaticVertexZ_;
	protected int vertexZvalue_;
	protected float alphaFuncValue_;
	private float[] quad_ = new float[com.hg.android.cocos2d.CCSprite.QUAD_SIZE];

	public void initWithTilesetInfo(CCTMXTilesetInfo tilesetInfo, CCTMXMapInfo.CCTMXLayerInfo layerInfo,
			CCTMXMapInfo mapInfo) {
		CCTexture2D texture = tilesetInfo != null ? CCTextureCache.sharedTextureCache().addImage(tilesetInfo.sourceImage)
				: null;
		initWithTexture(texture, Math.max(1, (int) (layerInfo.layerSize.width * layerInfo.layerSize.height * 0.35f) + 1));
		layerName_ = layerInfo.name;
		layerSize_.set(layerInfo.layerSize);
		tiles_ = layerInfo.tiles;
		minGID_ = 100000;
		maxGID_ = 0;
		opacity_ = layerInfo.opacity;
		properties_ = layerInfo.properties;
		tileset_ = tilesetInfo;
		if (tilesetInfo != null && tilesetInfo.imageSize.width == 0 && texture != null)
			tilesetInfo.imageSize.set(texture.contentSizeInPixels());
		mapTileSize_.set(mapInfo.tileSize);
		layerOrientation_ = mapInfo.orientation;
		setPositionInPixels(layerInfo.offset.x * mapTileSize_.width, -layerInfo.offset.y * mapTileSize_.height);
		atlasIndexArray_ = new TreeSet<Integer>();
		setContentSizeInPixels(layerSize_.width * mapTileSize_.width, layerSize_.height * mapTileSize_.height);
	}

	public String layerName() {
		return layerName_;
	}

	public void setLayerName(String name) {
		layerName_ = name;
	}

	public CGGeometry.CGSize layerSize() {
		return layerSize_;
	}

	public CGGeometry.CGSize mapTileSize() {
		return mapTileSize_;
	}

	public int[] tiles() {
		return tiles_;
	}

	public CCTMXTilesetInfo tileset() {
		return tileset_;
	}

	public void setTileset(CCTMXTilesetInfo tileset) {
		tileset_ = tileset;
	}

	public NSDictionary properties() {
		return properties_;
	}

	public void setProperties(NSDictionary properties) {
		properties_ = properties;
	}

	public int layerOrientation() {
		return layerOrientation_;
	}

	/** Builds the quads of all tiles from tiles_. */
	public void setupTiles() {
		for (int y = 0; y < (int) layerSize_.height; y++) {
			for (int x = 0; x < (int) layerSize_.width; x++) {
				int gid = tiles_[x + y * (int) layerSize_.width];
				if (gid != 0) {
					setTileQuad(x, y, tileset_.rectForGID(gid), false);
					minGID_ = Math.min(gid, minGID_);
					maxGID_ = Math.max(gid, maxGID_);
				}
			}
		}
	}

	/**
	 * Shows rect (pixels of the texture, stored turned by 90 degrees if rotated) at tile (x, y),
	 * bottom-left aligned, replacing the tile's quad if it has one.
	 */
	protected void setTileQuad(int x, int y, CGGeometry.CGRect rect, boolean rotated) {
		int z = x + y * (int) layerSize_.width;
		CCTexture2D tex = textureAtlas_.texture();
		float texW = tex != null ? tex.pixelsWide() : 1, texH = tex != null ? tex.pixelsHigh() : 1;
		float w = rotated ? rect.size.height : rect.size.width;
		float h = rotated ? rect.size.width : rect.size.height;
		CGGeometry.CGPoint pos = positionAt(x, y);
		float vz = vertexZForPos(x, y);
		float[] q = quad_;
		q[0] = pos.x; q[1] = pos.y; q[2] = vz;
		q[3] = pos.x + w; q[4] = pos.y; q[5] = vz;
		q[6] = pos.x; q[7] = pos.y + h; q[8] = vz;
		q[9] = pos.x + w; q[10] = pos.y + h; q[11] = vz;
		float left = rect.origin.x / texW, top = rect.origin.y / texH;
		int t = com.hg.android.cocos2d.CCSprite.TEX_OFFSET;
		if (rotated) {
			float right = left + rect.size.height / texW, bottom = top + rect.size.width / texH;
			q[t] = left; q[t + 1] = top;
			q[t + 2] = left; q[t + 3] = bottom;
			q[t + 4] = right; q[t + 5] = top;
			q[t + 6] = right; q[t + 7] = bottom;
		} else {
			float right = left + rect.size.width / texW, bottom = top + rect.size.height / texH;
			q[t] = left; q[t + 1] = bottom;
			q[t + 2] = right; q[t + 3] = bottom;
			q[t + 4] = left; q[t + 5] = top;
			q[t + 6] = right; q[t + 7] = top;
		}
		for (int i = com.hg.android.cocos2d.CCSprite.COLOR_OFFSET; i < q.length; i += 4) {
			// premultiplied: opacity scales rgb too
			q[i] = q[i + 1] = q[i + 2] = q[i + 3] = opacity_ / 255f;
		}
		int index = atlasIndexArray_.headSet(z).size();
		if (!atlasIndexArray_.contains(z)) {
			textureAtlas_.insertQuadData(q, index);
			atlasIndexArray_.add(z);
		} else {
			textureAtlas_.updateQuadData(q, index);
		}
	}

	/** Gid of tile (x, y), y counted from the top; 0 = empty. */
	public int tileGIDAt(float x, float y) {
		return tiles_[(int) x + (int) y * (int) layerSize_.width];
	}

	/** Sets the tile's gid; 0 removes the tile. */
	public void setTileGID(int gid, int x, int y) {
		int z = x + y * (int) layerSize_.width;
		if (tiles_[z] == gid)
			return;
		tiles_[z] = gid;
		if (gid == 0) {
			if (atlasIndexArray_.contains(z)) {
				textureAtlas_.removeQuadAtIndex(atlasIndexArray_.headSet(z).size());
				atlasIndexArray_.remove(z);
			}
		} else {
			setTileQuad(x, y, tileset_.rectForGID(gid), false);
		}
	}

	/** Bottom-left of tile (x, y) in pixels (orthogonal maps). */
	public CGGeometry.CGPoint positionAt(int x, int y) {
		return CGGeometry.CGPointMake(x * mapTileSize_.width, (layerSize_.height - y - 1) * mapTileSize_.height);
	}

	public int vertexZForPos(int x, int y) {
		return useAutomaticVertexZ_ ? -(int) (layerSize_.height - y) : vertexZvalue_;
	}
}

/*
 * Reads a TMX map file (Tiled) from the assets: map size and orientation, tile sets, tile
 * layers (data as xml, csv or base64, optionally gzip/zlib compressed), object groups and
 * the properties of map, layers, objects and tiles.
 */
package com.dy.android.cocos2d;

import android.util.Base64;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParserFactory;

public class CCTMXMapInfo extends DefaultHandler {
	public static class CCTMXLayerInfo {
		public String name;
		public CGGeometry.CGSize layerSize = new CGGeometry.CGSize();
		public int[] tiles;
		public boolean visible = true;
		public int opacity = 255;
		public NSDictionary properties = new NSDictionary();
		/** Offset in tiles. */
		public CGGeometry.CGPoint offset = new CGGeometry.CGPoint();
	}

	private static final int PARENT_NONE = 0, PARENT_MAP = 1, PARENT_LAYER = 2, PARENT_OBJECT = 3, PARENT_TILE = 4;

	public int orientation;
	public CGGeometry.CGSize mapSize = new CGGeometry.CGSize();
	/** Tile size in pixels. */
	public CGGeometry.CGSize tileSize = new CGGeometry.CGSize();
	public ArrayList<CCTMXLayerInfo> layers = new ArrayList<CCTMXLayerInfo>();
	public ArrayList<CCTMXTilesetInfo> tilesets = new ArrayList<CCTMXTilesetInfo>();
	public ArrayList<CCTMXObjectGroup> objectGroups = new ArrayList<CCTMXObjectGroup>();
	public NSDictionary properties = new NSDictionary();
	/** Properties of single tiles by gid (as text). */
	public NSDictionary tileProperties = new NSDictionary();

	private String directory_;
	private int parent_;
	private NSDictionary tileDict_;
	private NSDictionary object_;
	private CGGeometry.CGPoint groupOffset_ = new CGGeometry.CGPoint();
	private StringBuilder chars_;
	private String encoding_, compression_;
	private int tileCount_;

	public void initWithTMXFile(String tmxFile) {
		int slash = tmxFile.lastIndexOf('/');
		directory_ = slash < 0 ? "" : tmxFile.substring(0, slash + 1);
		try {
			InputStream in = ResHandler.getContext().getAssets().open(tmxFile);
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				spf.newSAXParser().parse(in, this);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CCMacros.CCLOGERROR("CCTMXMapInfo: cannot read " + tmxFile, e);
		}
	}

	private static int intValue(Attributes a, String name, int def) {
		String v = a.getValue(name);
		return v == null ? def : (int) Float.parseFloat(v);
	}

	/** External DTDs (DOCTYPE) are not fetched. */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		String e = localName.length() > 0 ? localName : qName;
		if (e.equals("map")) {
			String o = a.getValue("orientation");
			orientation = "isometric".equals(o) ? CCTMXTiledMap.CCTMXOrientationIso
					: "hexagonal".equals(o) ? CCTMXTiledMap.CCTMXOrientationHex : CCTMXTiledMap.CCTMXOrientationOrtho;
			mapSize.set(intValue(a, "width", 0), intValue(a, "height", 0));
			tileSize.set(intValue(a, "tilewidth", 0), intValue(a, "tileheight", 0));
			parent_ = PARENT_MAP;
		} else if (e.equals("tileset")) {
			CCTMXTilesetInfo t = new CCTMXTilesetInfo();
			t.firstGid_ = intValue(a, "firstgid", 1);
			t.spacing = intValue(a, "spacing", 0);
			t.margin = intValue(a, "margin", 0);
			t.tileSize.set(intValue(a, "tilewidth", (int) tileSize.width), intValue(a, "tileheight", (int) tileSize.height));
			tilesets.add(t);
		} else if (e.equals("image")) {
			CCTMXTilesetInfo t = tilesets.get(tilesets.size() - 1);
			t.sourceImage = directory_ + a.getValue("source");
			t.imageSize.set(intValue(a, "width", 0), intValue(a, "height", 0));
		} else if (e.equals("tile")) {
			if (parent_ == PARENT_LAYER) {
				// <data> without encoding: one element per tile
				layers.get(layers.size() - 1).tiles[tileCount_++] = intValue(a, "gid", 0);
			} else {
				CCTMXTilesetInfo t = tilesets.get(tilesets.size() - 1);
				tileDict_ = new NSDictionary();
				tileProperties.setObject(String.valueOf(t.firstGid_ + intValue(a, "id", 0)), tileDict_);
				parent_ = PARENT_TILE;
			}
		} else if (e.equals("layer")) {
			CCTMXLayerInfo l = new CCTMXLayerInfo();
			l.name = a.getValue("name");
			l.layerSize.set(intValue(a, "width", 0), intValue(a, "height", 0));
			l.tiles = new int[(int) (l.layerSize.width * l.layerSize.height)];
			l.visible = !"0".equals(a.getValue("visible"));
			String op = a.getValue("opacity");
			l.opacity = op == null ? 255 : (int) (255 * Float.parseFloat(op));
			l.offset.set(intValue(a, "x", 0), intValue(a, "y", 0));
			layers.add(l);
			tileCount_ = 0;
			parent_ = PARENT_LAYER;
		} else if (e.equals("data")) {
			encoding_ = a.getValue("encoding");
			compression_ = a.getValue("compression");
			chars_ = new StringBuilder();
		} else if (e.equals("objectgroup")) {
			objectGroups.add(new CCTMXObjectGroup());
			groupOffset_.set(intValue(a, "x", 0) * tileSize.width, intValue(a, "y", 0) * tileSize.height);
			parent_ = PARENT_NONE;
		} else if (e.equals("object")) {
			object_ = new NSDictionary();
			int w = intValue(a, "width", 0), h = intValue(a, "height", 0);
			int x = intValue(a, "x", 0) + (int) groupOffset_.x;
			// Tiled counts y down from the top; cocos2d up from the bottom
			int y = (int) (mapSize.height * tileSize.height) - (intValue(a, "y", 0) + (int) groupOffset_.y) - h;
			for (String key : new String[] { "name", "type" }) {
				if (a.getValue(key) != null)
					object_.setObject(key, a.getValue(key));
			}
			object_.setObject("x", String.valueOf(x));
			object_.setObject("y", String.valueOf(y));
			object_.setObject("width", String.valueOf(w));
			object_.setObject("height", String.valueOf(h));
			objectGroups.get(objectGroups.size() - 1).objects_.add(object_);
			parent_ = PARENT_OBJECT;
		} else if (e.equals("property")) {
			NSDictionary target = parent_ == PARENT_MAP ? properties
					: parent_ == PARENT_LAYER ? layers.get(layers.size() - 1).properties
					: parent_ == PARENT_OBJECT ? object_ : parent_ == PARENT_TILE ? tileDict_ : null;
			if (target != null)
				target.setObject(a.getValue("name"), a.getValue("value"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (chars_ != null)
			chars_.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String e = localName.length() > 0 ? localName : qName;
		if (e.equals("data")) {
			if (encoding_ != null)
				decodeData(layers.get(layers.size() - 1).tiles, chars_.toString().trim());
			chars_ = null;
		} else if (e.equals("object") || e.equals("tile") && parent_ == PARENT_TILE) {
			parent_ = PARENT_NONE;
		} else if (e.equals("layer")) {
			parent_ = PARENT_NONE;
		}
	}

	private void decodeData(int[] tiles, String text) {
		if (encoding_.equals("csv")) {
			String[] gids = text.split(",");
			for (int i = 0; i < gids.length && i < tiles.length; i++)
				tiles[i] = (int) Long.parseLong(gids[i].trim());
			return;
		}
		try {
			byte[] bytes = Base64.decode(text, Base64.DEFAULT);
			if (compression_ != null) {
				InputStream in = compression_.equals("gzip") ? new GZIPInputStream(new ByteArrayInputStream(bytes))
						: new InflaterInputStream(new ByteArrayInputStream(bytes));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				bytes = out.toByteArray();
			}
			for (int i = 0; i < tiles.length && i * 4 + 3 < bytes.length; i++) {
				int p = i * 4;
				tiles[i] = (bytes[p] & 0xff) | (bytes[p + 1] & 0xff) << 8 | (bytes[p + 2] & 0xff) << 16
						| (bytes[p + 3] & 0xff) << 24;
			}
		} catch (Exception ex) {
			CCMacros.CCLOGERROR("CCTMXMapInfo: bad layer data", ex);
		}
	}
}

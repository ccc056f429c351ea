/*
 * Reads an orthogonal TMX map file (Tiled) from the assets: map size, tile sets, tile layers
 * (data as csv), object groups and the properties of map, layers and objects.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;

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

	private static final int PARENT_NONE = 0, PARENT_MAP = 1, PARENT_LAYER = 2, PARENT_OBJECT = 3;

	public int orientation;
	public CGGeometry.CGSize mapSize = new CGGeometry.CGSize();
	/** Tile size in pixels. */
	public CGGeometry.CGSize tileSize = new CGGeometry.CGSize();
	public ArrayList<CCTMXLayerInfo> layers = new ArrayList<CCTMXLayerInfo>();
	public ArrayList<CCTMXTilesetInfo> tilesets = new ArrayList<CCTMXTilesetInfo>();
	public ArrayList<CCTMXObjectGroup> objectGroups = new ArrayList<CCTMXObjectGroup>();
	public NSDictionary properties = new NSDictionary();

	private String directory_;
	private int parent_;
	private NSDictionary object_;
	private CGGeometry.CGPoint groupOffset_ = new CGGeometry.CGPoint();
	private StringBuilder chars_;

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

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		String e = localName.length() > 0 ? localName : qName;
		if (e.equals("map")) {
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
			parent_ = PARENT_NONE;
		} else if (e.equals("image")) {
			CCTMXTilesetInfo t = tilesets.get(tilesets.size() - 1);
			t.sourceImage = directory_ + a.getValue("source");
			t.imageSize.set(intValue(a, "width", 0), intValue(a, "height", 0));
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
			parent_ = PARENT_LAYER;
		} else if (e.equals("data")) {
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
					: parent_ == PARENT_OBJECT ? object_ : null;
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
			int[] tiles = layers.get(layers.size() - 1).tiles;
			String[] gids = chars_.toString().trim().split(",");
			for (int i = 0; i < gids.length && i < tiles.length; i++)
				tiles[i] = (int) Long.parseLong(gids[i].trim());
			chars_ = null;
		} else if (e.equals("object") || e.equals("layer")) {
			parent_ = PARENT_NONE;
		}
	}
}

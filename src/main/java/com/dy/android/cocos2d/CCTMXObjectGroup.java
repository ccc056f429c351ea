/*
 * A TMX object group: its objects as dictionaries (name, type, x, y, width, height and the
 * object's own properties; x/y in points with the origin at the map's bottom left).
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCTMXObjectGroup extends NSObject {
	ArrayList<NSDictionary> objects_ = new ArrayList<NSDictionary>();

	public ArrayList<NSDictionary> objects() {
		return objects_;
	}
}

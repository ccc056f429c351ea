/*
 * Shared table of sprite frames by name, filled from sprite sheet plists (asset files read
 * with NSDictionary). Frame entries use either the "frame"/"offset"/"rotated"/"sourceSize"
 * strings ("{{x,y},{w,h}}", "{x,y}"), the "textureRect"/"spriteOffset"/"textureRotated"/
 * "spriteSourceSize" strings, or the old x/y/width/height/offsetX/... numbers.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;

import java.util.HashMap;

public class CCSpriteFrameCache extends NSObject {
	private static CCSpriteFrameCache sharedSpriteFrameCache_;

	HashMap<String, CCSpriteFrame> spriteFrames_ = new HashMap<String, CCSpriteFrame>();

	public static synchronized CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ == null)
			sharedSpriteFrameCache_ = new CCSpriteFrameCache();
		return sharedSpriteFrameCache_;
	}

	public static synchronized void purgeSharedSpriteFrameCache() {
		sharedSpriteFrameCache_ = null;
	}

	/** The frame of that name, or null when no loaded sheet has it. */
	public synchronized CCSpriteFrame spriteFrameByName(String name) {
		return spriteFrames_.get(name);
	}

	public void addSpriteFramesWithFile(String plist, String textureFile) {
		addSpriteFramesWithFile(plist, CCTextureCache.sharedTextureCache().addImage(textureFile));
	}

	public synchronized void addSpriteFramesWithFile(String plist, CCTexture2D texture) {
		NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), plist);
		if (dict == null) {
			CCMacros.CCLOGERROR("CCSpriteFrameCache: cannot read " + plist);
			return;
		}
		NSDictionary frames = dict.objectForKey(NSDictionary.class, "frames");
		if (frames == null)
			return;
		for (String name : frames.getKeys()) {
			NSDictionary fd = frames.objectForKey(NSDictionary.class, name);
			if (fd == null)
				continue;
			CGGeometry.CGRect rect;
			CGGeometry.CGPoint offset;
			CGGeometry.CGSize size;
			boolean rotated;
			if (fd.hasKey("frame")) {
				rect = rectFromString(fd.getStringValue("frame"));
				offset = pointFromString(fd.getStringValue("offset"));
				size = sizeFromString(fd.getStringValue("sourceSize"), rect);
				rotated = fd.getBooleanValue("rotated");
			} else if (fd.hasKey("textureRect")) {
				rect = rectFromString(fd.getStringValue("textureRect"));
				offset = pointFromString(fd.getStringValue("spriteOffset"));
				size = sizeFromString(fd.getStringValue("spriteSourceSize"), rect);
				rotated = fd.getBooleanValue("textureRotated");
			} else {
				rect = CGGeometry.CGRectMake(fd.getFloatValue("x"), fd.getFloatValue("y"),
						fd.getFloatValue("width"), fd.getFloatValue("height"));
				offset = CGGeometry.CGPointMake(fd.getFloatValue("offsetX"), fd.getFloatValue("offsetY"));
				size = fd.hasKey("originalWidth")
						? CGGeometry.CGSizeMake(Math.abs(fd.getFloatValue("originalWidth")),
								Math.abs(fd.getFloatValue("originalHeight")))
						: rect.size;
				rotated = false;
			}
			CCSpriteFrame frame = new CCSpriteFrame();
			frame.initWithTextureInPixels(texture, rect, rotated, offset, size);
			spriteFrames_.put(name, frame);
		}
	}

	private static float[] numbers(String s) {
		if (s == null)
			return new float[4];
		String[] parts = s.replace("{", "").replace("}", "").split(",");
		float[] v = new float[Math.max(4, parts.length)];
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() > 0)
				v[i] = Float.parseFloat(p);
		}
		return v;
	}

	private static CGGeometry.CGRect rectFromString(String s) {
		float[] v = numbers(s);
		return CGGeometry.CGRectMake(v[0], v[1], v[2], v[3]);
	}

	private static CGGeometry.CGPoint pointFromString(String s) {
		float[] v = numbers(s);
		return CGGeometry.CGPointMake(v[0], v[1]);
	}

	/** Untrimmed size; the rect's size when the entry has none. */
	private static CGGeometry.CGSize sizeFromString(String s, CGGeometry.CGRect rect) {
		if (s == null)
			return rect.size;
		float[] v = numbers(s);
		return CGGeometry.CGSizeMake(v[0], v[1]);
	}
}

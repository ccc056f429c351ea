/*
 * Shared cache of textures loaded from asset images, keyed by asset path.
 */
package com.dy.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class CCTextureCache extends NSObject {
	private static CCTextureCache sharedTextureCache_;

	HashMap<String, CCTexture2D> textures_ = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (sharedTextureCache_ == null)
			sharedTextureCache_ = new CCTextureCache();
		return sharedTextureCache_;
	}

	public static synchronized void purgeSharedTextureCache() {
		if (sharedTextureCache_ != null) {
			for (CCTexture2D tex : sharedTextureCache_.textures_.values())
				tex.deleteTexture();
			sharedTextureCache_ = null;
		}
	}

	/** Returns the texture of an asset image, loading it once; null if the asset is missing. */
	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures_.get(path);
		if (tex != null)
			return tex;
		Bitmap bitmap;
		try {
			InputStream in = ResHandler.getContext().getAssets().open(path);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CCMacros.CCLOGERROR("CCTextureCache: cannot load " + path, e);
			return null;
		}
		if (bitmap == null)
			return null;
		tex = new CCTexture2D();
		tex.initWithImage(bitmap);
		bitmap.recycle();
		textures_.put(path, tex);
		return tex;
	}

	public synchronized CCTexture2D textureForKey(String key) {
		return textures_.get(key);
	}

	public synchronized void removeTextureForKey(String key) {
		CCTexture2D tex = textures_.remove(key);
		if (tex != null)
			tex.deleteTexture();
	}

	public synchronized void removeTexture(CCTexture2D texture) {
		if (texture == null)
			return;
		for (Iterator<CCTexture2D> it = textures_.values().iterator(); it.hasNext();) {
			if (it.next() == texture) {
				it.remove();
				texture.deleteTexture();
			}
		}
	}
}

package com.dy.android.cocos2d.platforms.android;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Font name -> Typeface, for text drawn into textures.
 */
public class CCFontCache {
    private static CCFontCache sharedFontCache_ = null;

    protected HashMap<String, Typeface> fonts_ = new HashMap<String, Typeface>();

    public static synchronized CCFontCache sharedFontCache() {
        if (sharedFontCache_ == null) {
            sharedFontCache_ = new CCFontCache();
        }
        return sharedFontCache_;
    }

    public synchronized void addFontWithTypeFace(String name, Typeface typeface) {
        fonts_.put(name, typeface);
    }

    /** The typeface added under the name; Typeface.DEFAULT for an unknown or null name. */
    public synchronized Typeface fontWithName(String name) {
        Typeface typeface = fonts_.get(name);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}

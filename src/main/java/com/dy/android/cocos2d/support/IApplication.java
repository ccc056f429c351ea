package com.dy.android.cocos2d.support;

import javax.microedition.khronos.opengles.GL10;

/**
 * The application driven by GLRenderer.
 */
public interface IApplication {
    /** GL thread, once, when the first surface has its size: set up the director, run a scene. */
    void applicationDidFinishLaunching();

    /** UI thread, on each touch or key the GL view takes. */
    void userInteraction();

    /** GL thread, when the GL context was created anew (textures must be reloaded). */
    void onContextLost(GL10 gl);
}

package com.dy.android.cocos2d;

import android.app.Activity;
import android.graphics.Rect;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.support.GLRenderer;
import com.dy.android.cocos2d.support.GLSurfaceView;
import com.dy.android.cocos2d.support.IApplication;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the engine as MainActivity does: a GL view whose renderer launches the application, which
 * attaches the director and runs a scene. EGL is absent here, so the test drives the renderer by
 * hand with a GL10 whose calls do nothing.
 */
public abstract class EngineTestBase implements IApplication {
    protected static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false
                    : m.getReturnType() == int.class ? 0 : null);

    protected Activity activity;
    protected GLSurfaceView view;
    protected GLRenderer renderer;
    protected CCScene scene;
    protected int launches, contextLosses;

    @Before
    public void startEngine() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResHandler.setup(activity, activity.getPackageName());
        view = new GLSurfaceView(activity);
        renderer = new GLRenderer(this, new Rect(0, 0, 480, 320), view);
        view.setEventDelegate(renderer);
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 480, 320);
        // fills the director's 32-frame average of frame times with 0.1 s
        frames(32);
    }

    @After
    public void endEngine() {
        if (CCDirector.sharedDirector().runningScene() != null) {
            CCDirector.sharedDirector().end();
        }
    }

    @Override
    public void applicationDidFinishLaunching() {
        launches++;
        CCDirector.sharedDirector().setOpenGLView(renderer);
        scene = CCScene.node(CCScene.class);
        CCDirector.sharedDirector().runWithScene(scene);
    }

    @Override
    public void userInteraction() {
    }

    @Override
    public void onContextLost(GL10 gl) {
        contextLosses++;
    }

    /** Draws n frames of 0.1 s each: the director clamps a longer gap to 0.1 s. */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            CCDirector.sharedDirector().lastUpdate_ = System.currentTimeMillis() - 100;
            renderer.onDrawFrame(GL);
        }
    }
}

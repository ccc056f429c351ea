package com.dy.android.cocos2d.support;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the GL view. On the GL thread it starts the application once the first surface
 * has its size, runs queued runnables and, while the director's timer is registered, calls
 * CCDirector.drawScene every animation interval. On the UI thread it hands the view's touches
 * and keys to the dispatchers' queues.
 */
public class GLRenderer implements android.opengl.GLSurfaceView.Renderer {
    public IApplication app;
    protected GLSurfaceView view_;
    protected GL10 gl_;

    protected final CGSize sizeInPixels_ = new CGSize();
    protected final CGSize size_ = new CGSize();
    /** points -> pixels factor of the canvas (display scale of ResHandler) */
    protected float canvasScale_;
    /** content scale factor of the director */
    protected float scale_ = 1.0f;

    protected CCTouchDispatcher touchDelegate_;
    protected CCKeyDispatcher keyDelegate_;

    protected boolean launched_;
    protected volatile boolean timerRegistered_;
    protected volatile long intervalNanos_ = 1000000000L / 60;
    protected long lastFrameNanos_;
    protected final ArrayList<Runnable> events_ = new ArrayList<Runnable>();

    public GLRenderer(IApplication app, Rect rect, GLSurfaceView view) {
        this.app = app;
        view_ = view;
        canvasScale_ = ResHandler.getScaledValue2(1.0f);
        setSizeInPixels(rect.width(), rect.height());
        // starts the GL thread
        view.setRenderer(this);
    }

    protected void setSizeInPixels(float width, float height) {
        sizeInPixels_.set(width, height);
        size_.set(width / (canvasScale_ * scale_), height / (canvasScale_ * scale_));
    }

    public CGSize sizeInPixels() {
        return sizeInPixels_;
    }

    public CGSize size() {
        return size_;
    }

    public float canvasScale() {
        return canvasScale_;
    }

    public void setScale(float scale) {
        scale_ = scale;
        setSizeInPixels(sizeInPixels_.width, sizeInPixels_.height);
    }

    public GL10 gl() {
        return gl_;
    }

    public boolean isInTouchMode() {
        return view_.isInTouchMode();
    }

    public void setTouchDelegate(CCTouchDispatcher delegate) {
        touchDelegate_ = delegate;
    }

    public void setKeyDelegate(CCKeyDispatcher delegate) {
        keyDelegate_ = delegate;
    }

    /** The director's timer: drawScene runs each frame while it is registered. */
    public void registerTimer(Object target) {
        timerRegistered_ = true;
    }

    public void removeTimer(Object target) {
        timerRegistered_ = false;
    }

    public void setAnimationInterval(float seconds) {
        intervalNanos_ = (long) (seconds * 1e9);
    }

    /** Runs the runnable on the GL thread before the next frame. */
    public void queueEvent(Runnable runnable) {
        synchronized (events_) {
            events_.add(runnable);
        }
    }

    // UI thread: input of the view

    public boolean onTouchEvent(MotionEvent event) {
        if (touchDelegate_ == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            app.userInteraction();
        }
        return touchDelegate_.queueMotionEvent(event);
    }

    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // volume and menu are left to the activity
        if (keyDelegate_ == null || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        app.userInteraction();
        return keyDelegate_.queueKeyEvent(event);
    }

    // GL thread

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl_ = gl;
        if (launched_) {
            // a new context: textures are gone
            app.onContextLost(gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl_ = gl;
        setSizeInPixels(width, height);
        if (!launched_) {
            launched_ = true;
            app.applicationDidFinishLaunching();
        } else {
            CCDirector.sharedDirector().reshapeProjection(sizeInPixels_, size_);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl_ = gl;
        ArrayList<Runnable> events = null;
        synchronized (events_) {
            if (!events_.isEmpty()) {
                events = new ArrayList<Runnable>(events_);
                events_.clear();
            }
        }
        if (events != null) {
            for (Runnable r : events) {
                r.run();
            }
        }
        if (timerRegistered_) {
            // frame pacing: wait for the rest of the animation interval
            long wait = lastFrameNanos_ + intervalNanos_ - System.nanoTime();
            if (wait > 0 && wait <= intervalNanos_) {
                try {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            lastFrameNanos_ = System.nanoTime();
            CCDirector.sharedDirector().drawScene();
        }
    }
}

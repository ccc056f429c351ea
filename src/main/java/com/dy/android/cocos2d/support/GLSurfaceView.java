package com.dy.android.cocos2d.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The GL view of the game (R.layout.main, id GLSurface): an Android GLSurfaceView whose renderer
 * is a GLRenderer; touches and keys go to that renderer (the event delegate).
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
    protected GLRenderer eventDelegate_;

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventDelegate(GLRenderer delegate) {
        eventDelegate_ = delegate;
        // keys reach the game only through the focused view
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return eventDelegate_ != null && eventDelegate_.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return eventDelegate_ != null && eventDelegate_.onKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return eventDelegate_ != null && eventDelegate_.onKeyEvent(event);
    }
}

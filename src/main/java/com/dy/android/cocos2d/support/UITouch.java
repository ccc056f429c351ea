package com.dy.android.cocos2d.support;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * One finger on the screen: its MotionEvent pointer id and its location in view points
 * (origin top-left, y down; CCDirector.convertToGL makes GL coordinates of it).
 */
public class UITouch {
    protected int pointerID_;
    protected final CGPoint location_ = new CGPoint();
    protected final CGPoint previousLocation_ = new CGPoint();

    public UITouch(int pointerID, float x, float y) {
        pointerID_ = pointerID;
        location_.set(x, y);
        previousLocation_.set(x, y);
    }

    /** Moves the touch; the old location becomes the previous one. */
    public void setLocation(float x, float y) {
        previousLocation_.set(location_);
        location_.set(x, y);
    }

    public int getPointerID() {
        return pointerID_;
    }

    public CGPoint locationInView() {
        return new CGPoint(location_);
    }

    public CGPoint previousLocationInView() {
        return new CGPoint(previousLocation_);
    }
}

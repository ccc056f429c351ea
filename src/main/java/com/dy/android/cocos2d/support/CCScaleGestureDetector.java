package com.dy.android.cocos2d.support;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection over MotionEvents, fed by CCTouchDispatcher on the GL thread (plain math: no
 * Handler or Looper needed). The span is the distance between the fingers in pixels.
 */
public class CCScaleGestureDetector {

    /** Listener; onScale returning true makes the current span the base of the next factor. */
    public static class CCSimpleOnScaleGestureListener {
        public boolean onScale(CCScaleGestureDetector detector) {
            return false;
        }
    }

    protected CCSimpleOnScaleGestureListener listener_;
    protected boolean inProgress_;
    protected float currentSpan_;
    protected float previousSpan_;

    public CCScaleGestureDetector(Context context, CCSimpleOnScaleGestureListener listener) {
        listener_ = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            inProgress_ = false;
            return;
        }
        // the finger going up no longer counts
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count < 2) {
            inProgress_ = false;
            return;
        }
        float focusX = sumX / count, focusY = sumY / count;
        float devX = 0, devY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                devX += Math.abs(event.getX(i) - focusX);
                devY += Math.abs(event.getY(i) - focusY);
            }
        }
        float span = (float) Math.hypot(devX / count * 2, devY / count * 2);

        if (!inProgress_ || action != MotionEvent.ACTION_MOVE) {
            // (re)start when the set of fingers changes
            inProgress_ = true;
            currentSpan_ = previousSpan_ = span;
            return;
        }
        currentSpan_ = span;
        if (listener_.onScale(this)) {
            previousSpan_ = currentSpan_;
        }
    }

    public float getCurrentSpan() {
        return currentSpan_;
    }

    public float getScaleFactor() {
        return previousSpan_ > 0 ? currentSpan_ / previousSpan_ : 1.0f;
    }
}

package com.dy.android.cocos2d.platforms.android;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;

import java.util.ArrayList;

/**
 * Xperia Play touchpad: CCTouchDispatcher.processEvents hands touchpad events here (GL thread).
 * Same claim and swallow rules as targeted touches.
 */
public class CCSonyJoystickDispatcher extends NSObject {
    private static CCSonyJoystickDispatcher _sharedDispatcher = null;

    /** A finger on one of the two pads: padID 0 = left, 1 = right; touchX/Y 0..254, centre 127. */
    public static class PointerData {
        public int padID;
        public int touchX;
        public int touchY;
    }

    /** handlers; claimedTouches() holds the claimed pointer ids */
    protected ArrayList<CCTargetedTouchHandler> handlers_ = new ArrayList<CCTargetedTouchHandler>();

    public static synchronized CCSonyJoystickDispatcher sharedDispatcher() {
        if (_sharedDispatcher == null) {
            _sharedDispatcher = new CCSonyJoystickDispatcher();
        }
        return _sharedDispatcher;
    }

    public void addDelegate(CCSonyJoystickDelegate delegate, int priority, boolean swallows) {
        CCTargetedTouchHandler.insert(handlers_, new CCTargetedTouchHandler(delegate, priority, swallows));
    }

    public void removeDelegate(CCSonyJoystickDelegate delegate) {
        CCTargetedTouchHandler.remove(handlers_, delegate);
    }

    public void removeAllDelegates() {
        handlers_.clear();
    }

    public void dispatchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                dispatch(event, event.getActionIndex(), 0);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    dispatch(event, i, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                dispatch(event, event.getActionIndex(), 2);
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    dispatch(event, i, 2);
                }
                break;
        }
    }

    /** phase 0 = down, 1 = moved, 2 = up */
    protected void dispatch(MotionEvent event, int index, int phase) {
        Integer id = event.getPointerId(index);
        PointerData data = pointerData(event, index);
        // callbacks may add or remove delegates: iterate over a copy, skip removed ones
        for (CCTargetedTouchHandler handler : new ArrayList<CCTargetedTouchHandler>(handlers_)) {
            if (!handlers_.contains(handler)) {
                continue;
            }
            CCSonyJoystickDelegate delegate = (CCSonyJoystickDelegate) handler.delegate();
            if (phase == 0) {
                if (!delegate.ccJoystickDown(data)) {
                    continue;
                }
                handler.claimedTouches().add(id);
            } else if (phase == 1) {
                if (!handler.claimedTouches().contains(id)) {
                    continue;
                }
                delegate.ccJoystickMoved(data);
            } else {
                if (!handler.claimedTouches().remove(id)) {
                    continue;
                }
                delegate.ccJoystickUp(data);
            }
            if (handler.swallowsTouches()) {
                break;
            }
        }
    }

    /** The touchpad is wide with a square pad of its height at each end. */
    protected PointerData pointerData(MotionEvent event, int index) {
        InputDevice device = event.getDevice();
        float width = device.getMotionRange(MotionEvent.AXIS_X).getMax();
        float height = device.getMotionRange(MotionEvent.AXIS_Y).getMax();
        float x = event.getX(index);
        PointerData data = new PointerData();
        data.padID = x < width / 2 ? 0 : 1;
        if (data.padID == 1) {
            x -= width - height;
        }
        data.touchX = Math.max(0, Math.min(254, (int) (x * 254 / height)));
        data.touchY = Math.max(0, Math.min(254, (int) (event.getY(index) * 254 / height)));
        return data;
    }
}

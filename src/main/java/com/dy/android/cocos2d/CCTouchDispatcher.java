package com.dy.android.cocos2d;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.dy.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.dy.android.cocos2d.support.CCScaleGestureDetector;
import com.dy.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Touch events arrive on the UI thread and are queued; processEvents (called by
 * CCDirector.drawScene on the GL thread) hands them to the targeted delegates by priority.
 */
public class CCTouchDispatcher extends NSObject {
    private static CCTouchDispatcher _sharedDispatcher = null;

    protected ArrayList<CCTargetedTouchHandler> targetedHandlers_ = new ArrayList<CCTargetedTouchHandler>();
    /** copies of the MotionEvents not yet dispatched (UI thread -> GL thread) */
    protected final ArrayList<MotionEvent> events_ = new ArrayList<MotionEvent>();
    /** touches currently down, by pointer id */
    protected HashMap<Integer, UITouch> touches_ = new HashMap<Integer, UITouch>();
    protected volatile boolean dispatchEvents_;
    protected volatile boolean processTouchpadAsPointer_ = true;
    protected CCScaleGestureDetector scaleDetector_;
    /** a pinch is handled: no new touches begin until all fingers are up */
    protected boolean handleGesture_;

    public static synchronized CCTouchDispatcher sharedDispatcher() {
        if (_sharedDispatcher == null) {
            _sharedDispatcher = new CCTouchDispatcher();
        }
        return _sharedDispatcher;
    }

    public static synchronized void destroy() {
        _sharedDispatcher = null;
    }

    /** Queues an event of the activity or the GL view; true if events are dispatched. */
    public static boolean handleActivityEvent(MotionEvent event) {
        return sharedDispatcher().queueMotionEvent(event);
    }

    public boolean queueMotionEvent(MotionEvent event) {
        if (!dispatchEvents_) {
            return false;
        }
        synchronized (events_) {
            // the framework recycles the event after delivery
            events_.add(MotionEvent.obtain(event));
        }
        return true;
    }

    public void setDispatchEvents(boolean dispatchEvents) {
        dispatchEvents_ = dispatchEvents;
    }

    public void setProcessTouchpadAsPointer(boolean process) {
        processTouchpadAsPointer_ = process;
    }

    public void setScaleDetector(CCScaleGestureDetector detector) {
        scaleDetector_ = detector;
    }

    public void setHandleGeture(boolean handle) {
        if (handle && !handleGesture_) {
            // the pinch takes over: the single-touch handlers lose their touches
            for (UITouch touch : new ArrayList<UITouch>(touches_.values())) {
                touchesCancelled(touch);
            }
        }
        handleGesture_ = handle;
    }

    public ArrayList<CCTargetedTouchHandler> targetedHandlers() {
        return targetedHandlers_;
    }

    public void addTargetedDelegate(CCTargetedTouchDelegate delegate, int priority, boolean swallowsTouches) {
        CCTargetedTouchHandler.insert(targetedHandlers_, new CCTargetedTouchHandler(delegate, priority, swallowsTouches));
    }

    public void removeDelegate(Object delegate) {
        CCTargetedTouchHandler.remove(targetedHandlers_, delegate);
    }

    public void removeAllDelegates() {
        targetedHandlers_.clear();
    }

    /** GL thread: dispatches the queued events. */
    public void processEvents() {
        ArrayList<MotionEvent> events;
        synchronized (events_) {
            if (events_.isEmpty()) {
                return;
            }
            events = new ArrayList<MotionEvent>(events_);
            events_.clear();
        }
        for (MotionEvent event : events) {
            // no view once the director has ended
            if (dispatchEvents_ && CCDirector.sharedDirector().openGLView() != null) {
                if ((event.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD) {
                    // Xperia Play touchpad
                    if (processTouchpadAsPointer_) {
                        CCSonyJoystickDispatcher.sharedDispatcher().dispatchEvent(event);
                    }
                } else {
                    if (scaleDetector_ != null) {
                        scaleDetector_.onTouchEvent(event);
                    }
                    dispatchTouches(event);
                }
            }
            event.recycle();
        }
    }

    protected void dispatchTouches(MotionEvent event) {
        // surface pixels -> points
        float f = 1.0f / (CCDirector.sharedDirector().openGLView().canvasScale() * CCMacros.CC_CONTENT_SCALE_FACTOR());
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int i = event.getActionIndex();
                UITouch touch = new UITouch(event.getPointerId(i), event.getX(i) * f, event.getY(i) * f);
                touches_.put(touch.getPointerID(), touch);
                if (!handleGesture_) {
                    touchBegan(touch);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    UITouch touch = touches_.get(event.getPointerId(i));
                    if (touch != null) {
                        touch.setLocation(event.getX(i) * f, event.getY(i) * f);
                        touchMovedOrEnded(touch, false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int i = event.getActionIndex();
                UITouch touch = touches_.remove(event.getPointerId(i));
                if (touch != null) {
                    touch.setLocation(event.getX(i) * f, event.getY(i) * f);
                    touchMovedOrEnded(touch, true);
                }
                if (action == MotionEvent.ACTION_UP) {
                    handleGesture_ = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                for (UITouch touch : new ArrayList<UITouch>(touches_.values())) {
                    touchesCancelled(touch);
                }
                touches_.clear();
                handleGesture_ = false;
                break;
        }
    }

    // Callbacks may add or remove delegates: iterate over a copy and skip removed handlers.

    protected void touchBegan(UITouch touch) {
        for (CCTargetedTouchHandler handler : new ArrayList<CCTargetedTouchHandler>(targetedHandlers_)) {
            if (targetedHandlers_.contains(handler)
                    && ((CCTargetedTouchDelegate) handler.delegate()).ccTouchBegan(touch)) {
                handler.claimedTouches().add(touch.getPointerID());
                if (handler.swallowsTouches()) {
                    break;
                }
            }
        }
    }

    protected void touchMovedOrEnded(UITouch touch, boolean ended) {
        Integer id = touch.getPointerID();
        for (CCTargetedTouchHandler handler : new ArrayList<CCTargetedTouchHandler>(targetedHandlers_)) {
            if (!targetedHandlers_.contains(handler) || !handler.claimedTouches().contains(id)) {
                continue;
            }
            CCTargetedTouchDelegate delegate = (CCTargetedTouchDelegate) handler.delegate();
            if (ended) {
                handler.claimedTouches().remove(id);
                delegate.ccTouchEnded(touch);
            } else {
                delegate.ccTouchMoved(touch);
            }
            if (handler.swallowsTouches()) {
                break;
            }
        }
    }

    /** Sends ccTouchCancelled to every handler that claimed the touch and unclaims it. */
    public void touchesCancelled(UITouch touch) {
        Integer id = touch.getPointerID();
        for (CCTargetedTouchHandler handler : new ArrayList<CCTargetedTouchHandler>(targetedHandlers_)) {
            if (handler.claimedTouches().remove(id)) {
                ((CCTargetedTouchDelegate) handler.delegate()).ccTouchCancelled(touch);
            }
        }
    }
}

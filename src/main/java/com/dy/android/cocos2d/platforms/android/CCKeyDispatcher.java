package com.dy.android.cocos2d.platforms.android;

import android.view.KeyEvent;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;

import java.util.ArrayList;

/**
 * Key events arrive on the UI thread and are queued; processEvents (called by
 * CCDirector.drawScene on the GL thread) hands them to the delegates by priority. A key-down goes
 * down the list until a delegate claims it (and swallows); the key-up goes to the claimers.
 */
public class CCKeyDispatcher extends NSObject {
    private static CCKeyDispatcher _sharedDispatcher = null;

    /** handlers; claimedTouches() holds the claimed key codes */
    protected ArrayList<CCTargetedTouchHandler> handlers_ = new ArrayList<CCTargetedTouchHandler>();
    protected final ArrayList<KeyEvent> events_ = new ArrayList<KeyEvent>();
    protected volatile boolean dispatchEvents_;

    public static synchronized CCKeyDispatcher sharedDispatcher() {
        if (_sharedDispatcher == null) {
            _sharedDispatcher = new CCKeyDispatcher();
        }
        return _sharedDispatcher;
    }

    public void setDispatchEvents(boolean dispatchEvents) {
        dispatchEvents_ = dispatchEvents;
    }

    /** UI thread: queues a copy of the event; true if events are dispatched. */
    public boolean queueKeyEvent(KeyEvent event) {
        if (!dispatchEvents_) {
            return false;
        }
        synchronized (events_) {
            events_.add(new KeyEvent(event));
        }
        return true;
    }

    public void addDelegate(CCKeyDelegate delegate, int priority, boolean swallows) {
        CCTargetedTouchHandler.insert(handlers_, new CCTargetedTouchHandler(delegate, priority, swallows));
    }

    public void removeDelegate(CCKeyDelegate delegate) {
        CCTargetedTouchHandler.remove(handlers_, delegate);
    }

    public void removeAllDelegates() {
        handlers_.clear();
    }

    /** GL thread: dispatches the queued events. */
    public void processEvents() {
        ArrayList<KeyEvent> events;
        synchronized (events_) {
            if (events_.isEmpty()) {
                return;
            }
            events = new ArrayList<KeyEvent>(events_);
            events_.clear();
        }
        for (KeyEvent event : events) {
            if (!dispatchEvents_) {
                break;
            }
            Integer keyCode = event.getKeyCode();
            boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
            // callbacks may add or remove delegates: iterate over a copy, skip removed ones
            for (CCTargetedTouchHandler handler : new ArrayList<CCTargetedTouchHandler>(handlers_)) {
                if (!handlers_.contains(handler)) {
                    continue;
                }
                CCKeyDelegate delegate = (CCKeyDelegate) handler.delegate();
                if (down) {
                    if (!delegate.ccKeyDown(event, keyCode)) {
                        continue;
                    }
                    if (!handler.claimedTouches().contains(keyCode)) {
                        handler.claimedTouches().add(keyCode);
                    }
                } else {
                    if (!handler.claimedTouches().remove(keyCode)) {
                        continue;
                    }
                    delegate.ccKeyUp(event, keyCode);
                }
                if (handler.swallowsTouches()) {
                    break;
                }
            }
        }
    }
}

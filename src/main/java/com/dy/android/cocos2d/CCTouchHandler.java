package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A delegate registered with a dispatcher at a priority (lower values get events first).
 */
public class CCTouchHandler extends NSObject {
    protected Object delegate_;
    protected int priority_;

    public CCTouchHandler(Object delegate, int priority) {
        delegate_ = delegate;
        priority_ = priority;
    }

    public Object delegate() {
        return delegate_;
    }

    /**
     * Handler of a targeted delegate: remembers the ids it claimed (pointer ids; the key and
     * joystick dispatchers store key codes / pad pointer ids the same way).
     */
    public static class CCTargetedTouchHandler extends CCTouchHandler {
        protected boolean swallowsTouches_;
        protected ArrayList<Integer> claimedTouches_ = new ArrayList<Integer>();

        public CCTargetedTouchHandler(Object delegate, int priority, boolean swallowsTouches) {
            super(delegate, priority);
            swallowsTouches_ = swallowsTouches;
        }

        public boolean swallowsTouches() {
            return swallowsTouches_;
        }

        public ArrayList<Integer> claimedTouches() {
            return claimedTouches_;
        }

        /** Inserts the handler after all handlers of lower or equal priority. */
        public static void insert(ArrayList<CCTargetedTouchHandler> handlers, CCTargetedTouchHandler handler) {
            int i = 0;
            while (i < handlers.size() && Integer.compare(handlers.get(i).priority_, handler.priority_) <= 0) {
                i++;
            }
            handlers.add(i, handler);
        }

        /** Removes the handlers of the delegate. */
        public static void remove(ArrayList<CCTargetedTouchHandler> handlers, Object delegate) {
            for (int i = handlers.size() - 1; i >= 0; i--) {
                if (handlers.get(i).delegate_ == delegate) {
                    handlers.remove(i);
                }
            }
        }
    }
}

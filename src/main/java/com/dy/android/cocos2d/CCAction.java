package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSCopying;
import com.dy.android.CoreTypes.NSObject;

/**
 * Base class of the actions. CCActionManager starts an action on its target, steps it every
 * scheduler tick until isDone, then stops it.
 */
public class CCAction extends NSObject implements NSCopying {
    public static final int kActionTagInvalid = -1;

    /** The target the action was started on; kept after stop. */
    protected NSObject originalTarget_;
    /** The target while running; null after stop. */
    protected NSObject target_;
    protected int tag_ = kActionTagInvalid;

    public static <T extends CCAction> T action(Class<T> type) {
        T a = NSObject.alloc(type);
        a.init();
        return a;
    }

    public void init() {
        super.init();
        originalTarget_ = target_ = null;
        tag_ = kActionTagInvalid;
    }

    /** A new action of the same class holding this one's settings. */
    public Object copy() {
        CCAction a = NSObject.alloc(getClass());
        a.copy(this);
        return a;
    }

    /** Copies the settings of o into this action. */
    protected void copy(Object o) {
        tag_ = ((CCAction) o).tag_;
    }

    public boolean isDone() {
        return true;
    }

    public void startWithTarget(NSObject aTarget) {
        originalTarget_ = target_ = aTarget;
    }

    public void stop() {
        target_ = null;
    }

    /** Called once per tick with the seconds since the last one. */
    public void step(float dt) {
    }

    /** Applies the action at time t, 0 = start, 1 = end. */
    public void update(float t) {
    }

    public NSObject originalTarget() {
        return originalTarget_;
    }

    public void setTag(int tag) {
        tag_ = tag;
    }

    /** An action with a duration. */
    public static class CCFiniteTimeAction extends CCAction {
        protected float duration_;

        public float duration() {
            return duration_;
        }

        protected void copy(Object o) {
            super.copy(o);
            duration_ = ((CCFiniteTimeAction) o).duration_;
        }
    }

    /** Repeats an interval action until it is stopped. */
    public static class CCRepeatForever extends CCAction {
        protected CCActionInterval other_;

        public static <T extends CCRepeatForever> T actionWithAction(Class<T> type, CCActionInterval action) {
            T a = NSObject.alloc(type);
            a.initWithAction(action);
            return a;
        }

        public void initWithAction(CCActionInterval action) {
            super.init();
            other_ = action;
        }

        protected void copy(Object o) {
            super.copy(o);
            other_ = (CCActionInterval) ((CCRepeatForever) o).other_.copy();
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            other_.startWithTarget(aTarget);
        }

        public void step(float dt) {
            other_.step(dt);
            if (other_.isDone()) {
                // restart, carrying the time run past the end into the new round
                float d = other_.duration();
                float diff = d > 0 ? (other_.elapsed() - d) % d : 0;
                other_.startWithTarget(target_);
                other_.step(0);
                other_.step(diff);
            }
        }

        public boolean isDone() {
            return false;
        }

        public void stop() {
            other_.stop();
            super.stop();
        }
    }
}

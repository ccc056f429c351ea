package com.dy.android.cocos2d;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * An action that runs over a duration: step adds up the elapsed time and calls update with the
 * fraction done (0..1). The first step after a start counts as 0 seconds.
 */
public class CCActionInterval extends CCAction.CCFiniteTimeAction {
    protected float elapsed_;
    protected boolean firstTick_ = true;

    public void initWithDuration(float d) {
        super.init();
        duration_ = d;
        elapsed_ = 0;
        firstTick_ = true;
    }

    public float elapsed() {
        return elapsed_;
    }

    public boolean isDone() {
        return elapsed_ >= duration_;
    }

    public void step(float dt) {
        if (firstTick_) {
            firstTick_ = false;
            elapsed_ = 0;
        } else {
            elapsed_ += dt;
        }
        // a zero duration ends at once
        update(duration_ > 0 ? Math.min(1, elapsed_ / duration_) : 1);
    }

    public void startWithTarget(NSObject aTarget) {
        super.startWithTarget(aTarget);
        elapsed_ = 0;
        firstTick_ = true;
    }

    /** The opposite action; null where an action has none. */
    public CCActionInterval reverse() {
        return null;
    }

    protected void copy(Object o) {
        super.copy(o);
        elapsed_ = 0;
        firstTick_ = true;
    }

    /** Runs actions one after the other; trailing nulls (Obj-C style) are skipped. */
    public static class CCSequence extends CCActionInterval {
        protected ArrayList<CCAction.CCFiniteTimeAction> actions_;
        /** Index of the action in progress, its start time and whether it was started. */
        protected int current_;
        protected float start_;
        protected boolean started_;

        public static CCSequence actions(CCAction.CCFiniteTimeAction... actions) {
            CCSequence s = new CCSequence();
            s.initWithActions(actions);
            return s;
        }

        public void initWithActions(CCAction.CCFiniteTimeAction... actions) {
            actions_ = new ArrayList<CCAction.CCFiniteTimeAction>();
            float d = 0;
            for (CCAction.CCFiniteTimeAction a : actions) {
                if (a != null) {
                    actions_.add(a);
                    d += a.duration();
                }
            }
            super.initWithDuration(d);
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            current_ = 0;
            start_ = 0;
            started_ = false;
        }

        public void update(float t) {
            float pos = t * duration_;
            int last = actions_.size() - 1;
            while (true) {
                CCAction.CCFiniteTimeAction a = actions_.get(current_);
                if (!started_) {
                    a.startWithTarget(target_);
                    started_ = true;
                }
                float d = a.duration();
                if (current_ < last && pos >= start_ + d) {
                    // ended within this frame: finish it and go on with the next one
                    a.update(1);
                    a.stop();
                    start_ += d;
                    current_++;
                    started_ = false;
                } else {
                    a.update(d > 0 ? Math.min(1, (pos - start_) / d) : 1);
                    return;
                }
            }
        }

        public void stop() {
            if (started_)
                actions_.get(current_).stop();
            started_ = false;
            super.stop();
        }
    }

    /** Runs actions at the same time; the duration is the longest one's. */
    public static class CCSpawn extends CCActionInterval {
        protected ArrayList<CCAction.CCFiniteTimeAction> actions_;
        /** Which actions have already ended and been stopped. */
        protected boolean[] done_;

        public static CCSpawn actions(CCAction.CCFiniteTimeAction... actions) {
            CCSpawn s = new CCSpawn();
            s.initWithActions(actions);
            return s;
        }

        public void initWithActions(CCAction.CCFiniteTimeAction... actions) {
            actions_ = new ArrayList<CCAction.CCFiniteTimeAction>();
            float d = 0;
            for (CCAction.CCFiniteTimeAction a : actions) {
                if (a != null) {
                    actions_.add(a);
                    d = Math.max(d, a.duration());
                }
            }
            super.initWithDuration(d);
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            done_ = new boolean[actions_.size()];
            for (CCAction.CCFiniteTimeAction a : actions_)
                a.startWithTarget(aTarget);
        }

        public void update(float t) {
            float pos = t * duration_;
            for (int i = 0; i < actions_.size(); i++) {
                if (done_[i])
                    continue;
                CCAction.CCFiniteTimeAction a = actions_.get(i);
                float d = a.duration();
                if (pos >= d) {
                    a.update(1);
                    a.stop();
                    done_[i] = true;
                } else {
                    a.update(pos / d);
                }
            }
        }

        public void stop() {
            for (int i = 0; i < actions_.size(); i++) {
                if (!done_[i]) {
                    actions_.get(i).stop();
                    done_[i] = true;
                }
            }
            super.stop();
        }
    }

    /** Waits for its duration. */
    public static class CCDelayTime extends CCActionInterval {
        public static <T extends CCDelayTime> T actionWithDuration(Class<T> type, float d) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d);
            return a;
        }
    }

    /** Runs an action a number of times. */
    public static class CCRepeat extends CCActionInterval {
        protected CCAction.CCFiniteTimeAction other_;
        protected int times_;
        /** Rounds finished so far. */
        protected int total_;

        public static <T extends CCRepeat> T actionWithAction(Class<T> type, CCAction.CCFiniteTimeAction action, int times) {
            T a = NSObject.alloc(type);
            a.initWithAction(action, times);
            return a;
        }

        public void initWithAction(CCAction.CCFiniteTimeAction action, int times) {
            super.initWithDuration(action.duration() * times);
            other_ = action;
            times_ = times;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            total_ = 0;
            other_.startWithTarget(aTarget);
        }

        public void update(float t) {
            float pos = t * times_;
            // finish and restart each round that ended within this frame
            while (total_ < times_ - 1 && pos >= total_ + 1) {
                other_.update(1);
                other_.stop();
                total_++;
                other_.startWithTarget(target_);
            }
            other_.update(Math.min(1, pos - total_));
        }

        public void stop() {
            other_.stop();
            super.stop();
        }
    }

    /** Moves a node to a position. */
    public static class CCMoveTo extends CCActionInterval {
        protected float endX_, endY_;
        protected float startX_, startY_;
        protected float deltaX_, deltaY_;

        public static <T extends CCMoveTo> T actionWithDuration(Class<T> type, float d, CGGeometry.CGPoint p) {
            return actionWithDuration(type, d, p.x, p.y);
        }

        public static <T extends CCMoveTo> T actionWithDuration(Class<T> type, float d, float x, float y) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d, x, y);
            return a;
        }

        public void initWithDuration(float d, float x, float y) {
            super.initWithDuration(d);
            endX_ = x;
            endY_ = y;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            CCNode n = (CCNode) target_;
            startX_ = n.position.x;
            startY_ = n.position.y;
            deltaX_ = endX_ - startX_;
            deltaY_ = endY_ - startY_;
        }

        public void update(float t) {
            ((CCNode) target_).setPosition(startX_ + deltaX_ * t, startY_ + deltaY_ * t);
        }
    }

    /** Moves a node by an offset (the factories are CCMoveTo's). */
    public static class CCMoveBy extends CCMoveTo {
        public void initWithDuration(float d, float x, float y) {
            super.initWithDuration(d);
            deltaX_ = x;
            deltaY_ = y;
        }

        public void startWithTarget(NSObject aTarget) {
            float dx = deltaX_, dy = deltaY_;
            super.startWithTarget(aTarget);
            deltaX_ = dx;
            deltaY_ = dy;
        }

        public CCActionInterval reverse() {
            return actionWithDuration(getClass(), duration_, -deltaX_, -deltaY_);
        }
    }

    /** Scales a node to a factor (x and y). */
    public static class CCScaleTo extends CCActionInterval {
        protected float endScaleX_, endScaleY_;
        protected float startScaleX_, startScaleY_;
        protected float deltaX_, deltaY_;

        public static <T extends CCScaleTo> T actionWithDuration(Class<T> type, float d, float s) {
            return actionWithDuration(type, d, s, s);
        }

        public static <T extends CCScaleTo> T actionWithDuration(Class<T> type, float d, float sx, float sy) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d, sx, sy);
            return a;
        }

        public void initWithDuration(float d, float sx, float sy) {
            super.initWithDuration(d);
            endScaleX_ = sx;
            endScaleY_ = sy;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            CCNode n = (CCNode) target_;
            startScaleX_ = n.scaleX();
            startScaleY_ = n.scaleY();
            deltaX_ = endScaleX_ - startScaleX_;
            deltaY_ = endScaleY_ - startScaleY_;
        }

        public void update(float t) {
            CCNode n = (CCNode) target_;
            n.setScaleX(startScaleX_ + deltaX_ * t);
            n.setScaleY(startScaleY_ + deltaY_ * t);
        }
    }

    /** Scales a node by a factor (the factories are CCScaleTo's). */
    public static class CCScaleBy extends CCScaleTo {
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            deltaX_ = startScaleX_ * endScaleX_ - startScaleX_;
            deltaY_ = startScaleY_ * endScaleY_ - startScaleY_;
        }

        public CCActionInterval reverse() {
            return actionWithDuration(getClass(), duration_, 1 / endScaleX_, 1 / endScaleY_);
        }
    }

    /** Rotates a node to an angle (degrees, clockwise) the short way round. */
    public static class CCRotateTo extends CCActionInterval {
        protected float dstAngle_, startAngle_, diffAngle_;

        public static <T extends CCRotateTo> T actionWithDuration(Class<T> type, float d, float angle) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d, angle);
            return a;
        }

        public void initWithDuration(float d, float angle) {
            super.initWithDuration(d);
            dstAngle_ = angle;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startAngle_ = ((CCNode) target_).rotation() % 360;
            diffAngle_ = dstAngle_ - startAngle_;
            if (diffAngle_ > 180)
                diffAngle_ -= 360;
            if (diffAngle_ < -180)
                diffAngle_ += 360;
        }

        public void update(float t) {
            ((CCNode) target_).setRotation(startAngle_ + diffAngle_ * t);
        }
    }

    /** Rotates a node by an angle (degrees, clockwise). */
    public static class CCRotateBy extends CCActionInterval {
        protected float angle_, startAngle_;

        public static <T extends CCRotateBy> T actionWithDuration(Class<T> type, float d, float angle) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d, angle);
            return a;
        }

        public void initWithDuration(float d, float angle) {
            super.initWithDuration(d);
            angle_ = angle;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            startAngle_ = ((CCNode) target_).rotation();
        }

        public void update(float t) {
            ((CCNode) target_).setRotation(startAngle_ + angle_ * t);
        }
    }

    /** Sets the opacity of a target that has one (CCRGBAProtocol); others are left alone. */
    static void setOpacity(NSObject target, float opacity) {
        if (target instanceof CCProtocols.CCRGBAProtocol)
            ((CCProtocols.CCRGBAProtocol) target).setOpacity((int) opacity);
    }

    /**
     * Fades from opacity 0 to 255. The factory admits any interval class: callers also build
     * CCFadeOut with it.
     */
    public static class CCFadeIn extends CCActionInterval {
        public static <T extends CCActionInterval> T actionWithDuration(Class<T> type, float d) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d);
            return a;
        }

        public void update(float t) {
            setOpacity(target_, 255 * t);
        }
    }

    /** Fades from opacity 255 to 0. */
    public static class CCFadeOut extends CCActionInterval {
        public static <T extends CCFadeOut> T actionWithDuration(Class<T> type, float d) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d);
            return a;
        }

        public void update(float t) {
            setOpacity(target_, 255 * (1 - t));
        }
    }

    /** Fades from the current opacity to a given one. */
    public static class CCFadeTo extends CCActionInterval {
        protected int toOpacity_;
        protected int fromOpacity_;

        public static <T extends CCFadeTo> T actionWithDuration(Class<T> type, float d, int opacity) {
            T a = NSObject.alloc(type);
            a.initWithDuration(d, opacity);
            return a;
        }

        public void initWithDuration(float d, int opacity) {
            super.initWithDuration(d);
            toOpacity_ = opacity;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            if (target_ instanceof CCProtocols.CCRGBAProtocol)
                fromOpacity_ = ((CCProtocols.CCRGBAProtocol) target_).opacity();
        }

        public void update(float t) {
            setOpacity(target_, fromOpacity_ + (toOpacity_ - fromOpacity_) * t);
        }

        protected void copy(Object o) {
            super.copy(o);
            toOpacity_ = ((CCFadeTo) o).toOpacity_;
        }
    }

    /**
     * Shows the frames of an animation on a sprite; the duration is frames x delay at creation.
     * With restoreOriginalFrame the sprite gets its earlier frame back when the action stops.
     */
    public static class CCAnimate extends CCActionInterval {
        protected CCAnimation animation_;
        protected CCSpriteFrame origFrame_;
        protected boolean restoreOriginalFrame_;

        public static <T extends CCAnimate> T actionWithAnimation(Class<T> type, CCAnimation anim) {
            return actionWithAnimation(type, anim, true);
        }

        public static <T extends CCAnimate> T actionWithAnimation(Class<T> type, CCAnimation anim, boolean restoreOriginalFrame) {
            T a = NSObject.alloc(type);
            a.initWithAnimation(anim, restoreOriginalFrame);
            return a;
        }

        public void initWithAnimation(CCAnimation anim, boolean restoreOriginalFrame) {
            super.initWithDuration(anim.frames().size() * anim.delay());
            animation_ = anim;
            restoreOriginalFrame_ = restoreOriginalFrame;
            origFrame_ = null;
        }

        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            if (restoreOriginalFrame_)
                origFrame_ = ((CCSprite) target_).displayedFrame();
        }

        public void stop() {
            if (restoreOriginalFrame_)
                ((CCSprite) target_).setDisplayFrame(origFrame_);
            super.stop();
        }

        public void update(float t) {
            ArrayList<CCSpriteFrame> frames = animation_.frames();
            int n = frames.size();
            int idx = (int) (t * n);
            if (idx >= n)
                idx = n - 1;
            CCSprite sprite = (CCSprite) target_;
            CCSpriteFrame frame = frames.get(idx);
            if (!sprite.isFrameDisplayed(frame))
                sprite.setDisplayFrame(frame);
        }
    }
}

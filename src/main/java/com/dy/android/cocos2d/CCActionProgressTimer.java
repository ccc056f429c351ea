/*
 * Actions that move a CCProgressTimer's percentage linearly over their duration. CCProgressTo
 * reads its starting value from the timer when started, while CCProgressFromTo is given both ends
 * up front. Both update methods set the percentage to from + (to - from) * t.
 */
package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSCopying;
import com.dy.android.CoreTypes.NSObject;

public class CCActionProgressTimer {
    /** CCProgressTo */
    public static class CCProgressTo extends CCActionInterval implements NSCopying {
        /**
         * Goal percentage, given as 0 to 100; from_ is filled in by startWithTarget.
         */
        protected float to_;
        protected float from_;
        
        /* Creates and initializes the action with native progress timer to - values are between 0 and 100 */
        public static <T extends CCProgressTo> T actionWithDuration(Class<T> type, float duration, float percent) {
            T a = (T) NSObject.alloc(type);
            a.initWithDuration(duration, percent);
            return a;
        }
        
        /**
         * Initializes the action with duration and to percentage.
         */
        public void initWithDuration(float t, float v) {
            super.initWithDuration(t);
            to_ = v;
        }
        
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            // A timer already at 100 restarts from 0, so going to 50 passes 25 at t = 0.5 rather
            // than falling from 100.
            from_ = ((CCProgressTimer)target_).percentage();
            
            if(from_ == 100)
                from_ = 0;
        }
        
        /**
         * With from 20 and to 80, t = 0.5 gives 50; t = 0 gives from_ and t = 1 gives to_.
         */
        public void update(float t) {
            ((CCProgressTimer)target_).setPercentage(from_ + (to_ - from_) * t);
        }
        
        /**
         * from_ is copied too, but startWithTarget overwrites it from the timer when the copy
         * starts.
         */
        protected void copy(Object o){
            CCProgressTo in = (CCProgressTo)o;
            super.copy(in);
            to_ = in.to_;
            from_ = in.from_;
        }
    }

    /** CCProgressFromTo */
    public static class CCProgressFromTo extends CCActionInterval implements NSCopying {
        protected float to_;
        protected float from_;
        
        /* Creates and initializes the action with native progress timer from - to values are between 0 and 100 */
        public static <T extends CCProgressFromTo> T actionWithDuration(Class<T> type, float duration, float fromPercentage, float toPercentage) {
            T a = (T) NSObject.alloc(type);
            a.initWithDuration(duration, fromPercentage, toPercentage);
            return a;
        }
        
        /**
         * Initializes the action with duration and from percentage and to percentage.
         */
        public void initWithDuration(float t, float fromPercentage, float toPercentage) {
            super.initWithDuration(t);
            to_ = toPercentage;
            from_ = fromPercentage;
        }
        
        /**
         * Swaps both ends, keeping the duration and runtime class, so 30 to 90 becomes 90 to 30.
         */
        public CCActionInterval reverse() {
            return actionWithDuration(getClass(), duration_, to_, from_);
        }
        
        /**
         * Does not read the timer's current value; both ends come from initWithDuration.
         */
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
        }
        
        public void update(float t) {
            ((CCProgressTimer)target_).setPercentage(from_ + (to_ - from_) * t);
        }
        
        protected void copy(Object o) {
            CCProgressFromTo in = (CCProgressFromTo)o;
            super.copy(in);
            to_ = in.to_;
            from_ = in.from_;
        }
    }
}

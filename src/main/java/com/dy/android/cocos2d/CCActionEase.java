package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

/** Runs an inner interval action with its time mapped through a curve. */
public class CCActionEase extends CCActionInterval {
    protected CCActionInterval other;

    public static <T extends CCActionEase> T actionWithAction(Class<T> type, CCActionInterval action) {
        T a = NSObject.alloc(type);
        a.initWithAction(action);
        return a;
    }

    public void initWithAction(CCActionInterval action) {
        super.initWithDuration(action.duration());
        other = action;
    }

    public void startWithTarget(NSObject aTarget) {
        super.startWithTarget(aTarget);
        other.startWithTarget(target_);
    }

    public void stop() {
        other.stop();
        super.stop();
    }

    public void update(float t) {
        other.update(t);
    }

    public static class CCEaseSineIn extends CCActionEase {
        public void update(float t) {
            other.update(-(float) Math.cos(t * Math.PI / 2) + 1);
        }
    }

    public static class CCEaseSineOut extends CCActionEase {
        public void update(float t) {
            other.update((float) Math.sin(t * Math.PI / 2));
        }
    }

    public static class CCEaseSineInOut extends CCActionEase {
        public void update(float t) {
            other.update(-0.5f * ((float) Math.cos(Math.PI * t) - 1));
        }

        /** The same curve over the reversed inner action. */
        public CCActionInterval reverse() {
            return actionWithAction(getClass(), other.reverse());
        }
    }

    public static class CCEaseExponentialIn extends CCActionEase {
        public void update(float t) {
            other.update(t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1)) - 0.001f);
        }
    }

    public static class CCEaseExponentialOut extends CCActionEase {
        public void update(float t) {
            other.update(t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t));
        }
    }

    /** Bounces at the end like a dropped ball. */
    public static class CCEaseBounceOut extends CCActionEase {
        public void update(float t) {
            float r;
            if (t < 1 / 2.75f) {
                r = 7.5625f * t * t;
            } else if (t < 2 / 2.75f) {
                t -= 1.5f / 2.75f;
                r = 7.5625f * t * t + 0.75f;
            } else if (t < 2.5f / 2.75f) {
                t -= 2.25f / 2.75f;
                r = 7.5625f * t * t + 0.9375f;
            } else {
                t -= 2.625f / 2.75f;
                r = 7.5625f * t * t + 0.984375f;
            }
            other.update(r);
        }
    }

    /** Overshoots the end and swings into it; period is the swing length (fraction of time). */
    public static class CCEaseElasticOut extends CCActionEase {
        protected float period_ = 0.3f;

        public static <T extends CCEaseElasticOut> T actionWithAction(Class<T> type, CCActionInterval action, float period) {
            T a = NSObject.alloc(type);
            a.initWithAction(action, period);
            return a;
        }

        public void initWithAction(CCActionInterval action, float period) {
            super.initWithAction(action);
            period_ = period;
        }

        public void update(float t) {
            float r = t;
            if (t != 0 && t != 1) {
                float s = period_ / 4;
                r = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / period_)) + 1;
            }
            other.update(r);
        }
    }
}

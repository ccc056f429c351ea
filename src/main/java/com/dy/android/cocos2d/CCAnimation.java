package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A list of sprite frames shown one after another, delay seconds each. Holds no run state, so
 * many CCAnimate actions can share one.
 */
public class CCAnimation extends NSObject {
    protected String name_;
    protected float delay_;
    protected ArrayList<CCSpriteFrame> frames_ = new ArrayList<CCSpriteFrame>();

    public static <T extends CCAnimation> T animationWithFrames(Class<T> type, ArrayList<CCSpriteFrame> frames) {
        return animationWithFrames(type, frames, 0);
    }

    public static <T extends CCAnimation> T animationWithFrames(Class<T> type, ArrayList<CCSpriteFrame> frames, float delay) {
        T a = NSObject.alloc(type);
        a.initWithFrames(frames, delay);
        return a;
    }

    /** Keeps its own copy of the list: callers refill theirs. */
    public void initWithFrames(ArrayList<CCSpriteFrame> frames, float delay) {
        super.init();
        frames_ = new ArrayList<CCSpriteFrame>(frames);
        delay_ = delay;
    }

    public String name() {
        return name_;
    }

    public float delay() {
        return delay_;
    }

    public void setDelay(float delay) {
        delay_ = delay;
    }

    public ArrayList<CCSpriteFrame> frames() {
        return frames_;
    }
}

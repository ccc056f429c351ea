package com.dy.android.cocos2d;

import com.dy.android.CoreTypes.NSObject;

/** Scenes that switch from the running scene to another one with an effect. */
public class CCTransition {

    /**
     * Base transition. The director neither exits the out scene when a transition comes in nor
     * enters the in scene when the transition leaves, so the transition does both itself. It
     * draws both scenes and, at the end (finish), replaces itself with the in scene.
     */
    public static class CCTransitionScene extends CCScene {
        protected CCScene inScene_;
        protected CCScene outScene_;
        protected float duration_;
        /** Whether the out scene is to be cleaned up: replaceScene yes, pushScene no. */
        protected boolean sendCleanupToScene_;

        public static <T extends CCTransitionScene> T transitionWithDuration(Class<T> type, float t, CCScene s) {
            T a = NSObject.alloc(type);
            a.initWithDuration(t, s);
            return a;
        }

        public void initWithDuration(float t, CCScene s) {
            super.init();
            // keys go to the scenes inside
            isKeyEnabled = false;
            duration_ = t;
            inScene_ = s;
            outScene_ = CCDirector.sharedDirector().runningScene();
        }

        public void draw() {
            outScene_.visit();
            inScene_.visit();
        }

        public void onEnter() {
            super.onEnter();
            // read now: the transition's own replaceScene at the end sets it
            sendCleanupToScene_ = CCDirector.sharedDirector().sendCleanupToScene();
            CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
            inScene_.onEnter();
        }

        public void onExit() {
            super.onExit();
            outScene_.onExit();
            inScene_.onEnterTransitionDidFinish();
        }

        public void cleanup() {
            super.cleanup();
            if (sendCleanupToScene_)
                outScene_.cleanup();
        }

        /** Ends the transition: the in scene takes its place from the next frame. */
        public void finish() {
            inScene_.setVisible(true);
            // shown again for a later popScene (pushed scenes stay on the stack)
            outScene_.setVisible(true);
            CCDirector.sharedDirector().replaceScene(inScene_);
            CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
        }

        public void hideOutShowIn() {
            inScene_.setVisible(true);
            outScene_.setVisible(false);
        }
    }

    /** Fades the out scene to black, then the in scene from black, half the time each. */
    public static class CCTransitionFade extends CCTransitionScene {
        protected static final int kSceneFade = 0xFADEFADE;

        public void onEnter() {
            super.onEnter();
            CCLayer.CCLayerColor l = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
                    new CCTypes.ccColor4B(0, 0, 0, 0));
            inScene_.setVisible(false);
            addChild(l, 2, kSceneFade);
            l.runAction(CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, duration_ / 2),
                    CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideOutShowIn"),
                    CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, duration_ / 2),
                    CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "finish")));
        }

        public void onExit() {
            super.onExit();
            removeChild(getChildByTag(kSceneFade), false);
        }
    }
}

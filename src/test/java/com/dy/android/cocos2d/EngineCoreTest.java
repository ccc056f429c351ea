package com.dy.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.cocos2d.CCAction.CCRepeatForever;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCRepeat;
import com.dy.android.cocos2d.CCActionInterval.CCRotateBy;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCTransition.CCTransitionFade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nodes, actions and scenes run by the director over frames of the GL view's renderer. */
@RunWith(RobolectricTestRunner.class)
public class EngineCoreTest extends EngineTestBase {
    private final List<String> log = new ArrayList<>();
    private int calls;

    public void done() {
        calls++;
    }

    /** A scene that logs its enter (+), transition end (*), exit (-) and cleanup (c) calls. */
    public static class LoggedScene extends CCScene {
        List<String> log;
        String name;

        @Override
        public void onEnter() {
            super.onEnter();
            log.add(name + "+");
        }

        @Override
        public void onEnterTransitionDidFinish() {
            super.onEnterTransitionDidFinish();
            log.add(name + "*");
        }

        @Override
        public void onExit() {
            super.onExit();
            log.add(name + "-");
        }

        @Override
        public void cleanup() {
            super.cleanup();
            log.add(name + "c");
        }
    }

    /** Counts its tick(dt) calls; a one-shot ticker unschedules itself on its first call. */
    public static class Ticker extends CCNode {
        int ticks;
        boolean once;

        public void tick(float dt) {
            ticks++;
            if (once) {
                unschedule("tick");
            }
        }
    }

    private LoggedScene scene(String name) {
        LoggedScene s = CCScene.node(LoggedScene.class);
        s.log = log;
        s.name = name;
        return s;
    }

    private CCNode child() {
        CCNode n = CCNode.node(CCNode.class);
        scene.addChild(n);
        return n;
    }

    private static void assertPoint(float x, float y, CGPoint p) {
        assertEquals(x, p.x, 0.01f);
        assertEquals(y, p.y, 0.01f);
    }

    @Test
    public void sequenceMovesWaitsThenCallsOnTheFrameItEnds() {
        CCNode node = child();
        node.runAction(CCSequence.actions(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.45f, 90, 45),
                CCDelayTime.actionWithDuration(CCDelayTime.class, 0.3f),
                CCCallFunc.actionWithTarget(CCCallFunc.class, this, "done")));
        // the first frame counts as 0 s
        frames(3);
        assertPoint(40, 20, node.position);
        frames(5);
        assertPoint(90, 45, node.position);
        assertEquals(0, calls);
        frames(1);
        assertEquals(1, calls);
        assertEquals(0, node.numberOfRunningActions());
        frames(2);
        assertEquals(1, calls);
    }

    @Test
    public void selectorsTickEachFrameWhileAnotherNodeUnschedulesItself() {
        Ticker once = CCNode.node(Ticker.class), every = CCNode.node(Ticker.class);
        once.once = true;
        scene.addChild(once);
        scene.addChild(every);
        once.schedule("tick", 0);
        every.schedule("tick", 0);
        frames(3);
        assertEquals(1, once.ticks);
        assertEquals(3, every.ticks);
    }

    @Test
    public void easeBendsTimeAndRepeatsCarryOn() {
        CCNode eased = child(), repeated = child(), forever = child(), copied = child();
        eased.runAction(CCEaseSineIn.actionWithAction(CCEaseSineIn.class,
                CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 100, 0)));
        repeated.runAction(CCRepeat.actionWithAction(CCRepeat.class,
                CCMoveBy.actionWithDuration(CCMoveBy.class, 0.4f, 10, 0), 3));
        forever.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                CCRotateBy.actionWithDuration(CCRotateBy.class, 0.4f, 90)));
        // a copy of a repeat-forever runs on with an inner action of its own
        copied.runAction((CCAction) CCRepeatForever.actionWithAction(CCRepeatForever.class,
                CCDelayTime.actionWithDuration(CCDelayTime.class, 0.4f)).copy());
        frames(6);
        assertEquals(100 * (1 - Math.cos(Math.PI / 4)), eased.position.x, 0.01);
        assertEquals(12.5f, repeated.position.x, 0.01f);
        assertEquals(112.5f, forever.rotation(), 0.01f);
        frames(10);
        assertEquals(100, eased.position.x, 0.01f);
        assertEquals(30, repeated.position.x, 0.01f);
        assertEquals(0, repeated.numberOfRunningActions());
        assertEquals(337.5f, forever.rotation(), 0.1f);
        assertEquals(1, copied.numberOfRunningActions());
    }

    @Test
    public void nodeSpaceAndBoundingBoxFollowParentTransforms() {
        CCNode parent = child(), node = CCNode.node(CCNode.class);
        parent.setPosition(100, 50);
        parent.setScale(2);
        node.setContentSize(20, 10);
        node.setAnchorPoint(0.5f, 0.5f);
        node.setPosition(10, 10);
        node.setRotation(90);
        parent.addChild(node);
        CGRect box = node.boundingBox();
        assertPoint(5, 0, box.origin);
        assertEquals(10, box.size.width, 0.01f);
        assertEquals(20, box.size.height, 0.01f);
        CGPoint world = node.convertToWorldSpace(CGGeometry.CGPointMake(0, 0));
        assertPoint(110, 90, world);
        assertPoint(0, 0, node.convertToNodeSpace(world));
        assertPoint(120, 70, node.convertToWorldSpaceAR(CGGeometry.CGPointMake(0, 0)));
        // window space has its origin at the top left of the 480x320 view
        assertPoint(110, 230, node.convertToWindowSpace(CGGeometry.CGPointMake(0, 0)));
    }

    @Test
    public void pushReplaceAndPopEnterAndExitScenes() {
        CCDirector director = CCDirector.sharedDirector();
        LoggedScene a = scene("A");
        director.replaceScene(a);
        frames(1);
        director.pushScene(scene("B"));
        frames(1);
        director.replaceScene(scene("C"));
        frames(1);
        director.popScene();
        frames(1);
        assertEquals("[A+, A*, A-, B+, B*, B-, Bc, C+, C*, C-, Cc, A+, A*]", log.toString());
        assertSame(a, director.runningScene());
    }

    @Test
    public void fadeEntersTheNewSceneAtOnceAndExitsTheOldOneWhenDone() {
        CCDirector director = CCDirector.sharedDirector();
        LoggedScene a = scene("A"), b = scene("B"), c = scene("C");
        director.replaceScene(a);
        frames(1);
        log.clear();
        director.pushScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 1, b));
        frames(1);
        assertEquals("[B+]", log.toString());
        assertFalse(b.visible());
        // past half time the new scene shows
        frames(7);
        assertTrue(b.visible());
        assertFalse(a.visible());
        frames(5);
        assertSame(b, director.runningScene());
        // pushed: A exits but is not cleaned up
        assertEquals("[B+, A-, B*]", log.toString());
        log.clear();
        director.replaceScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.4f, c));
        frames(7);
        assertSame(c, director.runningScene());
        assertEquals("[C+, B-, C*, Bc]", log.toString());
        log.clear();
        director.popScene();
        frames(1);
        assertEquals("[C-, Cc, A+, A*]", log.toString());
        assertTrue(a.visible());
    }
}

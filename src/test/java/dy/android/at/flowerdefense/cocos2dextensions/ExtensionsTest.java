package dy.android.at.flowerdefense.cocos2dextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.EngineTestBase;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's director and menus on the running engine. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest extends EngineTestBase {
	int hits;

	public void hit(Object sender) {
		hits++;
	}

	@Before
	@Override
	public void startEngine() {
		// a fresh director of the game's class, as MainActivity makes it; an earlier test's is ended
		CCDirector d = CCDirector.sharedDirector();
		if (d.runningScene() != null)
			d.end();
		d.dealloc();
		Director.setDirectorType();
		super.startEngine();
	}

	@After
	@Override
	public void endEngine() {
		super.endEngine();
		CCDirector.sharedDirector().dealloc();
	}

	@Test
	public void popWithTransitionLandsOnTheSceneBelowTheRemovedOne() {
		Director d = (Director) CCDirector.sharedDirector();
		d.pushScene(CCScene.node(CCScene.class));
		frames(1);
		d.pushScene(CCScene.node(CCScene.class));
		frames(1);
		d.removeItemFromStack();
		d.popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
		frames(20);
		assertSame(scene, d.runningScene());
		assertEquals(1, d.sceneStack().size());
	}

	@Test
	public void fastForwardDoublesGameTimeButNotFrameTime() {
		final float[] got = new float[1];
		CCNode n = new CCNode() {
			@Override
			public void update(float dt) {
				got[0] = dt;
			}
		};
		n.init();
		scene.addChild(n);
		n.scheduleUpdate();
		Director.setFastForwardEnabled(true);
		frames(1);
		Director.setFastForwardEnabled(false);
		assertEquals(0.2f, got[0], 1e-3f);
		assertEquals(0.1f, ((Director) CCDirector.sharedDirector()).deltaTime(), 1e-3f);
	}

	private CCMenuItem item(float x) {
		CCMenuItem item = new CCMenuItem();
		item.initWithTarget(this, "hit");
		item.setContentSize(40, 40);
		item.setPosition(x, 0);
		return item;
	}

	private UITouch touchOn(CCNode node, float dy) {
		CGGeometry.CGPoint p = CCDirector.sharedDirector().convertToUI(node.convertToWorldSpace(CGGeometry.CGPointMake(20, 20 + dy)));
		return new UITouch(0, p.x, p.y);
	}

	private void tap(MenuAdvanced m, CCMenuItem item) {
		UITouch t = touchOn(item, 0);
		assertTrue(m.ccTouchBegan(t));
		m.ccTouchEnded(t);
	}

	@Test
	public void radioMenuActivatesOnlyANewChoiceUnlessAlwaysActivate() {
		CCMenuItem a = item(0), b = item(100);
		RadioButtonMenu m = RadioButtonMenu.menuWithItems(RadioButtonMenu.class, a, b);
		scene.addChild(m);
		m.selectFirstMenuItem(false);
		tap(m, a);
		assertEquals(0, hits);
		tap(m, b);
		assertEquals(1, hits);
		assertSame(b, m.selectedItem());
		assertFalse(a.isSelected());
		assertTrue(b.isSelected());
		m.setAlwaysActivate(true);
		tap(m, b);
		assertEquals(2, hits);
	}

	@Test
	public void scrollListDragGivesDeltaAndActivatesNothing() {
		CCMenuItem a = item(0);
		MenuAdvanced m = MenuAdvanced.menuWithItems(MenuAdvanced.class, a);
		scene.addChild(m);
		m.setBoundaryRect(CGGeometry.CGRectMake(0, 0, 100, 100));
		UITouch t = touchOn(a, 0);
		assertTrue(m.ccTouchBegan(t));
		m.ccTouchMoved(touchOn(a, 15));
		m.ccTouchMoved(touchOn(a, 20));
		m.ccTouchEnded(touchOn(a, 20));
		assertEquals(5f, m.getLastDelta(), 1e-3f);
		assertEquals(0, hits);
		tap(m, a);
		assertEquals(1, hits);
	}

	/** Robolectric's legacy Paint measures one unit a character and no line height. */
	@Test
	public void labelWrapsToItsWidthAndRectKeepsItsBox() {
		String text = "one two three four five six seven eight";
		assertEquals(39, LabelTTF.labelWithString(text, 100, Paint.Align.CENTER, "x", 20).contentSize().width, 0.5f);
		assertEquals(11, LabelTTF.labelWithString(text, 12, Paint.Align.LEFT, "x", 20).contentSize().width, 0.5f);
		LabelTTF rect = LabelTTF.labelRect(text, 100, 30, Paint.Align.CENTER, "x", 20);
		assertEquals(100, rect.contentSize().width, 0.5f);
		assertEquals(30, rect.contentSize().height, 0.5f);
	}

	/** A handler that unregisters another and dispatches an event of its own leaves the outer dispatch whole. */
	@Test
	public void eventsDispatchedFromAHandlerKeepTheOuterListWhole() {
		final GameEventDispatcher events = GameEventDispatcher.sharedDispatcher();
		final GameEventReceiver b = msg -> hits++;
		GameEventReceiver a = msg -> {
			events.unregisterEventReceiver(b);
			events.queueMessage(9002);
		};
		events.registerEventReceiver(a, 9001);
		events.registerEventReceiver(b, 9001);
		events.queueMessage(9001);
		assertEquals(1, hits);
		events.queueMessage(9001);
		assertEquals(1, hits);
		events.unregisterEventReceiver(a);
	}
}

package dy.android.at.flowerdefense;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.scenes.FactionSelection;
import dy.android.at.flowerdefense.scenes.MainMenu;

import host.AppStart;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	/** The director is a singleton: end and drop one an earlier test left, so the game makes its own. */
	@Before
	public void freshDirector() {
		CCDirector d = CCDirector.sharedDirector();
		if (d.runningScene() != null)
			d.end();
		d.dealloc();
	}

	/** The game activity starts the GL view, the director runs the main menu; Play and back. */
	@Test
	public void mainRunsMainMenuThenPlayAndBack() throws Exception {
		AppStart app = new AppStart();
		app.launch(Main.class.getName());
		app.step("wait 6");
		assertSame(app.foreground(), Main.getInstance());
		CCDirector d = CCDirector.sharedDirector();
		assertTrue(d instanceof Director);
		assertTrue(d.runningScene() instanceof MainMenu);

		Field f = MainMenu.class.getDeclaredField("playButton");
		f.setAccessible(true);
		CCNode play = (CCNode) f.get(d.runningScene());
		CGGeometry.CGPoint p = d.convertToUI(play.convertToWorldSpace(CGGeometry.CGPointMake(
				play.contentSize().width / 2, play.contentSize().height / 2)));
		int[] at = new int[2];
		app.view("GLSurface").getLocationInWindow(at);
		app.step("touch " + (p.x + at[0]) + " " + (p.y + at[1]));
		app.step("wait 2");
		assertTrue(d.runningScene() instanceof FactionSelection);

		app.step("key BACK");
		app.step("wait 2");
		assertTrue(d.runningScene() instanceof MainMenu);
	}
}

package dy.android.at.flowerdefense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.FactionSelection;
import dy.android.at.flowerdefense.scenes.MainMenu;

import host.AppStart;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

	/** From the launcher: splash, menu activity, Play; the game's director runs the main menu; Play and back. */
	@Test
	public void launcherReachesMainMenuThenPlayAndBack() throws Exception {
		AppStart app = new AppStart();
		app.launch("");
		app.step("wait 3.1");
		app.step("click enjoyit_menu_play");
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

	/** A system pause stops the director and sound and saves the profile; resume restarts both. */
	@Test
	public void systemPauseAndResume() throws Exception {
		AppStart app = new AppStart();
		app.launch(Main.class.getName());
		app.step("wait 1");
		ActivityController<? extends Activity> game = app.stack.get(0);
		File saved = new File(game.get().getFilesDir(), UserProfile.currentProfile().profileIdentifier() + "profile.plist");
		assertFalse(saved.exists());
		game.pause();
		assertTrue(CCDirector.sharedDirector().isPaused());
		assertTrue(Sound.isPaused);
		assertTrue(saved.exists());
		game.resume().windowFocusChanged(true);
		assertFalse(CCDirector.sharedDirector().isPaused());
		assertFalse(Sound.isPaused);
	}
}

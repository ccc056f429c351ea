package dy.android.at.flowerdefense.scenes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;

import com.dy.android.CoreGraphics.ResHandler;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.menu.SkillWidget;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.skills.Skill;
import dy.android.at.flowerdefense.menu.LevelSelectionWidget;
import dy.android.at.flowerdefense.menu.PackSelectionWidget;

import host.AppStart;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The game's menu scenes, driven by touches through the game activity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MenuScenesTest {
	AppStart app;
	CCDirector d;

	@Before
	public void start() throws Exception {
		d = CCDirector.sharedDirector();
		if (d.runningScene() != null)
			d.end();
		d.dealloc();
		// a fresh install: no profiles on disk or in memory
		UserProfile.profiles = new String[] { "", "", "" };
		((java.util.Map<?, ?>) field(UserProfile.class, "loadedProfiles")).clear();
		app = new AppStart();
		app.out = new PrintStream(new java.io.ByteArrayOutputStream());
	}

	void launch() throws Exception {
		app.launch(Main.class.getName());
		app.step("wait 6");
		d = CCDirector.sharedDirector();
	}

	@After
	public void end() {
		if (d.runningScene() != null)
			d.end();
	}

	static Object field(Object o, String name) throws Exception {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** touches the node's centre on the screen, then lets the scene run */
	void tap(CCNode n, float seconds) throws Exception {
		CGGeometry.CGPoint p = d.convertToUI(n.convertToWorldSpace(CGGeometry.CGPointMake(
				n.contentSize().width / 2, n.contentSize().height / 2)));
		int[] at = new int[2];
		app.view("GLSurface").getLocationInWindow(at);
		app.step("touch " + (p.x + at[0]) + " " + (p.y + at[1]));
		app.step("wait " + seconds);
	}

	/**
	 * Activates a menu item the way its touch would. For the main menu's poles and trench: all their
	 * art is the one 64x64 placeholder frame, which puts those buttons outside the 320x414 window.
	 */
	void activate(Object item) throws Exception {
		((CCMenuItem) (item instanceof String ? field(d.runningScene(), (String) item) : item)).activate();
		app.step("wait 2");
	}

	void tap(String fieldName) throws Exception {
		tap((CCNode) field(d.runningScene(), fieldName), 2);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> all(CCNode n, Class<T> cls, List<T> found) {
		if (cls.isInstance(n))
			found.add((T) n);
		if (n.children() != null)
			for (Object c : n.children())
				all((CCNode) c, cls, found);
		return found;
	}

	/** Play, red faction, first pack: the pack's four levels come up. */
	void toPackSelection() throws Exception {
		launch();
		tap("playButton");
		assertTrue(d.runningScene() instanceof FactionSelection);
		tap("red");
		assertTrue(d.runningScene() instanceof PackSelection);
	}

	@Test
	public void playChoosesFactionPackAndLevel() throws Exception {
		toPackSelection();
		CCNode preview = null;
		for (PackSelectionWidget w : all(d.runningScene(), PackSelectionWidget.class, new ArrayList<PackSelectionWidget>()))
			if (preview == null && field(w, "menuPreview") != null)
				preview = (CCNode) ((CCNode) field(w, "menuPreview")).children().get(0);
		tap(preview, 2);
		assertTrue(d.runningScene() instanceof LevelSelection);
		List<LevelSelectionWidget> levels = all(d.runningScene(), LevelSelectionWidget.class, new ArrayList<LevelSelectionWidget>());
		assertEquals(4, levels.size());
	}

	/** A profile is chosen in profile mode; another is deleted after the confirm popup. */
	@Test
	public void profilesChooseAndDelete() throws Exception {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ResHandler.setup(a, a.getPackageName());
		UserProfile.profiles = new String[] { "Ann", "Bob", "" };
		UserProfile.writeAllProfiles();
		launch();
		activate("profileButton");
		CCNode[] slots = (CCNode[]) field(d.runningScene(), "profileNodes");
		activate(((MenuAdvanced[]) field(d.runningScene(), "profileDeleteMenu"))[0].children().get(0));
		CCNode accept = null;
		for (MenuButtonScale b : all(d.notificationNode(), MenuButtonScale.class, new ArrayList<MenuButtonScale>()))
			if (b.tag() == 1)
				accept = b;
		tap(accept, 1);
		assertArrayEquals(new String[] { "", "Bob", "" }, UserProfile.profiles);
		activate(((MenuAdvanced[]) field(d.runningScene(), "profileNameMenu"))[1].children().get(0));
		assertEquals("Bob", UserProfile.currentProfile().profileName());
		assertTrue(((CCNode) field(d.runningScene(), "playButton")).visible());
		assertEquals("New profile", ((LabelTTF) slots[0].getChildByTag(1000)).string());
	}

	/** The pigeon pole's button lists the achievements; back returns to the main menu. */
	@Test
	public void achievementsOpenFromMainMenu() throws Exception {
		launch();
		activate("menuButtonAchievements");
		assertTrue(d.runningScene() instanceof Achievements);
		List<MenuButtonScale> items = all(d.runningScene(), MenuButtonScale.class, new ArrayList<MenuButtonScale>());
		assertEquals(20, items.size() - 1);
		for (MenuButtonScale b : items)
			if (b.parent() != field(d.runningScene(), "achievementList"))
				tap(b, 2);
		assertTrue(d.runningScene() instanceof MainMenu);
	}

	/** The helmet pole's help button shows the hint carousel; back closes it. */
	@Test
	public void helpScreensOpenAndClose() throws Exception {
		launch();
		activate("menuButtonHelp");
		assertTrue(d.runningScene().getChildByTag(MainMenu.kTagHelpScreen) != null);
		assertTrue(field(d.runningScene(), "helpScreenCarousel") != null);
		app.step("key BACK");
		app.step("wait 1");
		assertNull(d.runningScene().getChildByTag(MainMenu.kTagHelpScreen));
	}

	/** The shop sells a skill upgrade for glory coins and refuses it when they are too few. */
	@Test
	public void shopUpgradesASkillWithGloryCoins() throws Exception {
		toPackSelection();
		tap((CCNode) ((CCNode) field(d.runningScene(), "shopMenu")).children().get(0), 2);
		assertTrue(d.runningScene() instanceof Shop);
		app.step("touch 160 200");
		app.step("wait 1");
		SkillWidget w = all(d.runningScene(), SkillWidget.class, new ArrayList<SkillWidget>()).get(0);
		Skill skill = UserProfile.currentProfile().skills().get(w.tag());
		int level = skill.getCurrentLevel();
		UserProfile.currentProfile().payGloryCoins(UserProfile.currentProfile().gloryCoins());
		UserProfile.currentProfile().addGloryCoins(skill.getNextSkillCost());
		for (int i = 0; i < 2; i++) {
			// a touch on the skill list does not reach it here (see the report); the widget's own activation
			activate(all(d.runningScene(), SkillWidget.class, new ArrayList<SkillWidget>()).get(0));
			for (MenuButtonScale b : all(d.notificationNode(), MenuButtonScale.class, new ArrayList<MenuButtonScale>()))
				if (b.tag() == 1)
					tap(b, 1);
		}
		assertEquals(0, UserProfile.currentProfile().gloryCoins());
		assertTrue(skill.getNextSkillCost() > 0);
		assertEquals(level + 1, UserProfile.currentProfile().skills().get(w.tag()).getCurrentLevel());
	}
}

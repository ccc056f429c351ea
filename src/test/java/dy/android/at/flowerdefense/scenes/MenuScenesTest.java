package dy.android.at.flowerdefense.scenes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import com.dy.android.CoreGraphics.ResHandler;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.menu.WidgetCarousel;
import dy.android.at.flowerdefense.menu.SkillWidget;
import dy.android.at.flowerdefense.savegame.UserProfile;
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
		// a new process: no key handlers of an earlier test's scenes or popups
		CCKeyDispatcher.sharedDispatcher().removeAllDelegates();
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
		tap(n, 0.5f, seconds);
	}

	/** touches the node fx of its width across, at half its height */
	void tap(CCNode n, float fx, float seconds) throws Exception {
		CGGeometry.CGPoint p = d.convertToUI(n.convertToWorldSpace(CGGeometry.CGPointMake(
				n.contentSize().width * fx, n.contentSize().height / 2)));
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
		// a second tap within the choice's delay leaves the faction screen once
		tap((CCNode) field(d.runningScene(), "red"), 0.05f);
		tap("red");
		assertTrue(d.runningScene() instanceof PackSelection);
		assertEquals(3, ((Director) d).sceneStack().size());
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
		// swipe to a later level: its easy needs 3 easy stars on the level before (lock table), so its picture shows the lock dialog
		app.step("drag 250 200 60 200");
		app.step("wait 2");
		tap(focusedLevelImage(), 2);
		app.step("click enjoyit_locked_btn");
		assertTrue(d.runningScene() instanceof LevelSelection);
		assertNull(AppStart.dialog());
		// back to level 1, which is always open: its picture plays the selected difficulty (easy)
		app.step("drag 60 200 250 200");
		app.step("wait 2");
		tap(focusedLevelImage(), 3);
		assertTrue(d.runningScene() instanceof LoadingScene);
	}

	CCNode focusedLevelImage() {
		for (LevelSelectionWidget w : all(d.runningScene(), LevelSelectionWidget.class, new ArrayList<LevelSelectionWidget>()))
			if (w.hasFocus())
				return (CCNode) w.getChildByTag(LevelSelectionWidget.LEVEL_SELECTION_IMAGE_MENU_TAG).children().get(0);
		return null;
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
		// back in profile mode leaves it, as choosing a profile does
		activate("profileButton");
		app.step("key BACK");
		app.step("wait 1");
		assertTrue(((CCNode) field(d.runningScene(), "playButton")).visible());
		assertNull(AppStart.dialog());
	}

	/** An empty slot asks for a name and creates the profile; edit renames it. */
	@Test
	public void profileNameEntryCreatesAndRenames() throws Exception {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ResHandler.setup(a, a.getPackageName());
		UserProfile.profiles = new String[] { "Ann", "", "" };
		UserProfile.writeAllProfiles();
		launch();
		activate("profileButton");
		activate(((MenuAdvanced[]) field(d.runningScene(), "profileNameMenu"))[1].children().get(0));
		((android.widget.EditText) app.view("text_item_name_profile")).setText("Cid");
		app.step("dialog positive");
		app.step("wait 1");
		assertArrayEquals(new String[] { "Ann", "Cid", "" }, UserProfile.profiles);
		assertEquals("Cid", UserProfile.currentProfile().profileName());
		activate(((MenuAdvanced[]) field(d.runningScene(), "profileEditMenu"))[1].children().get(0));
		((android.widget.EditText) app.view("text_item_name_profile")).setText("Dan");
		app.step("dialog positive");
		app.step("wait 1");
		assertArrayEquals(new String[] { "Ann", "Dan", "" }, UserProfile.profiles);
		assertEquals("Dan", UserProfile.currentProfile().profileName());
	}

	/** The helmet pole's settings button shows the action bar; its sound item's dialog sets and saves the sound. */
	@Test
	public void soundSettingsFromTheMenu() throws Exception {
		launch();
		activate("menuButtonSettings");
		Main main = Main.getInstance();
		assertTrue(main.getActionBar().isShowing());
		org.robolectric.Shadows.shadowOf(main).clickMenuItem(com.dy.android.R.id.settings_sound);
		boolean music = dy.android.at.flowerdefense.fdsound.Sound.musicEnabled;
		app.step("click music_checkbox");
		app.step("seek sfx_volume 20");
		app.step("click sound_settings_ok");
		app.step("wait 1");
		assertEquals(!music, dy.android.at.flowerdefense.fdsound.Sound.musicEnabled);
		assertEquals(0.2f, dy.android.at.flowerdefense.fdsound.Sound.volumeSfx, 0.001f);
		assertEquals(!music, main.getSharedPreferences("options", 0).getBoolean("musicEnabled", music));
		assertTrue(!main.getActionBar().isShowing());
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

	/** The helmet pole's help button shows the hint carousel; the right key turns to the next hint; back closes it. */
	@Test
	public void helpScreensOpenAndClose() throws Exception {
		launch();
		activate("menuButtonHelp");
		assertTrue(d.runningScene().getChildByTag(MainMenu.kTagHelpScreen) != null);
		WidgetCarousel carousel = (WidgetCarousel) field(d.runningScene(), "helpScreenCarousel");
		app.step("key DPAD_RIGHT");
		app.step("wait 1");
		assertEquals(1, carousel.currentPage().tag());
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
		UserProfile p = UserProfile.currentProfile();
		int tag = all(d.runningScene(), SkillWidget.class, new ArrayList<SkillWidget>()).get(0).tag();
		int level = p.skills().get(tag).getCurrentLevel();
		p.payGloryCoins(p.gloryCoins());
		for (int i = 0; i < 2; i++) {
			// enough coins, then one too few
			p.addGloryCoins(p.skills().get(tag).getNextSkillCost() - i);
			// the widget's right end: with placeholder art the header's buy-coins button covers its centre
			tap(all(d.runningScene(), SkillWidget.class, new ArrayList<SkillWidget>()).get(0), 0.9f, 1);
			for (MenuButtonScale b : all(d.notificationNode(), MenuButtonScale.class, new ArrayList<MenuButtonScale>()))
				if (b.tag() == 1)
					tap(b, 1);
		}
		assertEquals(p.skills().get(tag).getNextSkillCost() - 1, p.gloryCoins());
		assertEquals(level + 1, p.skills().get(tag).getCurrentLevel());
	}

}

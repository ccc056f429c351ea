package df.util.enjoysrc.flowerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCMenuItem;

import df.util.enjoyad.dianxin_cmcc_liantong_pay.CmccPayActivity;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.GameObjectFactory;
import dy.android.at.flowerdefense.units.UnitManagerCollection;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.Shop;

import host.AppStart;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrapperJobsTest {
	private static final String MENU = EnjoyitFlowerdefenseMenuActivity.class.getName();
	private final AppStart app = new AppStart();

	@Before
	public void freshDirector() {
		CCDirector d = CCDirector.sharedDirector();
		if (d.runningScene() != null)
			d.end();
		d.dealloc();
	}

	/** Trial counters are statics of the process; each test starts (and leaves) them as a fresh one. */
	@Before
	@After
	public void freshProcess() throws Exception {
		for (String n : new String[] { "freeSavedSecond", "freePlayingSecond" }) {
			Field f = EnjoyitFlowerdefenseMenuActivity.class.getDeclaredField(n);
			f.setAccessible(true);
			f.set(null, 0L);
		}
		// Timers of earlier menus never stop; as in a menu, they stay quiet until a menu is left
		EnjoyitFlowerdefenseMenuActivity.isInMenuActivity = true;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Menu, Play, the game's main menu running. */
	private Main play() throws Exception {
		app.launch(MENU);
		app.step("click enjoyit_menu_play");
		app.step("wait 2");
		return (Main) app.foreground();
	}

	/** The pay code billing was last asked for. */
	private static String asked() throws Exception {
		Field f = CmccPayActivity.class.getDeclaredField("mPayName");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/** Steps, in real time too (the trial Timer), until the condition holds. */
	private void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			app.step("wait 0.1");
		}
		assertTrue(done.call());
	}

	@Test
	public void menuSettingsAboutHelpMoreAndExit() throws Exception {
		app.launch(MENU);
		Activity menu = app.foreground();
		app.step("click enjoyit_menu_setting");
		app.step("wait 0.1");
		app.step("seek enjoyit_music_seek 40");
		app.step("click enjoyit_music_ok_btn");
		assertEquals(0.4f, Sound.volumeSfx, 1e-6);
		assertEquals(0.4f, menu.getSharedPreferences("options", 0).getFloat("volumeMusic", 0), 1e-6);
		assertNull(AppStart.dialog());

		for (String b : new String[] { "about", "help" }) {
			app.step("click enjoyit_menu_" + b);
			app.step("wait 0.1");
			ViewGroup page = (ViewGroup) AppStart.dialog().findViewById(android.R.id.content);
			page = (ViewGroup) page.getChildAt(0);
			assertEquals(menu.getResources().getIdentifier("enjoyit_" + b + "_img", "drawable", menu.getPackageName()),
					shadowOf(page.getBackground()).getCreatedFromResId());
			page.getChildAt(0).performClick();
			assertNull(AppStart.dialog());
		}

		app.step("click enjoyit_menu_more");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());

		app.step("key BACK");
		app.step("wait 0.1");
		app.step("dialog negative");
		assertFalse(menu.isFinishing());
		app.step("click enjoyit_menu_quit");
		app.step("wait 0.1");
		app.step("dialog positive");
		assertTrue(menu.isFinishing());
	}

	@Test
	public void trialOverAsksBillingUnpaidEndsGameBackToMenu() throws Exception {
		prefs().edit().putLong(EnjoyitFlowerdefenseMenuActivity.KEY_SECOND_PLAYED, 299).commit();
		app.launch(MENU);
		Activity menu = app.foreground();
		app.step("click enjoyit_menu_play");
		app.step("wait 0.1");
		Main main = (Main) app.foreground();
		// billing's answer ends the game and makes the menu anew
		until(() -> app.foreground() instanceof EnjoyitFlowerdefenseMenuActivity && app.foreground() != menu);
		assertTrue(main.isFinishing() || main.isDestroyed());
		assertNull(CCDirector.sharedDirector().runningScene());
		assertFalse(prefs().getBoolean(EnjoyitFlowerdefenseMenuActivity.KEY_GAME_TIME, false));
		assertTrue(prefs().getLong(EnjoyitFlowerdefenseMenuActivity.KEY_SECOND_PLAYED, 0) >= 300);
	}

	/** The rule the Timer applies: played seconds add up and persist; over the free seconds only an unpaid game is prompted. */
	@Test
	public void trialSeconds() throws Exception {
		app.launch(MENU);
		Field saved = EnjoyitFlowerdefenseMenuActivity.class.getDeclaredField("freeSavedSecond");
		saved.setAccessible(true);
		long now = System.currentTimeMillis() / 1000;
		prefs().edit().putLong(EnjoyitFlowerdefenseMenuActivity.KEY_SECOND_PLAYED, 100).commit();
		saved.set(null, now - 50);
		assertFalse(EnjoyitFlowerdefenseMenuActivity.isNeedBuyGame(""));
		assertTrue(prefs().getLong(EnjoyitFlowerdefenseMenuActivity.KEY_SECOND_PLAYED, 0) >= 150);

		saved.set(null, now - 200);
		prefs().edit().putBoolean(EnjoyitFlowerdefenseMenuActivity.KEY_GAME_TIME, true).commit();
		assertFalse(EnjoyitFlowerdefenseMenuActivity.isNeedBuyGame(""));
		prefs().edit().putBoolean(EnjoyitFlowerdefenseMenuActivity.KEY_GAME_TIME, false).commit();
		assertTrue(EnjoyitFlowerdefenseMenuActivity.isNeedBuyGame(""));
		assertTrue(prefs().getLong(EnjoyitFlowerdefenseMenuActivity.KEY_SECOND_PLAYED, 0) >= 350);
		assertFalse(EnjoyitFlowerdefenseMenuActivity.isNeedBuyGame(""));
	}

	private Shop shopScene() throws Exception {
		play();
		Shop shop = Shop.node(Shop.class);
		CCDirector.sharedDirector().replaceScene(shop);
		app.step("wait 1");
		return shop;
	}

	/** Too little cash at a unit factory in a level (reached as host/level.steps does) asks billing 003; unpaid, no unit. */
	@Test
	public void factoryWithTooLittleCashAsksBillingAndGrantsNothingUnpaid() throws Exception {
		play();
		for (String s : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/test/java/host/level.steps")))
			if (!s.isEmpty() && !s.startsWith("#"))
				app.step(s.equals("touch 160 200") ? "wait 3" : s);
		app.step("touch 160 200");
		app.step("wait 4");
		Level level = Level.sharedInstance();
		GameObjectFactory f = level.factories.get(0);
		level.addCurrentCash(-level.currentCash());
		java.util.List<?> units = UnitManagerCollection.sharedInstance().getPlayerUnitManager().units;
		int count = units.size();
		CCMenuItem item = new CCMenuItem();
		item.setTag(0);
		f.doTheSelection(item);
		until(() -> app.foreground() instanceof Main && asked() != null && asked().startsWith("003_"));
		app.step("wait 1");
		assertEquals(count, units.size());
		assertEquals(0, level.currentCash());
	}

	@Test
	public void shopActivityButtonsAndBackUpdateShopCoins() throws Exception {
		Shop shop = shopScene();
		Field upgraded = EnjoyitFlowerdefensePro.class.getDeclaredField("isBuyItemSuccess");
		upgraded.setAccessible(true);
		shop.onGotoBuyItem(null);
		until(() -> app.foreground() instanceof Main && asked() != null && asked().startsWith("001_"));
		// unpaid: the shop's buy button grants nothing
		assertEquals(false, upgraded.get(null));
		Main main = (Main) app.foreground();
		main.startActivity(new Intent(main, EnjoyitFlowerdefenseShopActivity.class));
		app.follow();
		for (String b : new String[] { "shop10", "shop250", "shop400" }) {
			app.step("click enjoyit_" + b + "_btn");
			assertTrue(app.foreground() instanceof EnjoyitFlowerdefenseShopActivity);
		}
		// a coin pack credited by billing shows in the shop scene once the activity is left
		EnjoyitFlowerdefensePro.buyCoinsSuccess(main, EnjoyitFlowerdefensePro.MSG_BUY_200_GOLD_COINS);
		Field f = Shop.class.getDeclaredField("coinCount");
		f.setAccessible(true);
		CCLabelAtlas label = (CCLabelAtlas) f.get(shop);
		app.step("click enjoyit_shop_back_btn");
		app.step("wait 0.1");
		assertTrue(app.foreground() == main);
		int coins = UserProfile.currentProfile().gloryCoins();
		assertEquals("" + coins, label.string());
		assertTrue(coins >= 200);
	}

	@Test
	public void lockDialogAndReturnToMenuDialog() throws Exception {
		Main main = play();
		EnjoyitFlowerdefensePro.setLevelStarByName("jingjigu", 1, 0);
		assertTrue(EnjoyitFlowerdefensePro.isClickLockedLevel("juewangzhifeng", 1));
		app.step("wait 0.1");
		app.step("click enjoyit_locked_btn");
		assertNull(AppStart.dialog());

		app.step("key BACK");
		app.step("wait 0.1");
		app.step("dialog negative");
		app.step("wait 0.1");
		assertTrue(app.foreground() == main);
		app.step("key BACK");
		app.step("wait 0.1");
		app.step("dialog positive");
		app.step("wait 0.1");
		assertTrue(app.foreground() instanceof EnjoyitFlowerdefenseMenuActivity);
	}

	/** Lock table: a level opens at 3 stars of the level before it (same difficulty), across packs too; the first is always open. */
	@Test
	public void lockTable() throws Exception {
		app.launch(Activity.class.getName());
		EnjoyitFlowerdefensePro.initCtx(app.foreground());
		for (String name : new String[] { "jingjigu", "juewangzhifeng", "bingfengya", "chijishan" })
			for (int d = 1; d <= 3; d++)
				EnjoyitFlowerdefensePro.setLevelStarByName(name, d, 0);
		assertFalse(EnjoyitFlowerdefensePro.isLockedByName("jingjigu", 1, 0));
		assertTrue(EnjoyitFlowerdefensePro.isLockedByName("juewangzhifeng", 1, 0));
		assertFalse(EnjoyitFlowerdefensePro.isLockedByName("jingjigu", 1, 3));
		assertFalse(EnjoyitFlowerdefensePro.isLockedByName("juewangzhifeng", 1, 0));
		assertTrue(EnjoyitFlowerdefensePro.isLockedByName("juewangzhifeng", 2, 0));
		assertFalse(EnjoyitFlowerdefensePro.isClickLockedLevel("juewangzhifeng", 1));
		EnjoyitFlowerdefensePro.setLevelStarByName("bingfengya", 2, 3);
		assertFalse(EnjoyitFlowerdefensePro.isClickLockedLevel("chijishan", 2));
		assertTrue(EnjoyitFlowerdefensePro.isClickLockedLevel("chijishan", 3));
		assertTrue(EnjoyitFlowerdefensePro.isClickLockedLevel("nowhere", 1));
	}
}

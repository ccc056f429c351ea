/*
 * Runs the game's start menu and the timed purchase checks for the game and its items. Each menu
 * button posts a message to mHandler, so the menu actions, the dialogs and the pay requests all
 * run on the UI thread through one switch. A Timer started in onCreate calls isNeedBuyGame every
 * five seconds while the menu is not in front. That call adds up free play seconds in preferences
 * and, once they pass VAL_FREE_SECOND without the purchase flag, posts MSG_BUY_GAME_TIME. The
 * handler then asks CmccPayActivity.checkPayCmcc and reacts to the status it returns or to the
 * later IPayCallback. Static state is shared by the timer thread, the handler and callers of
 * sendMessage, so an instance must be constructed before any of them runs.
 */
package df.util.enjoysrc.flowerdefense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import df.util.Util;
import df.util.android.LogUtil;
import df.util.android.ManifestUtil;
import df.util.android.PreferenceUtil;
import df.util.android.ResourceUtil;
import df.util.enjoyad.EnjoyitUtil;
import df.util.enjoyad.base.EnjoyitBaseMenu;
import df.util.enjoyad.base.EnjoyitBaseMenu.EGravityType;
import df.util.enjoyad.base.EnjoyitBaseMenu.Screen;
import df.util.enjoyad.cmcc.EnjoyitCmccMenu;
import df.util.enjoyad.dianxin_cmcc_liantong_pay.CmccPayActivity;
import df.util.enjoyad.dianxin_cmcc_liantong_pay.EPayStatus;
import df.util.enjoyad.dianxin_cmcc_liantong_pay.IPayCallback;
import df.util.enjoyad.universal.EnjoyitUniversalMenu;
import df.util.type.StringUtil;

import dy.android.at.flowerdefense.cocos2dextensions.Director;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class EnjoyitFlowerdefenseMenuActivity extends Activity {
	public static final String TAG = Util.toTAG(EnjoyitFlowerdefenseMenuActivity.class);

	/*
	 * 免费试玩的秒数. 测试计费时(META_XUDX_TEST_PAY为true),改为60秒.
	 */
	public static int VAL_FREE_SECOND = 300;

	/** 检测是否已经购买游戏的周期 */
	public static final int VAL_CHECK_BUY_GAME_PERIOD_MILLIS = 5000;

	/*-- 计费码. 如: 000(购买 游戏时间), 001(购买 局部部队), 002(购买 空降部队 ) */
	public static final String PAY_CODE_BUY_GAME_TIME = "000";
	/**
	 * The item codes 001 to 003 go to isNeedPayItem with isRepeat true in mHandler, while the
	 * game-time code 000 goes to isNeedPayGame with false.
	 */
	public static final String PAY_CODE_BUY_ITEM_BUDUI = "001";
	public static final String PAY_CODE_BUY_ITEM_KONGJIANG = "002";
	public static final String PAY_CODE_BUY_ITEM_SHIBING = "003";

	/**
	 * freeSavedSecond: 上次计时的时刻(秒). freePlayingSecond: 没有购买游戏时,已经免费玩过的秒数,
	 * 保存在KEY_SECOND_PLAYED中,重新打开游戏后继续累计.
	 */
	private static long freeSavedSecond = 0;
	/**
	 * Reloaded from KEY_SECOND_PLAYED at the start of every isNeedBuyGame call, so the stored
	 * preference wins over this static; its current value is only the default used when no record
	 * exists yet.
	 */
	private static long freePlayingSecond = 0;

	/** 偏好设置中的键. KEY_GAME_TIME为true表示已经购买游戏. */
	public static final String KEY_GAME_TIME = "key.game.time";
	public static final String KEY_ITEM_BUDUI = "key.item.budui";
	public static final String KEY_ITEM_KONGJIANG = "key.item.kongjiang";
	public static final String KEY_ITEM_SHIBING = "key.item.bingzhong";
	public static final String KEY_MUSIC_VOLUME = "key.game.music.volume";
	public static final String KEY_SOUND_VOLUME = "key.game.sound.volume";
	public static final String KEY_SECOND_PLAYED = "key.second.played";

	/** 标识,当用户由于无购买游戏时,正在购买游戏 */
	private static boolean isPayingOfBuyGame = false;

	/** the share instance of activity */
	public static EnjoyitFlowerdefenseMenuActivity theSharedInstance = null;

	/** 是否在此Activity中 */
	public static boolean isInMenuActivity = false;

	/**
	 * handleMessage switches on these values, so they must stay distinct; the private ones come
	 * only from this class's buttons, and the public 40 to 43 can be posted by other code through
	 * sendMessage.
	 */
	private static final int MSG_PLAY = 29;
	private static final int MSG_SET = 30;
	private static final int MSG_ABOUT = 31;
	private static final int MSG_MORE = 32;
	private static final int MSG_HELP = 33;
	private static final int MSG_EXIT = 34;
	private static final int MSG_SHOP = 35;
	public static final int MSG_BUY_GAME_TIME = 40;
	public static final int MSG_BUY_ITEM_BUDUI = 41;
	public static final int MSG_BUY_ITEM_KONGJIANG = 42;
	public static final int MSG_BUY_ITEM_SHIBING = 43;

	/**
	 * @see #MSG_PLAY
	 * @see #MSG_SET
	 * @see #MSG_ABOUT
	 * @see #MSG_BUY_GAME_TIME
	 */
	public static void sendMessage(int what) {
		// The message is queued on the handler's UI-thread looper, so the game thread or the timer
		// can call this without touching views directly. A NullPointerException results if no
		// instance has been constructed yet.
		theSharedInstance.mHandler.sendEmptyMessage(what);
	}

	public EnjoyitFlowerdefenseMenuActivity() {
		// The instance registers itself at construction and clears any pending purchase prompt, so
		// a newly built menu can prompt again.
		theSharedInstance = this;
		isPayingOfBuyGame = false;
	}

	/**
	 * Sets up the full-screen menu, its buttons and icon animations, then the pay module and
	 * finally the periodic purchase check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = this.getApplicationContext();

		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		EnjoyitFlowerdefenseMenuActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		EnjoyitFlowerdefenseMenuActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Layouts, ids and animations are looked up by resource name at runtime through
		// ResourceUtil, so a renamed resource fails here rather than at compile time.
		int layoutId = ResourceUtil.getLayoutResourceIdFromName(context, "enjoyit_menu");
		this.setContentView(layoutId);

		int btnId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_menu_play");
		// Each click only posts a message; the actual work happens in mHandler.
		this.findViewById(btnId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(EnjoyitFlowerdefenseMenuActivity.MSG_PLAY);
			}
		});

		btnId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_menu_setting");
		this.findViewById(btnId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(EnjoyitFlowerdefenseMenuActivity.MSG_SET);
			}
		});

		btnId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_menu_about");
		this.findViewById(btnId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(EnjoyitFlowerdefenseMenuActivity.MSG_ABOUT);
			}
		});

		btnId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_menu_more");
		this.findViewById(btnId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(EnjoyitFlowerdefenseMenuActivity.MSG_MORE);
			}
		});

		btnId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_menu_help");
		this.findViewById(btnId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(EnjoyitFlowerdefenseMenuActivity.MSG_HELP);
			}
		});

		btnId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_menu_quit");
		this.findViewById(btnId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(EnjoyitFlowerdefenseMenuActivity.MSG_EXIT);
			}
		});

		EnjoyitFlowerdefensePro.initConfigFilePath(this);

		/*- 在进入Activity之后,让屏幕一直亮着.不让屏幕灭屏 */
		EnjoyitUniversalMenu.screenLightOn(this);

		/**--------------------------------------------------------------------
		 *  动画. 左面图标
		 */
		int left_icon = ResourceUtil.getIdResourceIdFromName(this, "enjoyit_menu_left_icon");
		int rotate_id = ResourceUtil.getAnimResourceIdFromName(this, "left_icon_anim");
		this.setAnimation(this, left_icon, rotate_id);
		/** 右面图标 */
		int right_icon = ResourceUtil.getIdResourceIdFromName(this, "enjoyit_menu_right_icon");
		rotate_id = ResourceUtil.getAnimResourceIdFromName(this, "right_icon_anim");
		this.setAnimation(this, right_icon, rotate_id);
		// 中间图标
		int center_icon = ResourceUtil.getIdResourceIdFromName(this, "enjoyit_menu_play");
		// The play button doubles as the centre icon; setAnimation casts it to ImageView, so it
		// must stay an ImageView or a subclass such as ImageButton.
		rotate_id = ResourceUtil.getAnimResourceIdFromName(this, "center_icon_anim");
		this.setAnimation(this, center_icon, rotate_id);
		// --------------------------------------------------------------------

		/*- 在开发的时候用于测试计费. ---------------- */
		boolean isTest = ManifestUtil.getMetadataAsBoolean(this, "META_XUDX_TEST_PAY", false);
		// The same manifest flag switches verbose and debug logging on or off for the whole
		// LogUtil.
		LogUtil.isLogVerbose = isTest;
		LogUtil.isLogDebug = isTest;
		if (isTest) {
			// This overwrites a static, so the 60-second limit holds for the rest of the process
			// and is what isNeedBuyGame compares against.
			EnjoyitFlowerdefenseMenuActivity.VAL_FREE_SECOND = 60;
		}
		// ------------------------------------------------------------------

		CmccPayActivity.init(EnjoyitFlowerdefenseMenuActivity.this);

		/** --- 周期计费 -------------------------------------------------------
		 * register timer, if buy game not played, must limit the period of play game.
		 */
		checkBuyGamePeriod();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this is true the timer skips its checks. The skipped ticks leave freeSavedSecond
		// unchanged, so the first check after leaving the menu adds the whole gap since the last
		// check.
		isInMenuActivity = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInMenuActivity = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and opens the exit flow instead of finishing the activity; every
		// other key gets the default handling.
		boolean down = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDlg();
			down = true;
			break;
		default:
			down = super.onKeyDown(keyCode, event);
			break;
		}
		return down;
	}

	private void exitDlg() {
		// Both the back key and the quit button end up here; the exit flow belongs to
		// CmccPayActivity, and the two extra arguments are passed as null.
		CmccPayActivity.exit(this, null, null);
	}

	/**
	 * Builds a full-size RelativeLayout showing a background image with a single image button
	 * placed by the gravity rules; pressing the button dismisses the dialog.
	 */
	private static void showDrawableDialog(Activity act, final EnjoyitBaseMenu.Screen screenType, final String bgDrawableName,
			final String okButtonDrawableName, final EnjoyitBaseMenu.EGravityType[] buttonLayoutGravity) {
		try {
			/** *
			 * 整个窗体.<br>
			 * 如果没有这个View,不能在这个View上添加按钮等等操作策略. 因为默认的setContentView(Button),
			 * 这样,按钮会占据整个窗体.
			 */
			RelativeLayout relativeLayout = new RelativeLayout(act);
			relativeLayout.setPadding(0, 0, 0, 0);

			/*- 此按钮的位置由buttonLayoutGravity决定. */
			final ImageButton okBtn = new ImageButton(act);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Rules combine. For example, {BOTTOM, CENTER_HORIZONTAL} adds ALIGN_PARENT_BOTTOM and
			// CENTER_HORIZONTAL, which puts the button in the middle of the bottom edge. A value
			// not listed here adds no rule.
			for (EGravityType gravity : buttonLayoutGravity) {
				if (gravity == EGravityType.CENTER) {
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (gravity == EGravityType.TOP) {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else if (gravity == EGravityType.BOTTOM) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else if (gravity == EGravityType.LEFT) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (gravity == EGravityType.RIGHT) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else if (gravity == EGravityType.CENTER_VERTICAL) {
					params.addRule(RelativeLayout.CENTER_VERTICAL);
				} else if (gravity == EGravityType.CENTER_HORIZONTAL) {
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				}
			}
			relativeLayout.addView(okBtn, params);// the first parmeter just is a View.

			// An empty drawable name leaves that view's default background in place.
			if (!StringUtil.empty(bgDrawableName)) {
				int bgDrawableId = ResourceUtil.getDrawableResourceIdFromName(act, bgDrawableName);
				relativeLayout.setBackgroundResource(bgDrawableId);
			}
			if (!StringUtil.empty(okButtonDrawableName)) {
				int okDrawableId = ResourceUtil.getDrawableResourceIdFromName(act, okButtonDrawableName);
				okBtn.setBackgroundResource(okDrawableId);
			}

			// Any screen type other than Screen.full_screen keeps the status bar visible.
			int full_wrap_screen_type = android.R.style.Theme_Light_NoTitleBar;
			if (Screen.full_screen == screenType) {
				full_wrap_screen_type = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
			}
			final Dialog dialog = new Dialog(act, full_wrap_screen_type);
			dialog.setContentView(relativeLayout);

			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			// Any exception, such as a missing resource, is printed and no dialog is shown.
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the settings layout into a full-screen dialog; only the music seek bar and the OK
	 * button are wired.
	 */
	private void showSettingDialog(Context ctx) {
		try {
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_setting_dlg");
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_ok_btn");

			View dlgEntryView = factory.inflate(layId, null);
			View okBtn = dlgEntryView.findViewById(okId);

			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);

			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			int musicMsgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_msg_txt");
			int musicBarId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_seek");
			TextView musicMsgTxt = (TextView) dlgEntryView.findViewById(musicMsgId);
			SeekBar musicBar = (SeekBar) dlgEntryView.findViewById(musicBarId);

			// The bar runs from 0 to 100 and starts at the value stored by
			// EnjoyitFlowerdefensePro.
			musicBar.setMax(100);
			// Progress is set before the listener is attached, so opening the dialog does not
			// write the stored value back.
			musicBar.setProgress(EnjoyitFlowerdefensePro.getMusicProgress(theSharedInstance));

			// 注册监听函数
			musicBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Every change is saved immediately; OK only dismisses the dialog, and there
					// is nothing to revert.
					EnjoyitFlowerdefensePro.setMusicOption(theSharedInstance, progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// Lets the message text scroll inside its own bounds instead of growing the dialog.
			musicMsgTxt.setMovementMethod(ScrollingMovementMethod.getInstance());

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAnimation(Context context, int rotateImageId, int rotateAnimationXmlId) {
		Animation pageTurningRotate = AnimationUtils.loadAnimation(context, rotateAnimationXmlId);
		// This interpolator replaces whatever interpolator the animation XML declares.
		pageTurningRotate.setInterpolator(new AccelerateDecelerateInterpolator());
		ImageView imageView = (ImageView) this.findViewById(rotateImageId);
		imageView.startAnimation(pageTurningRotate);
	}

	/*= ----- 下面是计费 ====================================================== */

	/**
	 * @return true if need buy; false for else.
	 */
	private boolean isNeedPayGame(final Activity act, final String key, final String successMethod, final String payCode, boolean isRepeat) {
		// Two paths settle a game-time purchase: the status returned at once by checkPayCmcc, and
		// the callback for a payment that completes later.
		final Activity act2 = act;
		IPayCallback callback = new IPayCallback() {

			@Override
			public void onSuccess(String code) {
				LogUtil.v(TAG, "isNeedBuyGame, ", "onSuccess");
				// For game time mHandler passes a null successMethod, so only the stored flag
				// changes and invokeSuccessMethod does nothing.
				buyGameSuccess(act2, key, successMethod, "isNeedBuyGame, ");
			}

			@Override
			public void onFail(EPayStatus status, String code) {
				LogUtil.v(TAG, "isNeedBuyGame, ", "onFail");
				// nothing to do
			}

			@Override
			public void onCancel(String code) {
				LogUtil.v(TAG, "isNeedBuyGame, ", "onCancel");
				// nothing to do
			}

			@Override
			public void onFinish(EPayStatus status, String code) {
				LogUtil.v(TAG, "isNeedBuyGame, ", "onFinish");
				switch (status) {
				case E_SUCCESS:
					// nothing
					break;

				case E_HAVE_PAID:
					// nothing
					break;
				default:
					break;
				}
				// onFinish runs after every outcome; buyGameFinished decides what to do from the
				// stored key rather than from status.
				buyGameFinished(act2, key);
			}
		};

		// E_SUCCESS or E_HAVE_PAID returned here means the purchase is already settled. The flag
		// is stored, isPayingOfBuyGame is cleared, and false is returned. Any other status leaves
		// isPayingOfBuyGame set until the callback finishes.
		EPayStatus status = CmccPayActivity.checkPayCmcc(act, payCode, isRepeat, callback);
		boolean isNeed = true;
		switch (status) {
		case E_SUCCESS:
			buyGamePaid(act2, key);
			isNeed = false;
			break;
		case E_HAVE_PAID:
			buyGamePaid(act2, key);
			isNeed = false;
			break;
		default:
			break;
		}
		return isNeed;
	}

	private void buyGamePaid(Activity act, String key) {
		PreferenceUtil.saveRecord(act, key, true);
		EnjoyitFlowerdefenseMenuActivity.isPayingOfBuyGame = false;
	}

	private void buyGameSuccess(Activity act, String key, String successMethod, String hintHead) {
		PreferenceUtil.saveRecord(act, key, true);

		invokeSuccessMethod(successMethod, hintHead, act);
	}

	private void buyGameFinished(Activity act, String key) {
		// A key that is still false after the pay flow means the purchase failed or was cancelled.
		// The cocos2d Director is ended and the menu is brought back; while the menu is in front,
		// isInMenuActivity stops the timer from prompting.
		if (!PreferenceUtil.readRecord(act, key, false)) {
			LogUtil.d(TAG, "buyGameFinished, ", "goto main menu");
			try {
				System.gc();// collect GC.
				Director.sharedDirector().end();

				// jump to main menu...
				Intent intent = new Intent();
				intent.setClass(act, EnjoyitFlowerdefenseMenuActivity.class);
				// CLEAR_TOP finishes the activities above the menu in the task, such as the game,
				// instead of stacking a second menu.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Throwable t) {
				// Any throwable is logged and the player stays on the current screen.
				LogUtil.e(TAG, "buyGameFinished, ", "failure", t);
			}
		} else {
			// Once paid, the flag is cleared so later timer checks proceed normally and return
			// early on KEY_GAME_TIME.
			EnjoyitFlowerdefenseMenuActivity.isPayingOfBuyGame = false;
		}
	}

	/** 注册一个计时器,每隔一段时间检查是否已经计费.如果没有计费且免费时间已到,将提示购买游戏 */
	private void checkBuyGamePeriod() {
		// TimerTask runs on the Timer's own background thread, first after 1 s and then every 5000
		// ms. That is why isNeedBuyGame only touches preferences and statics and posts to the
		// handler.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (isInMenuActivity) {
					LogUtil.v1s(TAG, "checkBuyGamePeriod, ", "in menu act, ignore");
				} else {
					isNeedBuyGame("checkBuyGamePeriod, ");
				}
			}
		}, 1000, VAL_CHECK_BUY_GAME_PERIOD_MILLIS);
	}

	/**
	 * 周期检查. 用于检查当前游戏是否已经付费. 如果没有付费,并且时间超过了VAL_FREE_SECOND,那么将显示询问用户是否需要购买对话框.
	 * 
	 * @return true if the buy game prompt was sent.
	 */
	public static boolean isNeedBuyGame(String hintHead) {
		// 原先的秒.
		freePlayingSecond = PreferenceUtil.readRecord(theSharedInstance, KEY_SECOND_PLAYED, freePlayingSecond);
		// 是否已经购买游戏
		boolean isGamePaid = PreferenceUtil.readRecord(theSharedInstance, KEY_GAME_TIME, false);
		// A paid game returns false on every call, before any time is counted.
		if (isGamePaid) {
			LogUtil.v(TAG, hintHead, "is game paid");
			return false;
		}

		// Standard Time of GMT: Midnight, January 1, 1970.
		long currentSecond = System.currentTimeMillis() / 1000;
		// The first call in a process only sets the baseline. With checks at 1000, 1005 and 1010
		// seconds, the first sets freeSavedSecond, and each later one adds 5 and saves the total.
		// A stored 298 becomes 303, which is past 300 and triggers the prompt.
		if (freeSavedSecond == 0) {
			freeSavedSecond = currentSecond;
		} else if (currentSecond > freeSavedSecond) {
			freePlayingSecond += (currentSecond - freeSavedSecond);
			PreferenceUtil.saveRecord(theSharedInstance, KEY_SECOND_PLAYED, freePlayingSecond);
			freeSavedSecond = currentSecond;
		}

		int timeoutSecond = VAL_FREE_SECOND;
		if (freePlayingSecond < timeoutSecond) {
			LogUtil.v(TAG, hintHead, "timeoutSecond = ", timeoutSecond, ", freePlayingSecond = ", freePlayingSecond);
			return false;
		} else if (isPayingOfBuyGame) {
			LogUtil.v(TAG, hintHead, "is paying of buy game");
			return false;
		} else {
			// prompt buy game
			LogUtil.d(TAG, hintHead, "prompt buy game");
			// The flag is set before the message is posted, so the next timer tick already sees
			// it.
			isPayingOfBuyGame = true;
			theSharedInstance.mHandler.sendEmptyMessage(MSG_BUY_GAME_TIME);
			return true;
		}
	}

	/**
	 * @return true if the item is not paid yet; false if paid.
	 */
	private boolean isNeedPayItem(final Activity act, final String key, final String successMethod, final String payCode, boolean isRepeat) {
		// On onSuccess the named public method is run by reflection. For example, "buyItemBudui"
		// leads to EnjoyitFlowerdefensePro.buyItemBuduiSuccess().
		IPayCallback callback = new IPayCallback() {

			@Override
			public void onSuccess(String code) {
				LogUtil.v(TAG, "isNeedPayItem, ", "onSuccess");
				invokeSuccessMethod(successMethod, "isNeedPayItem, ", act);
			}

			@Override
			public void onFail(EPayStatus status, String code) {
				LogUtil.v(TAG, "isNeedPayItem, ", "onFail");
				// nothing to do
			}

			@Override
			public void onCancel(String code) {
				LogUtil.v(TAG, "isNeedPayItem, ", "onCancel");
				// nothing to do
			}

			@Override
			public void onFinish(EPayStatus status, String code) {
				LogUtil.v(TAG, "isNeedPayItem, ", "onFinish");
				switch (status) {
				case E_SUCCESS:
					// nothing
					break;
				case E_HAVE_PAID:
					// nothing
					break;
				default:
					break;
				}
			}

		};

		// Returns true when checkPayCmcc reports anything but E_SUCCESS or E_HAVE_PAID. Neither
		// settled status runs the success method here; only onSuccess does.
		EPayStatus status = CmccPayActivity.checkPayCmcc(act, payCode, isRepeat, callback);
		boolean isPayStarting = true;
		switch (status) {
		case E_SUCCESS:
			isPayStarting = false;
			break;
		case E_HAVE_PAID:
			isPayStarting = false;
			break;
		default:
			break;
		}
		return isPayStarting;
	}

	private void invokeSuccessMethod(String successMethod, String hintHead, Activity act) {
		// A null or empty name is a no-op.
		if (!StringUtil.empty(successMethod)) {
			LogUtil.v(TAG, hintHead, "call success method = ", successMethod);
			try {
				// getMethod finds only public methods with no parameters, so the buyItem methods
				// must stay public and take no arguments. A renamed method throws
				// NoSuchMethodException, which is only logged.
				Class<?> clz = Class.forName(act.getClass().getName());// 这个act必须是EnjoyitFlowerdefenseMenuActivity
				Method run = clz.getMethod(successMethod);
				run.invoke(act);// exec the success method
			} catch (Exception e) {
				LogUtil.e(TAG, hintHead, e);
			}
		}
	}

	/**
	 * Public and without parameters because invokeSuccessMethod finds these by name through
	 * reflection.
	 */
	public void buyItemBudui() {
		EnjoyitFlowerdefensePro.buyItemBuduiSuccess();
	}
	public void buyItemKongjiang() {
		EnjoyitFlowerdefensePro.buyItemKongjiangSuccess();
	}
	public void buyItemShibing() {
		EnjoyitFlowerdefensePro.buyItemShibingSuccess();
	}

	/* ---------------------------------------------------------------------- */
	/**
	 * handles menu and pay messages on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		// The handler is created while the activity is constructed on the UI thread, so every case
		// below runs there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Uses the registered shared instance as the context, the same object that sendMessage
			// posts through.
			Context ctx = theSharedInstance;
			switch (msg.what) {
			case MSG_PLAY:
				Intent intent = new Intent();
				// The game activity class is resolved by EnjoyitUtil from the key name
				// "DF_XUDX_GAME_ACTIVITY".
				intent.setClass(ctx, EnjoyitUtil.getMainActivityClass(ctx.getApplicationContext(), "DF_XUDX_GAME_ACTIVITY"));
				EnjoyitFlowerdefenseMenuActivity.this.startActivity(intent);
				EnjoyitFlowerdefenseMenuActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case MSG_SET:
				showSettingDialog(ctx);
				break;
			case MSG_ABOUT:
				// The about and help dialogs differ only in background image; both put the OK
				// button at the bottom centre.
				showDrawableDialog((Activity) ctx, Screen.full_screen, "enjoyit_about_img", "enjoyit_ok_img",
						new EnjoyitBaseMenu.EGravityType[] { EnjoyitBaseMenu.EGravityType.BOTTOM, EnjoyitBaseMenu.EGravityType.CENTER_HORIZONTAL });
				break;
			case MSG_MORE:
				EnjoyitCmccMenu.clickMenuMore(ctx);
				break;
			case MSG_HELP:
				showDrawableDialog((Activity) ctx, Screen.full_screen, "enjoyit_help_img", "enjoyit_ok_img",
						new EnjoyitBaseMenu.EGravityType[] { EnjoyitBaseMenu.EGravityType.BOTTOM, EnjoyitBaseMenu.EGravityType.CENTER_HORIZONTAL });
				break;
			case MSG_EXIT:
				exitDlg();
				break;
			case MSG_BUY_GAME_TIME:
				// Game time passes no success method and isRepeat false; the items pass their
				// buyItem method names and true.
				isNeedPayGame(EnjoyitFlowerdefenseMenuActivity.theSharedInstance, EnjoyitFlowerdefenseMenuActivity.KEY_GAME_TIME, null,
						EnjoyitFlowerdefenseMenuActivity.PAY_CODE_BUY_GAME_TIME, false);
				break;
			case MSG_BUY_ITEM_BUDUI:
				isNeedPayItem(EnjoyitFlowerdefenseMenuActivity.theSharedInstance, EnjoyitFlowerdefenseMenuActivity.KEY_ITEM_BUDUI, "buyItemBudui",
						EnjoyitFlowerdefenseMenuActivity.PAY_CODE_BUY_ITEM_BUDUI, true);
				break;
			case MSG_BUY_ITEM_KONGJIANG:
				isNeedPayItem(EnjoyitFlowerdefenseMenuActivity.theSharedInstance, EnjoyitFlowerdefenseMenuActivity.KEY_ITEM_KONGJIANG, "buyItemKongjiang",
						EnjoyitFlowerdefenseMenuActivity.PAY_CODE_BUY_ITEM_KONGJIANG, true);
				break;
			case MSG_BUY_ITEM_SHIBING:
				isNeedPayItem(EnjoyitFlowerdefenseMenuActivity.theSharedInstance, EnjoyitFlowerdefenseMenuActivity.KEY_ITEM_SHIBING, "buyItemShibing",
						EnjoyitFlowerdefenseMenuActivity.PAY_CODE_BUY_ITEM_SHIBING, true);
				break;
			default:
				break;
			}
		}
	};
}

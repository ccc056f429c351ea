/*
 * Static helpers for a game's menu: they build about and help text, show it in dialogs inflated
 * from named layout resources, run a music-volume settings dialog, and hand "more games", exit and
 * startup to the GameInterface billing SDK. Volume handling is split across the game's life.
 * initializeApp_2013 saves the music and ring stream volumes to preferences before changing them.
 * The exit dialog's confirm callback restores those saved values before finishing. Every dialog
 * helper catches its own exceptions and prints them, so a missing resource means no dialog rather
 * than a crash.
 */
package df.util.enjoyad.cmcc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import df.util.Util;
import df.util.android.PreferenceUtil;
import df.util.android.ResourceUtil;
import df.util.enjoyad.base.EnjoyitBaseMenu;

/**
 * Stateless; all members are static and take the Context they act on.
 */
public class EnjoyitCmccMenu extends EnjoyitBaseMenu {
	private static final String TAG = Util.toTAG(EnjoyitCmccMenu.class);
	
	private static final String DELIM_LINE = "\n";//换行分割
	public static final String KEY_MUSIC_VOLUME = "key.game.music.volume";
	
	public static void clickMenuMore(Context context) {
		GameInterface.viewMoreGames(context);
	}

	/**
	 * Joins the game details into one newline-separated message. The Screen value picks a
	 * full-screen or wrapped dialog; any other value shows nothing, since the switch has no
	 * default.
	 */
	public static void clickMenuAboutHaveBgImg(Context context, String gameName, String version, String gameType, String company, String telephone, String email, Screen scren) {
		String product = "名字："+gameName+DELIM_LINE+"版本："+version+DELIM_LINE+"应用类型："+gameType;
		String other = "开发商："+company+DELIM_LINE+"客服电话："+telephone+DELIM_LINE+"客服邮箱："+email+DELIM_LINE;
		String msg = "关于游戏"+DELIM_LINE+product+DELIM_LINE+other;
		switch(scren) {
		case full_screen:
			showFullScrHaveBmImg(context, msg);
			break;
		case wrap_screen:
			showMyDlgHaveBmImg(context, msg);
			break;
		}
	}

	/**
	 * Builds a longer about text naming the company as rights holder and operator, then passes it
	 * to showScreenHaveGravityWrap with the requested gravity, screen type and background drawable
	 * name.
	 */
	public static void clickAboutScreen1(Context ctx, String gameName, String company, String phone, String email, EGravityType gravity, Screen screenType, String bgName) {
		String aboutTxt = "关于信息："+"\n游戏名称："+gameName+"\n开发商信息："+company+"为"+gameName+"游戏的软件著作权人。"+
				 company+"授权中国移动手机游戏基地在中国大陆从事本游戏的商业运营。"+company+"同时负责处理本游戏运营的相关客服服务及技术支持。"+
				 "\n客服电话："+phone +"\n客服邮箱："+ email +"\n";
		showScreenHaveGravityWrap(ctx, gravity, screenType, bgName, aboutTxt);
	}

	public static void clickMenuHelpHaveBgImg(Context context, String helpBuf) {//显示帮助
		// The leading newline and six spaces push the help text down one line and indent its first
		// line.
		String msg = "\n      " + helpBuf;
		showMyDlgHaveBmImg(context, msg);
	}
	
	/**
	 * Shows the message in an AlertDialog built on the enjoyit_information_dlg layout. The zero
	 * view spacing lets the layout fill the dialog frame. The layout's own OK button dismisses it,
	 * because no builder buttons are set.
	 */
	public static void showMyDlgHaveBmImg(final Context ctx, String msg) {
		try {
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			View dlgEntryView = factory.inflate(layId, null);
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView)dlgEntryView.findViewById(txtId);
			
			final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			dialog.setView(dlgEntryView, 0, 0, 0, 0);
			txtView.setText(msg);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();//关闭对话框
				}
			});
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same layout and ids as showMyDlgHaveBmImg, but hosts them in a plain Dialog with a
	 * full-screen, no-title light theme.
	 */
	public static void showFullScrHaveBmImg(final Context ctx, String msg) {
		try {
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			
			View dlgEntryView = factory.inflate(layId, null);
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView)dlgEntryView.findViewById(txtId);
			
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);
			txtView.setText(msg);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();//关闭对话框
				}
			});
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Settings dialog whose seek bar drives the music stream volume directly while it is dragged.
	 */
	public static void clickSetting(final Context ctx) {
		try {
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_setting_dlg");
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_ok_btn");
			View dlgEntryView = factory.inflate(layId, null);
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			final AlertDialog dlg = new AlertDialog.Builder(ctx).create();
			dlg.setView(dlgEntryView, 0, 0, 0, 0);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dlg.dismiss();//关闭对话框
				}
			});
			
			int musicMsgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_msg_txt");
			int musicBarId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_seek");
			TextView musicMsgTxt = (TextView)dlgEntryView.findViewById(musicMsgId);
			SeekBar musicBar = (SeekBar)dlgEntryView.findViewById(musicBarId);
			
			//设置seek
			final int barMax = musicBar.getMax();
			final AudioManager audiomanage = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			final int soundMaxVal = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			final int soundCurrentVal = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Maps the stream volume onto the bar's scale: with a stream max of 15, a bar max of
			// 100 and a current volume of 9, progress is 900/15 = 60. The listener is attached
			// after this call, so this initial setting does not write volume or preferences.
			musicBar.setProgress( (soundCurrentVal * barMax) / soundMaxVal );
			musicBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Maps back with integer division: progress 60 gives 60*15/100 = 9, and 61
					// also gives 9. Flag 0 changes the volume without showing the system volume
					// panel.
					int changeVal = (progress * soundMaxVal) / barMax;
					audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, changeVal, 0);
					// Stores the bar progress, not the stream value, under KEY_MUSIC_VOLUME on
					// every change.
					PreferenceUtil.saveRecord(ctx, KEY_MUSIC_VOLUME, progress);
				}
			});//end setOnSeekBarChangeListener
			
			musicMsgTxt.setMovementMethod(ScrollingMovementMethod.getInstance()); //手指滑动控件
			dlg.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plain system dialog; the neutral button's empty listener is enough, because AlertDialog
	 * buttons dismiss the dialog themselves.
	 */
	public static void showMyDlg(Context ctx, String msg) {
		try {
			AlertDialog dialog = new AlertDialog.Builder(ctx)
					.setMessage(msg)
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					}).create();
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showFullScreenHaveBgHaveMessage(final Context ctx, final String bgName, final int gravity, String msg) {
		try {
			LayoutInflater factory = LayoutInflater.from(ctx);
			int layId = ResourceUtil.getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
			int okId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
			int txtId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
			// The background container id and the drawable named by bgName are looked up
			// separately. The background is applied only when both resolve to positive ids, so an
			// unknown bgName keeps the layout's own background.
			int bgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
			int bgImgId = ResourceUtil.getDrawableResourceIdFromName(ctx, bgName);
			
			View dlgEntryView = factory.inflate(layId, null);
			Button okBtn = (Button) dlgEntryView.findViewById(okId);
			TextView txtView = (TextView)dlgEntryView.findViewById(txtId);
			if(bgId > 0x0 && bgImgId > 0x0) {
				ViewGroup bgLay = (ViewGroup)dlgEntryView.findViewById(bgId);
				bgLay.setBackgroundResource(bgImgId);
			}
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			dialog.setContentView(dlgEntryView);
			//设置OK按钮
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();//关闭对话框
				}
			});
			
			txtView.setText(msg);
			// Only these six single gravity constants are applied; combined or other values leave
			// the TextView's layout gravity unchanged.
			if(gravity == Gravity.CENTER || gravity == Gravity.TOP || gravity == Gravity.BOTTOM
					|| gravity == Gravity.LEFT || gravity == Gravity.RIGHT || gravity == Gravity.CENTER_VERTICAL) {
				txtView.setGravity(gravity);//对齐方式
			}
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates the exit prompt to GameInterface and acts only when the user confirms.
	 */
	public static void exitDlg(final Context ctx) {
		GameInterface.GameExitCallback callback = new GameInterface.GameExitCallback() {
			public void onConfirmExit() {//用户选择确认退出
				try {
					// Puts back the music and ring volumes saved by entryVolumIsEnable before the
					// process ends, undoing the changes made at startup.
					exitResetVolume(ctx, EVolumType.e_volum_music);
					exitResetVolume(ctx, EVolumType.e_volum_ring);
					((Activity)ctx).finish();
	                System.exit(0);
				}catch (Exception e) {
					Log.e(TAG, "exitDlg e : " + e.getMessage());
					e.printStackTrace();
				}
			}
			public void onCancelExit() {//用户取消退出
			}
		};
		GameInterface.exit(ctx, callback);
	}
	
	/**
	 * Only initializes the SDK; unlike initializeApp_2013, it saves no volumes, so exitResetVolume
	 * finds nothing to restore unless entry volumes were saved elsewhere.
	 */
	public static void initializeApp_2012(Activity act, String gameName, String companyName, String telephone) {
		GameInterface.initializeApp(act);//初始化
	}
	
	public static void initializeApp_2013(Activity act) {
		// Saving the entry volumes must come before the SDK setting below changes them, otherwise
		// exit would restore the altered values.
		entryVolumIsEnable(act, EVolumType.e_volum_music);
		entryVolumIsEnable(act, EVolumType.e_volum_ring);
		GameInterface.initializeApp(act);//初始化
		if(!GameInterface.isMusicEnabled()) {//开启音乐或者关闭状态
			setVolume(act, EVolumType.e_volum_music, 0);//close music
			setVolume(act, EVolumType.e_volum_ring, 0);//close ring
		} else {
			// Sets each stream to 80% of its maximum, truncated; for example, a max of 15 gives 12
			// and a max of 7 gives 5.
			setVolumCurrentInMax(act, EVolumType.e_volum_music, 0.8f);//80%
			setVolumCurrentInMax(act, EVolumType.e_volum_ring, 0.8f);//80%
		}
	}
	
	/**
	 * Records the stream's current volume under the enum constant's name, the key exitResetVolume
	 * reads back.
	 */
	public static void entryVolumIsEnable(Context ctx, EVolumType volumType) {
		int type = getVolumType(volumType);
		AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		int val = manager.getStreamVolume(type);
		PreferenceUtil.saveRecord(ctx, volumType.name(), val);
	}
	
	public static void exitResetVolume(Context ctx, EVolumType volumType) {
		int type = getVolumType(volumType);
		AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		// -1 is returned when nothing was saved, and the volume is then left as it is.
		int val = PreferenceUtil.readRecord(ctx, volumType.name(), -1);
		if(val >= 0) {
			manager.setStreamVolume(type, val, 0);//set volum
		}
	}
	
	public static final int getMaxVolumVal(Context ctx, EVolumType type) {
		AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		return manager.getStreamMaxVolume(getVolumType(type));
	}
	
	public static final int getCurrentVolumVal(Context ctx, EVolumType volumeType) {
		int type = getVolumType(volumeType);
		AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		return manager.getStreamVolume(type);
	}
	
	/**
	 * Returns the current volume as a fraction of max, capped at 1.0; for example, 6 of 15 gives
	 * 0.4.
	 */
	public static final float getVolumCurrentInMax(Context ctx, EVolumType volumType) {
		float current = getCurrentVolumVal(ctx, volumType);
		float max = getMaxVolumVal(ctx, volumType);
		if(current >= max) {
			current = max;
		}
		return (current / max);
	}
	
	public static final void setVolumCurrentInMax(Context ctx, EVolumType volumType, float currentInMaxVal) {
		float f = currentInMaxVal;
		// Fractions above 1.0 are capped so the result cannot exceed the stream maximum.
		if(f > 1.0f) {
			f = 1.0f;
		}
		int val = (int) (getMaxVolumVal(ctx, volumType) * f);
		setVolume(ctx, volumType, val);
	}
	
	/**
	 * Clamps the requested level to the stream maximum and, with flag 0, sets it without showing
	 * the volume panel.
	 */
	private static final void setVolume(Context ctx, EVolumType volumType, int val) {
		int type = getVolumType(volumType);
		AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		int max = getMaxVolumVal(ctx, volumType);
		manager.setStreamVolume(type, (val >= max ? max : val), 0);
	}

}

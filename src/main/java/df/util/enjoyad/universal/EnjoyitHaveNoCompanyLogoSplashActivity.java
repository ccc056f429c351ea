/*
 * Shows one splash image for 3 s, then starts the activity class named by the
 * META_XUDX_SPLASH_LOGO manifest metadata and finishes itself. onCreate sets up a full-screen
 * window that keeps the screen on, looks up the layout, image view and drawable by name, and posts
 * GOTO_MAIN_ACTIVITY to the inner SplashHandler. onDestroy removes that message, so the jump
 * cannot happen after the activity is gone.
 */
package df.util.enjoyad.universal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import df.util.Util;
import df.util.android.ManifestUtil;
import df.util.android.ResourceUtil;

/**
 * 闪屏
 */
public class EnjoyitHaveNoCompanyLogoSplashActivity extends Activity {

	public static final String TAG = Util.toTAG(EnjoyitHaveNoCompanyLogoSplashActivity.class);

	private SplashHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Created before the delayed post below, and kept in a field because onDestroy needs it to
		// cancel that post.
		mHandler = new SplashHandler();
		
		final int layoutId = ResourceUtil.getLayoutResourceIdFromName(context, "enjoyit_logo_splash");
		setContentView(layoutId);

		final int imgLogoId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_logo_splash_img");
		final int drawableID = ResourceUtil.getDrawableResourceIdFromName(context, "enjoyit_logo_splash_drawable");
		
		ImageView welcomImg = (ImageView) findViewById(imgLogoId);
		welcomImg.setBackgroundResource(drawableID);

		mHandler.sendEmptyMessageDelayed(SplashHandler.GOTO_MAIN_ACTIVITY, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(SplashHandler.GOTO_MAIN_ACTIVITY);
		
		Log.d(TAG, "onDestroy()");
		System.gc();
	}
	
	static public Class getMainActivityClass(final Context context) {
		Class c = null;
		try {
			// Any exception while reading the metadata or loading the class ends the process with
			// status -1 rather than returning a usable class.
			String className = ManifestUtil.getMetadata(context, "META_XUDX_SPLASH_LOGO", "");
			c = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init main activity class failure, check META_XUDX_SPLASH_LOGO");
			System.exit(-1);
		}

		return c;
	}

	/**
	 * A non-static inner class, so it can call startActivity, finish and getApplicationContext on
	 * the enclosing activity. A message with any other what value is ignored.
	 */
	private class SplashHandler extends Handler {
		static final int GOTO_MAIN_ACTIVITY = 1;

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();

			switch (msg.what) {
			case GOTO_MAIN_ACTIVITY:
				super.handleMessage(msg);
				intent.setClass(
					EnjoyitHaveNoCompanyLogoSplashActivity.this,
					getMainActivityClass(getApplicationContext()));
				
				// 清除栈中位于目标Activity之上的Activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				// Finishing after startActivity keeps the splash out of the back stack.
				finish();
				break;
			}
		}
	}

}

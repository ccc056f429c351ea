/*
 * Shows two splash images one after another, then hands over to the activity class named by the
 * META_XUDX_SPLASH_LOGO manifest metadata. onCreate looks up the layout, the image view and both
 * drawables by name. It shows the first image and posts MSG_NEXT_LOGO with a 3 s delay. The
 * handler swaps in the second drawable and posts MSG_ENTRY_GAME after another 3 s, which starts
 * the target activity and finishes this one. mNextLogoImg and mNextLogoDrawableID are set in
 * onCreate and read by the handler, so they must be assigned before the first message is posted.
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

public class EnjoyitHaveCompanyLogoSplashActivity extends Activity {

	public static final String TAG = Util.toTAG(EnjoyitHaveCompanyLogoSplashActivity.class);
	
	private static final int MSG_NEXT_LOGO = 1;
	private static final int MSG_ENTRY_GAME = 2;
	
	private ImageView mNextLogoImg = null;
	private int mNextLogoDrawableID = 0;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();

			switch (msg.what) {
			case MSG_NEXT_LOGO:
				// Sets the background resource, the same way onCreate sets the first image, so the
				// second image takes its place.
				mNextLogoImg.setBackgroundResource(mNextLogoDrawableID);
				
				// Second delay, so the target activity starts about 6 s after onCreate in total.
				mHandler.sendEmptyMessageDelayed(MSG_ENTRY_GAME, 3000L);
				break;
			case MSG_ENTRY_GAME:
				intent.setClass(
					EnjoyitHaveCompanyLogoSplashActivity.this,
					getMainActivityClass(getApplicationContext()));
				
				// 清除栈中位于目标Activity之上的Activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				// Finishing after startActivity keeps the splash out of the back stack.
				finish();
				break;
			}
		}
	};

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

		final int layoutId = ResourceUtil.getLayoutResourceIdFromName(context, "enjoyit_logo_splash");
		setContentView(layoutId);

		final int imgLogoId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_logo_splash_img");
		final int drawableID = ResourceUtil.getDrawableResourceIdFromName(context, "enjoyit_logo_splash_drawable");
		this.mNextLogoDrawableID = ResourceUtil.getDrawableResourceIdFromName(context, "enjoyit_logo_next_splash_drawable");
		
		mNextLogoImg = (ImageView) findViewById(imgLogoId);
		mNextLogoImg.setBackgroundResource(drawableID);

		// Starts the timed chain; MSG_ENTRY_GAME is posted only from the MSG_NEXT_LOGO case.
		mHandler.sendEmptyMessageDelayed(MSG_NEXT_LOGO, 3000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy()");
		// Removing both pending messages stops a queued step from starting the target activity
		// after this one is destroyed.
		mHandler.removeMessages(MSG_NEXT_LOGO);
		mHandler.removeMessages(MSG_ENTRY_GAME);
		System.gc();
	}
	
	static public Class getMainActivityClass(final Context context) {
		Class c = null;
		try {
			// The metadata is read on every call. Any exception while reading it or loading the
			// class ends the process with status -1 instead of returning a usable class.
			String className = ManifestUtil.getMetadata(context, "META_XUDX_SPLASH_LOGO", "");
			c = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init main activity class failure, check META_XUDX_SPLASH_LOGO");
			System.exit(-1);
		}

		return c;
	}
}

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
import df.util.android.ResourceUtil;
import df.util.enjoyad.EnjoyitUtil;

/**
 * 闪屏: shows the logo, then starts the activity named by META_SPLASH_DELET_OLD_ACTIVITY and finishes itself
 */
public class EnjoyitDeletOldSplashActivity extends Activity {

	public static final String TAG = Util.toTAG(EnjoyitDeletOldSplashActivity.class);

	private static final int MSG_ENTRY_GAME = 1;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_ENTRY_GAME:
				Intent intent = new Intent();
				intent.setClass(
					EnjoyitDeletOldSplashActivity.this,
					EnjoyitUtil.getMainActivityClass(getApplicationContext(), EnjoyitUtil.META_SPLASH_DELET_OLD_ACTIVITY));

				// 清除栈中位于目标Activity之上的Activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final int layoutId = ResourceUtil.getLayoutResourceIdFromName(context, "enjoyit_logo_splash");
		setContentView(layoutId);

		final int imgLogoId = ResourceUtil.getIdResourceIdFromName(context, "enjoyit_logo_splash_img");
		final int drawableID = ResourceUtil.getDrawableResourceIdFromName(context, "enjoyit_logo_splash_drawable");

		ImageView logoImg = (ImageView) findViewById(imgLogoId);
		logoImg.setBackgroundResource(drawableID);

		mHandler.sendEmptyMessageDelayed(MSG_ENTRY_GAME, 3000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy()");
		System.gc();
	}
}

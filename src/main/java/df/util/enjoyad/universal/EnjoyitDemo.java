/*
 * Runs a demo build: on creation it lays a half-transparent text label over the screen through the
 * application's window manager, then starts the activity class named by the META_DEMO_SPLASH_MAIN
 * manifest metadata. The static handler made in onCreate is shared with hideDemo, which posts an
 * empty message to it so the app exits. hideDemo therefore has an effect only after onCreate has
 * run. The overlay view is kept in a static field so a later call can remove it before adding a
 * new one.
 */
package df.util.enjoyad.universal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import df.util.Util;
import df.util.android.ApplicationUtil;
import df.util.android.LogUtil;
import df.util.android.ManifestUtil;

public class EnjoyitDemo extends Activity {

	public static final String TAG = Util.toTAG(EnjoyitDemo.class);
	
	private static Handler handler = null;
	
	private static TextView demoText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.i(TAG, "onCreate");
		
		// The label is added through the application context's window manager, not this activity's
		// window, so it is not part of this activity's layout.
		addDemoTextAtOnCreate(this);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				LogUtil.i(TAG, "finish");
				// The message's contents are ignored, so any message sent here exits the app and
				// then ends the process.
				ApplicationUtil.exitApp(EnjoyitDemo.this);
				System.exit(0);
			};
		};
		
		LogUtil.i(TAG, "onCreate, goto splash");
		Intent intent = new Intent();
		// If the metadata cannot be loaded as a class, getMainActivityClass ends the process
		// rather than returning.
		intent.setClass(EnjoyitDemo.this, getMainActivityClass(EnjoyitDemo.this));
		EnjoyitDemo.this.startActivity(intent);
	}

	public static void showDemo(Context context) {
		// Only logs; the overlay itself is added in onCreate.
		LogUtil.i(TAG, "showDemo");
	}
	
	public static void hideDemo(Context context) {
		LogUtil.i(TAG, "hideDemo");
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 在屏幕顶部叠加显示"演示版本"文字
	 * 
	 * @param context
	 */
	public static void addDemoTextAtOnCreate(Context context) {
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.flags = 40;
		p.alpha = 99;
		p.gravity = 49;
		p.x = 0;
		p.y = 0;
			
		// Removes a label left by an earlier call, so repeated calls keep at most one overlay on
		// screen.
		if (demoText != null) {
			wm.removeView(demoText);
			demoText = null;
		}
		
		TextView tv = new TextView(context.getApplicationContext());
		// ARGB 0x80FFFFFF is white at about half opacity.
		tv.setTextColor(0x80FFFFFF);
		tv.setText("演示版本");
		tv.setTextSize(32);
		
		wm.addView(tv, p);
		demoText = tv;
	}
	
	private static Class getMainActivityClass(final Context context) {
		Class c;
		try {
			// Any exception while reading the metadata or loading the class goes to the catch,
			// which ends the process with status -1.
			c = Class.forName(ManifestUtil.getMetadata(context, "META_DEMO_SPLASH_MAIN", ""));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init main activity class failure, check META_DEMO_SPLASH_MAIN");
			System.exit(-1);
			c = EnjoyitHaveNoCompanyLogoSplashActivity.class;
		}
		
		return c;
	}
}

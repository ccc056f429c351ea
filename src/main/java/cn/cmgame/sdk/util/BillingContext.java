package cn.cmgame.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.cmgame.sdk.network.NetworkChangeReceiver;

/**
 * Device and app state the billing SDK works in (base of BillingSdk).
 */
public class BillingContext {
	private static Context context;
	private static Handler handler;
	private static NetworkUtil.NetworkType networkType = NetworkUtil.NetworkType.NONE;

	protected Activity activity;
	protected Context appContext;
	protected NetworkChangeReceiver networkChangeReceiver;
	private int screenWidth;
	private int screenHeight;

	public BillingContext(Activity activity) {
		this((Context) activity);
		this.activity = activity;
	}

	public BillingContext(Context context) {
		setContext(context);
		appContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static NetworkUtil.NetworkType getNetworkType() {
		return networkType;
	}

	/** Operator (MCC+MNC) of the network in use. */
	public static String getNetworkId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
	}

	/** Gateway login works on the mobile network only. */
	public static boolean useAutoLogin() {
		return networkType == NetworkUtil.NetworkType.MOBILE;
	}

	public static float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public void initialize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** Re-reads the active network; false when there is none. */
	public boolean refreshNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			networkType = NetworkUtil.NetworkType.NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = NetworkUtil.NetworkType.WIFI;
		} else {
			networkType = NetworkUtil.NetworkType.MOBILE;
		}
		return networkType != NetworkUtil.NetworkType.NONE;
	}

	public NetworkChangeReceiver getNetworkChangeReceiver() {
		return networkChangeReceiver;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}

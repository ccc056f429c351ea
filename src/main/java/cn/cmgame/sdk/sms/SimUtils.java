package cn.cmgame.sdk.sms;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.cmgame.sdk.util.BillingContext;

/**
 * SIM card facts.
 */
public class SimUtils {

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** IMSI, or null when unreadable. */
	public static String getSubscriberId(Context context) {
		try {
			return tm(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getSimSerialNumber(Context context) {
		try {
			return tm(context).getSimSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getImsi(Context context) {
		return getSubscriberId(context);
	}

	public static boolean hasSimCard(Context context) {
		return tm(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** Dual SIM; Android reports the slot count from API 23. */
	public static boolean hasMultipleSim() {
		return Build.VERSION.SDK_INT >= 23 && tm(BillingContext.getContext()).getPhoneCount() > 1;
	}
}

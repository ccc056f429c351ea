// Plain stand-in for the Telecom SMS billing SDK (cn.game189.sms), an outside billing SDK that can't be had.
// No SMS is sent: it answers unpaid, every fee check ends in the listener's failure path.
package cn.game189.sms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SMS {
	// the only result code it reports
	private static final int NO_BACKEND = -1;

	public static void gameStart(Activity act) {
	}

	public static void gameExit(Activity act) {
	}

	/**
	 * @return true if the fee was paid before (never here); otherwise the result comes later
	 *         on the main thread: smsFail, then smsCancel as the fee dialog closes
	 */
	public static boolean checkFee(final String key, Activity act, final SMSListener listener, String feeCode,
			String introText, String successText, boolean repeat) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				listener.smsFail(key, NO_BACKEND);
				listener.smsCancel(key, NO_BACKEND);
			}
		});
		return false;
	}
}
